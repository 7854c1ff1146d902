/*
 * Lets a LinearLayout act as a Checkable row by passing setChecked, isChecked and toggle straight
 * to the Checkable held in checkable, so the row and that view always report the same state.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

/**
 * A list row that can be checked (as by a ListView in choice mode): its checked state is that of
 * its child with the id "check".
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    Checkable checkable;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after inflation, when the children exist; checkable must be non-null by the
        // time a list first sets or reads the checked state, since every Checkable call goes to
        // it.
        ButterKnife.inject(this);
    }

    @Override
    public void setChecked(boolean checked) {
        checkable.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkable.isChecked();
    }

    @Override
    public void toggle() {
        checkable.toggle();
    }
}
