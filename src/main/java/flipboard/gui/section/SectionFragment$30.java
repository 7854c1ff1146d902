/*
 * Extracts the group from the section page in each page and generator pair and discards the
 * generator, turning a stream of page pairs back into groups.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.gui.flipping.FlippingContainer;

import rx.functions.Func1;

class SectionFragment$30
  implements Func1<Pair<SectionPage, FlippingContainer.ChildGenerator>, Group>
{
  final SectionFragment fragment;

  SectionFragment$30(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public Group call(Pair<SectionPage, FlippingContainer.ChildGenerator> pagePair)
  {
    return pagePair.first.group;
  }
}
