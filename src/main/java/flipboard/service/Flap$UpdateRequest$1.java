/*
 * Selector turning each Flap$SectionInfo into the remote id of its section's TOC section; any
 * other argument type fails the cast.
 */
package flipboard.service;

import flipboard.toolbox.Format$Selector;

class Flap$UpdateRequest$1
  implements Format$Selector
{
  final Flap$UpdateRequest request;

  Flap$UpdateRequest$1(Flap$UpdateRequest request)
  {
    this.request = request;
  }

  @Override
  public final String select(Object sectionInfo)
  {
    return ((Flap$SectionInfo)sectionInfo).section.tocSection.remoteid;
  }
}
