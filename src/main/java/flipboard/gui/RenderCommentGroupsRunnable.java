/*
 * Renders the groups that rebuildComments tallied, in a fixed order: shared-with groups, then like
 * groups, then comments, then the reply chain. Each label becomes a group through addCommentGroup,
 * using its listed items and its total count. Comments and replies go through addComment with tags
 * 0 and 2, so each kind collects in a single group.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;

import java.util.List;
import java.util.Map;

class RenderCommentGroupsRunnable implements Runnable {
    final CommentaryList list;
    final Map groupsByLabel;
    final Map labelsByType;
    final Map countsByLabel;
    final List comments;
    final int commentCount;
    final List replyChain;

    RenderCommentGroupsRunnable(
            CommentaryList list,
            Map<String, List<String>> labelsByType,
            Map<String, List<CommentaryList$NonComment>> groupsByLabel,
            Map<String, Integer> countsByLabel,
            List<Commentary> comments,
            int commentCount,
            List<FeedItem> replyChain) {
        this.list = list;
        this.groupsByLabel = groupsByLabel;
        this.labelsByType = labelsByType;
        this.countsByLabel = countsByLabel;
        this.comments = comments;
        this.commentCount = commentCount;
        this.replyChain = replyChain;
    }

    @Override
    public void run() {
        // Only these two types are rendered, sharedwith first; labels stored under other types,
        // such as share, produce no group here.
        String[] typeArray = new String[]{
                "sharedwith",
                "like"
        };

        for (int i = 0; i < typeArray.length; i++) {
            String type = typeArray[i];
            List<String> labels = (List<String>) labelsByType.get(type);
            if (labels != null) {
                for (String label : labels) {
                    // rebuildComments puts a count for every label it adds to groupsByLabel, so
                    // the unboxed count always has a value.
                    list.addCommentGroup(label, (List) groupsByLabel.get(label), (Integer) countsByLabel.get(label));
                }
            }
        }

        // Comments are shown only when the summed commentCount is positive, even if comment
        // entries were collected.
        if (commentCount > 0) {
            for (Commentary comment : (List<Commentary>)comments) {
                if ("comment".equals(comment.type)) {
                    list.addComment(new CommentaryList$Comment(comment), 0, R.string.card_comments_empty_reply_v2);
                }
            }
        }
        for (FeedItem reply : (List<FeedItem>)replyChain) {
            list.addComment(new CommentaryList$Comment(reply), 2, R.string.action_quote);
        }
    }
}
