/*
 * Toggles the section's author-blocked state by setting isBlockingAuthor to the opposite of what
 * isAuthorBlocked reports. Every flippable container whose child page exists then has its header
 * redrawn to match, and containers with no child yet are skipped.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.service.Section;

import rx.functions.Action0;

class SectionFragment$44
  implements Action0
{
  final SectionFragment fragment;

  SectionFragment$44(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void call()
  {
    Section section = this.fragment.section;
    boolean blocking = !this.fragment.section.isAuthorBlocked();
    section.tocSection.isBlockingAuthor = blocking;
    for (FlippingContainer container : this.fragment.flipViews.getFlippableViews())
    {
      SectionPage page = (SectionPage)container.getChild();
      if (page != null) {
        page.updateHeader();
      }
    }
  }
}
