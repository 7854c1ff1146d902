/*
 * Share action for a whole section. It wraps the section and its feed type in a section link whose
 * source URL is the pair's second value, then wraps that link in a feed item. It then starts the
 * share flip animation from the activity's content root, tagged as coming from the cover page.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.usage.UsageEvent.SocialActionNavFrom;
import flipboard.util.SocialHelper;

import rx.functions.Action1;

class SectionFragment$38
  implements Action1<Pair<String, String>>
{
  final SectionFragment fragment;
  final FlipboardActivity activity;

  SectionFragment$38(SectionFragment fragment, FlipboardActivity activity)
  {
    this.fragment = fragment;
    this.activity = activity;
  }
  
  @Override
  public void call(Pair<String, String> linkPair)
  {
    FeedSectionLink sectionLink = new FeedSectionLink(this.fragment.section, this.fragment.section.tocSection.feedType);
    sectionLink.sourceURL = linkPair.second;
    SocialHelper.animateShareFlip(this.activity, this.activity.getContentRootView(), this.fragment.section, new FeedItem(sectionLink), SocialActionNavFrom.cover_page);
  }
}
