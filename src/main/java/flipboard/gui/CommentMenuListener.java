/*
 * Reacts to a comment's overflow menu by asking for confirmation before acting. Flag and remove
 * each show a confirmation dialog. That dialog's positive button is handled by a dialog listener
 * that holds this object, so the listener can reach the list, the comment and the group it came
 * from. Any other item returns false.
 */
package flipboard.gui;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    final CommentaryList list;
    final CommentaryList$Comment comment;
    /**
     * The item container of the group that holds this comment's row; the flag listener removes
     * comment rows from it by their id tags.
     */
    final ViewGroup commentGroup;

    CommentMenuListener(CommentaryList list, CommentaryList$Comment comment, ViewGroup commentGroup) {
        this.list = list;
        this.comment = comment;
        this.commentGroup = commentGroup;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled;
        FLAlertDialogFragment fragment;
        switch (menuItem.getItemId()) {
            case R.id.menu_action_flag_comment : {
                fragment = new FLAlertDialogFragment();
                fragment.setNegativeText(R.string.cancel);
                fragment.setTitle(R.string.social_comment_flag_header_v2);
                fragment.setMessage(R.string.cancel_button);
                fragment.setPositiveText(R.string.social_comment_flag_button_v2);
                fragment.listener = new FlagCommentDialogListener(this);
                // The tag "flag" names this dialog in the activity's support fragment manager;
                // nothing is reported until its positive button is pressed.
                fragment.show(list.activity.getSupportFragmentManager(), "flag");
                handled = true;
                return handled;
            }
            case R.id.menu_action_remove_comment: {
                fragment = new FLAlertDialogFragment();
                fragment.setNegativeText(R.string.cancel);
                fragment.setTitle(R.string.delete_comment_dialog_title);
                fragment.setPositiveText(R.string.delete);
                fragment.setMessage(R.string.cancel_button);
                fragment.listener = new RemoveCommentDialogListener(this);
                // Removal also waits for the positive button, whose listener sends the delete
                // request.
                fragment.show(list.activity.getSupportFragmentManager(), "remove_comment");
                handled = true;
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }
}
