/*
 * When the user confirms, asks the network client to delete the comment, identified by the item's
 * social id and the comment id. The call is composed with SchedulersTransformer, and its outcome
 * goes to RemoveCommentObserver.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlapClient;
import flipboard.toolbox.rx.SchedulersTransformer;

class RemoveCommentDialogListener extends FLDialogAdapter {
    final CommentMenuListener menuListener;

    RemoveCommentDialogListener(CommentMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment frag) {
        FlapClient.getNetwork().removeComment(
                menuListener.list.feedItem.getSocialId(),
                menuListener.comment.id).compose(new SchedulersTransformer<>()).subscribe(new RemoveCommentObserver(menuListener.list, menuListener.comment));
    }
}
