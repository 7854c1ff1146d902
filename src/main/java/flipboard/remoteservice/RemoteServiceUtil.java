/*
 * Looks up a section by id among only the user's cover stories and notifications sections,
 * checking cover stories first. A null id, no signed-in user or no match gives null.
 */
package flipboard.remoteservice;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

/**
 * Finds the sections of the user that are kept outside the subscription list (the cover stories
 * and the notifications), which other apps and notifications can also open by id.
 */
public class RemoteServiceUtil {

    public static Section getSection(String sectionId) {
        User user = FlipboardManager.instance.user;
        if (sectionId == null || user == null) {
            return null;
        }
        // If both sections match the id, cover stories win.
        if (user.coverStories != null && user.coverStories.matchesId(sectionId)) {
            return user.coverStories;
        }
        Section notifications = user.getNotificationsSection();
        if (notifications != null && notifications.matchesId(sectionId)) {
            return notifications;
        }
        return null;
    }
}
