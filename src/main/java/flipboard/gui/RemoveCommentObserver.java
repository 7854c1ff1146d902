/*
 * Handles the result of a comment delete request, either reporting the failure or dropping the
 * comment from the item, and acts only while the list is attached.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Format;
import flipboard.util.ObserverAdapter;

class RemoveCommentObserver extends ObserverAdapter<FlapObjectResult<FLObject>> {
    final CommentaryList list;
    final CommentaryList$Comment comment;

    RemoveCommentObserver(CommentaryList list, CommentaryList$Comment comment) {
        super();
        this.list = list;
        this.comment = comment;
    }

    @Override
    public final void onError(Throwable e) {
        // The error toast shows the trash icon and the error message with the word for delete
        // formatted into it.
        if (list.attached) {
            FlipboardActivity activity = list.activity;
            String errorMessage = activity.getString(R.string.delete_comment_error_message);
            String deleteString = activity.getString(R.string.delete);
            String errorMessageText = Format.format(errorMessage, deleteString);
            activity.getToast().show(R.drawable.toolbar_trash_icon, errorMessageText);
        }
    }

    @Override
    public final void onCompleted() {
        // On completion the comment is removed from the item's commentary, but only when it
        // carries a commentary entry.
        if (list.attached && comment.commentary != null) {
            list.feedItem.removeCommentOnUIThread(comment.commentary);
        }
    }
}
