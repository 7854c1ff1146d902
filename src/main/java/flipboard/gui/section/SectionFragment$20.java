/*
 * Builds section pages for a list of groups, then posts them to the main thread for insertion,
 * along with currentIndex. The group at startIndex is skipped. An ad group with a loaded asset
 * becomes a SectionAdPage holding one inflated ad view sized to the screen, and an ad group
 * without an asset is dropped. Every other group gets its page from SectionViewAdapter. The page
 * list keeps group order.
 */
package flipboard.gui.section;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.item.AdItemView;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$20 implements Runnable {
    final int val$currentIndex;
    final List val$items;
    final Context val$mContext;
    final int val$startIndex;
    final SectionFragment this$0;

    SectionFragment$20(SectionFragment sectionFragment, List list, int i, Context context, int i2) {
        this.this$0 = sectionFragment;
        this.val$items = list;
        this.val$startIndex = i;
        this.val$mContext = context;
        this.val$currentIndex = i2;
    }

    @Override
    public void run() {
        List arrayList = new ArrayList(this.val$items.size());
        FragmentActivity fragmentActivity = this.this$0.getActivity();
        // getActivity returns null once the fragment is detached, and then nothing is built or
        // posted.
        if (fragmentActivity != null) {
            for (int i = 0; i < this.val$items.size(); i++) {
                // Skipping startIndex makes the page list one shorter than the group list when
                // startIndex is in range, and the insertion positions count from this shorter
                // list.
                if (i != this.val$startIndex) {
                    Group group = (Group) this.val$items.get(i);
                    if (group instanceof Group$AdGroup) {
                        FLAdManager$AdAsset adAsset = ((Group$AdGroup) group).adAsset;
                        // An ad group without an asset adds no page, which moves every later page
                        // one insertion position earlier.
                        if (adAsset.asset != null) {
                            SectionPage page = new SectionAdPage(fragmentActivity, group, this.this$0.section, this.this$0.navFrom, adAsset.ad);
                            AdItemView adItemView = (AdItemView) View.inflate(fragmentActivity, R.layout.ad_item_view, null);
                            int width = AndroidUtil.getScreenWidth();
                            boolean adsEnabled = this.this$0.flipboardManager.adEnabled;
                            adItemView.loadAsset(adAsset, width, AndroidUtil.getDisplayHeight(fragmentActivity));
                            page.addItemView(adItemView);
                            page.isFirstPage = true;
                            arrayList.add(page);
                        }
                    } else {
                        arrayList.add(SectionViewAdapter.getPageForGroup((FlipboardActivity) this.val$mContext, this.this$0.section, group, this.this$0.itemDisplayedCounter, this.this$0,
                                this.this$0, this.this$0.navFrom));
                    }
                }
            }
            FlipboardManager.instance.postOnMainThread(new SectionFragment$20$1(this, arrayList));
        }
    }
}
