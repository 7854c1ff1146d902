/*
 * Confirm handler that stores the item on the activity and opens the read-later login screen for a
 * result.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ReadLaterActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;

final class SocialHelper$15 extends FLDialogAdapter {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$15(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.item = feedItem;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        // Set before launching, because the result for request code 1 is delivered to the
        // activity's own result handling, not to this object.
        this.activity.feedItem = this.item;
        Intent intent = new Intent(this.activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
        this.activity.startActivityForResult(intent, 1);
    }
}
