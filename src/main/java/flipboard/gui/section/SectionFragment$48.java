/*
 * Handles a debug menu for an item view on the current page, keyed by the tapped row. The rows
 * open the JSON explorer for the item and section, run grouping again for the current page's
 * items, print fit scores, force a relayout of every view on the page, offer a layout override for
 * phone post items, and check the fragment for duplicate items.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SectionFragment$48 implements DialogInterface.OnClickListener {
    final SectionFragment fragment;
    final FlipTransitionBase flipView;
    final View view;

    SectionFragment$48(SectionFragment fragment, FlipTransitionBase flipView, View view) {
        super();
        this.fragment = fragment;
        this.flipView = flipView;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flip view's current index also indexes the fragment's group list, so the two must
        // stay in step.
        int currentIndex = flipView.getCurrentViewIndex();
        Group group = fragment.groups.get(currentIndex);
        if (which == 0) {
            Intent intent = new Intent(fragment.getActivity(), JsonExplorerActivity.class);
            String id = ((ItemView) view).getItem().id;
            intent.putExtra("feedItemId", id);
            intent.putExtra("sectionId", fragment.section.tocSection.remoteid);
            fragment.startActivity(intent);
        } else if (which == 1) {
            List previousGroups = Collections.emptyList();
            List sidebarGroups = Collections.emptyList();
            // Groups before the current one are passed as history. On the first page, index 0, the
            // history stays empty.
            if (currentIndex > 0) {
                previousGroups = fragment.groups.subList(0, currentIndex);
            }

            if (group.sidebarGroup != null) {
                sidebarGroups = Collections.singletonList(group.sidebarGroup);
            }

            // The group's items are copied into a new list before grouping runs.
            Grouper.createGroup(fragment.section, new ArrayList(group.items), previousGroups, sidebarGroups, fragment.getViewWidth(), fragment.getViewHeight(), true);
        } else if (which == 2) {
            FeedItem item = (FeedItem) view.getTag();
            // The row index is reused to hold the tagged item's position in the group. It is -1
            // when the item isn't in the group, and then nothing is printed.
            which = group.items.indexOf(item);
            if (which >= 0) {
                // The item's position picks the matching area of the current template. That score
                // is printed beside the score for the first area of the backup template.
                System.out.println("current score: " + Group.computeFitScore(flipView.getWidth(), flipView.getHeight(), group.template.getAreas(true).get(which), fragment.section, item, true, null));
                System.out.println("1up score: " + Group.computeFitScore(flipView.getWidth(), flipView.getHeight(), Grouper.getBackupTemplate().getAreas(true).get(0), fragment.section, item, true, null));
            }
        } else if (which == 3) {
            ViewGroup currentView;
            (currentView = (ViewGroup) flipView.getCurrentView()).forceLayout();
            // Each descendant is marked too, because forceLayout on the parent sets the flag on
            // that view alone.
            FlipboardUtil.forEachView(currentView, new SectionFragment$48$1(this));
            currentView.requestLayout();
            currentView.invalidate();
        } else if (which == 4) {
            // Only post items on phones qualify; any other view gets an error toast instead.
            if (view instanceof PostItemView && FlipboardApplication.instance.isPhone()) {
                dialog.dismiss();
                new FLAlertDialog$Builder(fragment.getActivity()).setItems(new String[]{"Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset"}, new SectionFragment$48$2(this)).create();
            } else {
                FLToast.showError(SectionFragment.getFlipboardActivity(fragment), "Sorry, only works for post items and phone");
            }
        } else if (which == 5) {
            SectionFragment.checkForDuplicateItems(fragment);
        }
    }
}
