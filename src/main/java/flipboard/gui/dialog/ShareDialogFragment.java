/*
 * Dialog fragment that assembles a ShareDialog from its argument bundle and returns that dialog's
 * alert. It resolves the usage source, section and feed item, queries the apps that accept
 * plain-text send intents, filters and sorts them, and wires up the list adapter and click
 * listener.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListAdapter;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShareDialogFragment extends FLDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle _savedInstanceState) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        // Arguments must be present, because every read below goes through this bundle.
        Bundle arguments = getArguments();
        String navFromString = arguments.getString("extra_nav_from");
        UsageEvent.SocialActionNavFrom navFrom = null;
        try {
            // valueOf throws on a null or unknown name, which leaves navFrom null. Debug builds
            // then show an alert; release builds continue without a source.
            navFrom = UsageEvent.SocialActionNavFrom.valueOf(navFromString);
        } catch (Exception e) {
            //Usage is missing.
        }
        if (navFrom == null && FlipboardManager.instance.debugMode) {
            FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
            alertDialogFragment.message = "\"From\" usage is missing for this case, please report this (debugging message only)";
            alertDialogFragment.show(getFragmentManager(), "missing_usage");
        }

        shareDialog.arguments = arguments;

        String sectionId = arguments.getString("extra_section_id");
        if (sectionId != null) {
            shareDialog.section = FlipboardManager.instance.user.findSection(sectionId);
        }
        String itemId = arguments.getString("extra_current_item");
        // The item is looked up only inside a resolved section. An item id without a section
        // leaves feedItem null, so no usage event is sent on share.
        if (itemId != null && shareDialog.section != null) {
            shareDialog.feedItem = shareDialog.section.findItemById(itemId);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        PackageManager pm = shareDialog.activity.getPackageManager();
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);

        // drop share targets whose label matches the excluded entry
        String label = shareDialog.activity.getString(R.string.tonal_share_name);
        // Removal goes through the iterator so the list can be changed while it is being walked,
        // and it happens before sorting.
        for (Iterator<ResolveInfo> it = ris.iterator(); it.hasNext(); ) {
            ResolveInfo info = it.next();
            if (info.loadLabel(pm).equals(label)) {
                it.remove();
            }
        }

        // Targets are ordered by label ignoring case, so "gmail" sorts before "Messages".
        Collections.sort(ris, new ShareDialog.LabelComparator(shareDialog, pm));


        // The adapter and the click listener share the same list, so the row at a position and the
        // target launched for it always match.
        ListAdapter adapter = new ShareDialog.ShareTargetAdapter(shareDialog, ris);
        ShareDialog.listView.setAdapter(adapter);

        final UsageEvent.SocialActionNavFrom finalNavFrom = navFrom;

        // Both are set on the static list view that the ShareDialog constructor has just replaced.
        ShareDialog.listView.setOnItemClickListener(new ShareDialog.ShareTargetClickListener(shareDialog, ris, finalNavFrom));
        return shareDialog.dialog;
    }
}
