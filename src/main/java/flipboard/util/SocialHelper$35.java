/*
 * Click listener that, whatever was clicked, opens a confirmation dialog for reporting an item;
 * its listener, SocialHelper$35$1, reads this object's item and section when the user confirms.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$35 implements DialogInterface.OnClickListener {
    final FragmentActivity activity;
    final FeedItem item;
    final Section section;

    SocialHelper$35(FragmentActivity fragmentActivity, FeedItem feedItem, Section section) {
        this.activity = fragmentActivity;
        this.item = feedItem;
        this.section = section;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The message is set as a string already resolved through the activity's resources, while
        // the title and the buttons are given as resource ids.
        FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
        alertDialogFragment.setTitle(R.string.report_item_title);
        alertDialogFragment.message = this.activity.getResources().getString(R.string.report_item_message);
        alertDialogFragment.setNegativeText(R.string.cancel_button);
        alertDialogFragment.setPositiveText(R.string.report_button);
        alertDialogFragment.listener = new SocialHelper$35$1(this);
        // Shown through the activity's support fragment manager with an empty tag.
        alertDialogFragment.show(this.activity.getSupportFragmentManager(), "");
    }
}
