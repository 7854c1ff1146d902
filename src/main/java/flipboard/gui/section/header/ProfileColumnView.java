/*
 * Header column that centers its children and appends, in order, a round avatar, a bold name and a
 * 14sp secondary-color user name line; subclasses can add more lines below them.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

/**
 * A centered header column that starts with a profile's round avatar, its name and user name.
 */
public class ProfileColumnView extends HeaderColumnView {
    protected final FLImageView avatarView;
    protected final FLTextView nameView;
    protected final FLTextView usernameView;

    /**
     * @param avatarPaddings the avatar's size in paddings
     * @param nameSizeSp the size of the name
     */
    public ProfileColumnView(Context context, AttributeSet attrs, int avatarPaddings, int nameSizeSp) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        avatarView = new FLImageView(context);
        avatarView.setClipRound(true);
        // The avatar is a square avatarPaddings paddings wide: with a padding of 16px and
        // avatarPaddings 5 it is 80px on each side.
        int avatarSize = padding * avatarPaddings;
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = addTitle(nameSizeSp);
        usernameView = addText(14, R.color.secondary_text);
    }
}
