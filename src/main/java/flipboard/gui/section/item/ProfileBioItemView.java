/*
 * A profile card built on ProfileColumnView's avatar, name and user name views, with a centred
 * description view added below. Both setItem and ProfileCover call the static bindProfile. It is
 * the one place that maps a section's header profile link onto the four views, falling back to the
 * section's own title, description and picture.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.header.ProfileColumnView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * The profile card of a profile's first page on tablets: avatar, name, user name and description.
 */
public class ProfileBioItemView extends ProfileColumnView implements ItemView {
    private final FLTextView descriptionView;
    private FeedItem item;

    public ProfileBioItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 5, 28);
        descriptionView = addText(16, R.color.text_title);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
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
        // Without header info or a profile link, every value comes from the section itself.
        FeedSectionLink profile = section.getHeaderInfo() != null ? section.getHeaderInfo().profileSectionLink : null;
        String name = profile != null && profile.title != null ? profile.title : section.getTitle();
        nameView.setText(name);
        String username = profile != null ? profile.username : null;
        // The user name comes only from the profile link and is prefixed with "@". Without one,
        // the row is GONE.
        usernameView.setText(username != null ? "@" + username : null);
        usernameView.setVisibility(username != null ? VISIBLE : GONE);
        // The link's description is preferred over the section's tocSection description. A null or
        // empty result hides the view.
        String description = profile != null && profile.description != null ? profile.description : section.tocSection.description;
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
        // The avatar prefers the link's image and falls back to the section's picture. With
        // neither, the avatar view is left untouched.
        if (profile != null && profile.image != null) {
            avatarView.setImage(profile.image);
        } else if (section.tocSection.getImage() != null) {
            avatarView.setImage(section.tocSection.getImage());
        }
    }
}
