package flipboard.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Holds the share list and its alert dialog; the list view is static, so creating a new
 * ShareDialog replaces the one in use.
 */
public class ShareDialog {

    static ListView listView;
    final FlipboardActivity activity;
    final FLAlertDialog dialog;
    FeedItem feedItem;
    Section section;
    Bundle arguments;

    public ShareDialog(Context _context) {
        activity = (FlipboardActivity) _context;

        listView = (ListView) View.inflate(_context, R.layout.share_dialog_list, null);
        // The alert dialog wraps the inflated list as its content view.
        dialog = new FLAlertDialog$Builder(_context)
                .setTitle(R.string.share).setView(listView).create();
    }
}
