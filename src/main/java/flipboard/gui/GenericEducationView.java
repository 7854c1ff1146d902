package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * A generic education view. Put data inside and a title, body, background image, and button
 * get set up. The onDataSet method is called when the data is set.
 */
public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {

    public FLTextView titleTextView;
    public FLTextView bodyTextView;
    public FLImageView backgroundImageView;
    public FLButton buttonView;
    public ImageView headerIconView;
    public E data;

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Injection must come before the listener lines, which would throw on null fields.
        ButterKnife.inject(inflate(getContext(), R.layout.generic_education_view, this));
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    /**
     * data is assigned before onDataSet, so subclasses always see the new value.
     */
    public final void setData(E data) {
        this.data = data;
        onDataSet();
    }

    public abstract void onDataSet();
}
