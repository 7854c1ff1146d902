/*
 * Selector turning a Section into the remote id of its TOC section; any other argument type fails
 * the cast.
 */
package flipboard.service;

import flipboard.toolbox.Format$Selector;

class Flap$UpdateRequest$2
  implements Format$Selector
{
  final Flap$UpdateRequest request;

  Flap$UpdateRequest$2(Flap$UpdateRequest request)
  {
    this.request = request;
  }

  @Override
  public final String select(Object section)
  {
    return ((Section)section).tocSection.remoteid;
  }
}
