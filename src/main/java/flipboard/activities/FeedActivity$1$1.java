package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Confirms the read-later login prompt and remembers the item for onActivityResult.
 */
class FeedActivity$1$1 extends FLDialogAdapter {
    final FeedActivity$1 outer;

    FeedActivity$1$1(FeedActivity$1 listener) {
        super();
        this.outer = listener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment fragment) {
        // Save current state for when we come back
        this.outer.outer.feedItem = this.outer.item;
        Intent intent = new Intent(this.outer.activity, ReadLaterActivity.class)
                .putExtra("finishOnSuccessfulLogin", true);

        // Request code 1 must match the check in FeedActivity.onActivityResult.
        this.outer.outer.startActivityForResult(intent, 1);
    }
}
