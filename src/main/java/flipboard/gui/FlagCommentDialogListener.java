/*
 * When the user confirms, reports the comment through Flap, mutes its author and removes that
 * author's comment rows from the group. The report is sent as "reportComment" with a
 * FlagCommentCallback for the list. The mute is a one-entry list passed with no callback. Rows are
 * looked up in the comment's group container by each matching commentary id, so other comments by
 * the same username in that group disappear as well.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Collections;
import java.util.List;

class FlagCommentDialogListener extends FLDialogAdapter {
    final CommentMenuListener menuListener;

    FlagCommentDialogListener(CommentMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        FlipboardManager fm = FlipboardManager.instance;
        User userObj = fm.user;
        Commentary data = menuListener.comment.commentary;
        fm.getFlap().flagItem(userObj, menuListener.list.section, menuListener.list.feedItem, data, "reportComment", new FlagCommentCallback(this.menuListener.list));
        UserState.MutedAuthor toMuteAuthor = new UserState.MutedAuthor();
        toMuteAuthor.authorUsername = menuListener.comment.username;
        toMuteAuthor.authorDisplayName = menuListener.comment.displayName;
        toMuteAuthor.serviceName = menuListener.comment.serviceName;
        List<UserState.MutedAuthor> mutedAuthorList = Collections.singletonList(toMuteAuthor);
        userObj.muteAuthors(mutedAuthorList, null);
        CommentaryResult$Item commentary = menuListener.list.feedItem.commentary;
        if (commentary != null) {
            List<Commentary> commentaryList = commentary.commentary;
            for (Commentary commentEntry : commentaryList) {
                // Skips null entries, entries that are not comments, and comments by other
                // usernames; only exact username matches are removed.
                if (commentEntry == null || !commentEntry.type.equals("comment") ||
                        !commentEntry.authorUsername.equals(menuListener.comment.username)) {
                    continue;
                }
                View commentView = menuListener.commentGroup.findViewWithTag(commentEntry.id);
                menuListener.commentGroup.removeView(commentView);
            }
        }

    }
}
