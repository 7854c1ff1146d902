/*
 * Builds a full-page profile cover: a background picture fills the frame, and a translucent text
 * column pinned to the bottom holds the avatar, name, user name and description. The constructor
 * creates every view once. setItem fills the text views and avatar through
 * ProfileBioItemView.bindProfile, then picks the background picture. It prefers the section's
 * cover item picture and falls back to the profile link's image. The item passed in is only
 * stored, so getItem can return it.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.ProfileBioItemView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Section;

/**
 * The first page of a profile on phones: the profile's picture across the page, with the
 * person's avatar, name, user name and description over it.
 */
public class ProfileCover extends FrameLayout implements ItemView {
    private final FLImageView backgroundView;
    private final FLImageView avatarView;
    private final FLTextView nameView;
    private final FLTextView usernameView;
    private final FLTextView descriptionView;
    private FeedItem item;

    public ProfileCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.image_placeholder_background);
        backgroundView = new FLImageView(context);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        // The column padding is twice item_padding, and the avatar is four times that padding. For
        // example, an item_padding of 8px gives 16px of padding and a 64px square avatar.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        text.setPadding(padding, padding, padding, padding);
        // A translucent black backing behind the column keeps the white text readable over any
        // background picture.
        text.setBackgroundColor(0x66000000);
        avatarView = new FLImageView(context);
        // Round clipping turns the avatar into a circle inside its square layout box.
        avatarView.setClipRound(true);
        int avatarSize = padding * 4;
        text.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        nameView = createText(context, 26, true);
        text.addView(nameView);
        usernameView = createText(context, 14, false);
        text.addView(usernameView);
        descriptionView = createText(context, 15, false);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        text.addView(descriptionView);
        // The column is added after the background, and a FrameLayout draws children in the order
        // they were added, so the text sits over the picture. Gravity.BOTTOM pins the column to
        // the lower edge, and WRAP_CONTENT lets the picture show above it.
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Text sizes are given in sp so they follow the user's font scale. Every cover text is white,
     * to stand out against the dark backing.
     */
    private static FLTextView createText(Context context, int sizeSp, boolean bold) {
        FLTextView view = new FLTextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        // The name, user name, description and avatar come from the shared binder, so this cover
        // and the tablet bio card always show the same profile data.
        ProfileBioItemView.bindProfile(section, avatarView, nameView, usernameView, descriptionView);
        FeedSectionLink profile = section.getHeaderInfo() != null ? section.getHeaderInfo().profileSectionLink : null;
        Image background = section.coverItem != null ? section.coverItem.getCoverImage() : null;
        // The section's cover item picture wins. The profile link's image is used only when no
        // cover picture exists.
        if (background == null && profile != null) {
            background = profile.image;
        }
        // When neither picture exists, backgroundView is not touched here, and the frame's
        // placeholder colour shows wherever no picture is drawn.
        if (background != null) {
            backgroundView.setImage(background);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
