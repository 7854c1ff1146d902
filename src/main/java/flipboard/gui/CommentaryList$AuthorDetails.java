/*
 * Holds an author's avatar, names, service and optional magazine link, as read by the avatar
 * popover in CommentaryList.
 */
package flipboard.gui;

import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

public class CommentaryList$AuthorDetails {
    public String avatarUrl;
    public String username;
    public String serviceName;
    public String displayName;
    public FeedSectionLink sectionLink;

    protected final void resolveAvatar() {
        // An avatar is filled in only when none is set and the service is named and is not
        // "flipboard"; it then takes the service's icon64OpaqueURL, which may itself be null.
        if (avatarUrl != null || this.serviceName == null || this.serviceName.equals("flipboard")) {
            return;
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
        avatarUrl = service.icon64OpaqueURL != null ? service.icon64OpaqueURL : null;
    }
}
