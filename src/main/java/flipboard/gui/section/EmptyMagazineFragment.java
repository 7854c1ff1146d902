/*
 * Builds a full-screen frame in code, with no layout file, holding one centred message saying the
 * magazine has nothing to show yet.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;

/**
 * Shown for a magazine that has no items yet: a note that there is nothing to see yet.
 */
public class EmptyMagazineFragment extends FlipboardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        FLTextView message = new FLTextView(getActivity());
        message.setText(R.string.nothing_to_see_message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setGravity(Gravity.CENTER);
        // Twice the standard item padding on every side, so the message keeps well clear of the
        // screen edges.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        message.setPadding(padding, padding, padding, padding);
        // The text spans the frame's width and wraps its height. The CENTER gravity in the params
        // centres it vertically, while the text view's own gravity centres its lines.
        root.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
