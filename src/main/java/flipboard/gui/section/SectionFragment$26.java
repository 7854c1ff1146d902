/*
 * Runs once a batch of pages has been added to the section: it syncs the scrubber with the current
 * index and group count, stamps every flippable container as freshly updated and populated, and
 * clears the fragment's addingPages flag. It may then return to the first page, show a flip hint
 * toast with a usage event, try to insert an ad page, load more items, and append a refresh page.
 * Last, it either shows the loading page for an empty section or queues a rate-me item. Without
 * flip views it only clears addingPages.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import rx.functions.Action0;

class SectionFragment$26
  implements Action0
{
  final SectionFragment fragment;
  final boolean resetPosition;
  final boolean fromStart;
  final FlipboardActivity activity;

  SectionFragment$26(SectionFragment fragment, boolean resetPosition, boolean fromStart, FlipboardActivity activity)
  {
    this.fragment = fragment;
    this.resetPosition = resetPosition;
    this.fromStart = fromStart;
    this.activity = activity;
  }
  
  @Override
  public final void call()
  {
    this.fragment.setScrubberPosition(this.fragment.currentViewIndex);
    FlipTransitionViews views = this.fragment.getFlipViews();
    if (views != null)
    {
      this.fragment.setScrubberPages(this.fragment.groups.size());
      for (FlippingContainer container : views.getFlippableViews())
      {
        // Read populated before forcing it true, because only a container that was not yet
        // populated makes its parent refresh its children.
        boolean wasPopulated = container.populated;
        container.lastUpdateTime = (container.lastFlipTime = System.currentTimeMillis());
        container.dirty = true;
        container.populated = true;
        if (!wasPopulated) {
          ((FlipTransitionViews)container.getParent()).updateChildren();
        }
      }
      views.setPagePosition(0);
      // getAndSet both reads and clears the in-progress flag; if it was already false, only a
      // warning is logged and the flow continues.
      if (!this.fragment.addingPages.getAndSet(false)) {
        Log.mainLog.warn("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
      }
      this.fragment.checkPageCount("adding pages");
      if (this.resetPosition)
      {
        // A reload puts the reader back on the first page: with a flip when the pages changed,
        // otherwise at once; the fragment index follows.
        if (this.fromStart) {
          views.flipToStart();
        } else {
          views.setCurrentViewIndex(0);
        }
        this.fragment.setCurrentIndex(0);
      }
      // Only the two toast hint types show a message, and the event's type string records which
      // one was shown.
      if ((this.fragment.hintType == SectionFragment$FLipHintType.flipToast) || (this.fragment.hintType == SectionFragment$FLipHintType.flipOrTapToast))
      {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general);
        switch (this.fragment.hintType)
        {
        case flipToast:
          this.activity.getToast().show(0, this.fragment.getString(R.string.flip_hint));
          event.set(UsageEvent.CommonEventData.type, "flipHintToast");
          break;
        case flipOrTapToast:
          this.activity.getToast().show(0, this.fragment.getString(R.string.flip_or_tap_hint));
          event.set(UsageEvent.CommonEventData.type, "flipOrTapHintToast");
          break;
        default:
          break;
        }
        event.submit();
      }
      // The reset is unconditional, so each time hintType is set the hint shows at most once.
      this.fragment.hintType = SectionFragment$FLipHintType.none;
      this.fragment.tryCreateAndInsertAdPage(this.fragment.adManager);
      this.fragment.loadMoreIfNeeded();
      // A refresh page is wanted when the section needs a cover, or when a large section asked to
      // scroll to top and has no ungrouped items left; the flip views and their list must also
      // exist.
      if ((((this.fragment.section.needsCover) || ((this.fragment.needsScrollToTop) && (this.fragment.section.isLargeSection()) && (this.fragment.ungroupedItems.isEmpty()))) && (this.fragment.flipViews != null) && (this.fragment.flipViews.getFlippableViews() != null)))
      {
        // The last container is forced to build its child so that the check below can see whether
        // the last page has content.
        FlippingContainer lastContainer = this.fragment.flipViews.getFlippableViews().get(this.fragment.flipViews.getFlippableViews().size() - 1);
        lastContainer.ensureChild();
        // This block runs only while pagesAdded is false; markPagesAdded is called before the
        // refresh group is built, added to the groups and appended as the last page at index -1.
        if ((lastContainer.getChild() != null) && (!this.fragment.pagesAdded))
        {
          SectionFragment.markPagesAdded(this.fragment);
          Group refreshGroup = Grouper.createRefreshGroup(this.fragment.section);
          this.fragment.addGroup(refreshGroup);
          SectionPage refreshPage = SectionFragment.createRefreshPage(this.fragment, this.fragment.flipViews.getContext(), refreshGroup);
          refreshPage.updateHeader();
          refreshPage.setScrubber(this.fragment.scrubber);
          this.fragment.flipViews.addPage(-1, refreshPage, null);
        }
      }
      // With no groups, the loading page is shown, except for a profile feed while the user is not
      // logged in.
      if ((this.fragment.groups.isEmpty()) && (this.fragment.loadingPage != null))
      {
        if ((!"profile".equals(this.fragment.section.tocSection.feedType)) || (FlipboardManager.instance.isLoggedIn())) {
          this.fragment.loadingPage.show();
        }
      }
      else if (SectionFragment.sharedFlag.getAndSet(false))
      {
        // Reached when there are groups or no loading page; sharedFlag.getAndSet(false) lets a
        // single pass put a rate-me item at the front of the ungrouped items and save the launch
        // count and time.
        FeedItem rateMeItem = new FeedItem();
        rateMeItem.type = "synthetic-rate-me";
        rateMeItem.id = ("synthethic-rate-me-" + System.currentTimeMillis());
        this.fragment.ungroupedItems.add(0, rateMeItem);
        SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
        editor.putInt("rate_launch", FlipboardApplication.getLaunchCount());
        editor.putLong("rate_time", System.currentTimeMillis());
        editor.apply();
      }
    }
    else
    {
      // Nothing is rebuilt here, but the in-progress flag is still cleared so that it does not
      // stay set.
      this.fragment.addingPages.set(false);
    }
  }
}
