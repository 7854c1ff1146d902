/*
 * A button made of an icon and a count label, styled for like, comment, share or flip in normal or
 * inverted colors. onFinishInflate must look up both children before setButtonState or setNumber
 * is called.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.model.ConfigService;
import flipboard.util.FlipboardUtil;

public class AttributionButtonWithText extends LinearLayout {

    private int number;

    public FLChameleonImageView icon;
    public FLLabelTextView label;

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (FLChameleonImageView) findViewById(R.id.image_view);
        label = (FLLabelTextView) findViewById(R.id.label_view);
    }

    /**
     * The icon comes from the account's config for comment, like and share; flip uses one icon
     * regardless of the account.
     */
    public final void setButtonState(ConfigService account, AttributionButtonWithText$Type type, boolean selected, boolean inverted) {
        switch (type) {
            case comment:
                icon.setImageResource(FlipboardUtil.getCommentIconResource(account));
                break;
            case like:
                icon.setImageResource(FlipboardUtil.getLikeIconResource(account));
                break;
            case share:
                icon.setImageResource(FlipboardUtil.getShareIconResource(account));
                break;
            case flip:
                icon.setImageResource(FlipboardUtil.getFlipIconResource());
                break;
        }
        FlipboardUtil.tintButton(icon, inverted, selected);

        // A selected button's label is red whether or not the colors are inverted; otherwise
        // inversion picks between the inverted and secondary text colors.
        if (selected) {
            label.setTextColor(getResources().getColor(R.color.liked_red));
        } else {
            if (inverted) {
                label.setTextColor(getResources().getColor(R.color.text_inverted));
            } else {
                label.setTextColor(getResources().getColor(R.color.secondary_text));
            }
        }
    }

    public void setNumber(int number) {
        this.number = number;
        // A count of zero or less hides the label entirely instead of showing "0".
        if (number > 0) {
            label.setVisibility(View.VISIBLE);
            label.setText(String.valueOf(number));
        } else {
            label.setVisibility(View.GONE);
        }
    }
}
