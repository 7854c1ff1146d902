package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * The profile card of a profile's first page on tablets: avatar, name, user name and description.
 */
public class ProfileBioItemView extends LinearLayout implements ItemView {
    private final FLImageView avatarView;
    private final FLTextView nameView;
    private final FLTextView usernameView;
    private final FLTextView descriptionView;
    private FeedItem item;

    public ProfileBioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        setPadding(padding, padding, padding, padding);
        avatarView = new FLImageView(context);
        avatarView.setClipRound(true);
        int avatarSize = padding * 5;
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = new FLTextView(context);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        nameView.setTextColor(getResources().getColor(R.color.text_title));
        addView(nameView);
        usernameView = new FLTextView(context);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        usernameView.setTextColor(getResources().getColor(R.color.secondary_text));
        addView(usernameView);
        descriptionView = new FLTextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionView.setTextColor(getResources().getColor(R.color.text_title));
        addView(descriptionView);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        bindProfile(section, avatarView, nameView, usernameView, descriptionView);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Fills the profile views from the profile link of the section's header, falling back to the
     * section's own title and picture.
     */
    public static void bindProfile(Section section, FLImageView avatarView, FLTextView nameView, FLTextView usernameView, FLTextView descriptionView) {
        FeedSectionLink profile = section.getHeaderInfo() != null ? section.getHeaderInfo().profileSectionLink : null;
        String name = profile != null && profile.title != null ? profile.title : section.getTitle();
        nameView.setText(name);
        String username = profile != null ? profile.username : null;
        usernameView.setText(username != null ? "@" + username : null);
        usernameView.setVisibility(username != null ? VISIBLE : GONE);
        String description = profile != null && profile.description != null ? profile.description : section.tocSection.description;
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
        if (profile != null && profile.image != null) {
            avatarView.setImage(profile.image);
        } else if (section.tocSection.getImage() != null) {
            avatarView.setImage(section.tocSection.getImage());
        }
    }
}
