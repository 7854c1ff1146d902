/*
 * Builds a string of "@name " mentions for a feed item, from its author and its section links.
 * Names are not repeated, and the current user's own Twitter screen name is never included.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.HashSet;
import java.util.Set;

public class SocialCardHelper {
    public static String buildMentionsText(FeedItem item) {
        // Seeded with the user's own Twitter screen name, so add() returns false for it and for
        // any repeat. Matching is case-sensitive. For example, author "a" with links "a" and "b"
        // gives "@a @b ", with a trailing space.
        Set<String> usernames = new HashSet<>();
        FlipboardManager flipboardManager = FlipboardManager.instance;
        Account twitterAccount = flipboardManager.user.getAccountForService("twitter");
        if (twitterAccount != null) {
            usernames.add(twitterAccount.profile.screenname);
        }
        StringBuilder mentions = new StringBuilder();
        if (item.authorUsername != null && usernames.add(item.authorUsername)) {
            mentions.append(Format.format("@%s ", item.authorUsername));
        }
        if (item.sectionLinks != null) {
            for (FeedSectionLink sectionLink : item.sectionLinks) {
                if (sectionLink.username != null && usernames.add(sectionLink.username)) {
                    mentions.append(Format.format("@%s ", sectionLink.username));
                }
            }
        }
        // Returns an empty string when nothing qualifies.
        return mentions.toString();
    }
}
