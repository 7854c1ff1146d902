/*
 * Copies display and metadata fields from a feed item's section into a stored TOC section and its
 * section info, and changeState reports whether any compared field differed. Each compared field
 * is checked before it is overwritten, and the results are combined into one flag.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.toolbox.JavaUtil;

class Flap$UpdateRequest$3
  implements User.StateChanger
{
  final Flap$UpdateRequest request;
  final TocSection section;
  final FeedItem item;
  final Flap$SectionInfo sectionInfo;

  Flap$UpdateRequest$3(Flap$UpdateRequest request, TocSection section, FeedItem item, Flap$SectionInfo sectionInfo)
  {
    this.request = request;
    this.section = section;
    this.item = item;
    this.sectionInfo = sectionInfo;
  }

  @Override
  public final boolean changeState()
  {
    boolean changed = this.section.showLogotypeImage != this.item.section.showLogotypeImage;
    this.section.showLogotypeImage = this.item.section.showLogotypeImage;
    // isBlockingAuthor, and further down the contributors-invite flag, are copied without
    // affecting the returned flag.
    this.section.isBlockingAuthor = this.item.section.isBlockingAuthor;
    changed = this.section.enumerated != this.item.section.enumerated | changed;
    this.section.enumerated = this.item.section.enumerated;
    // Title, feed type and brick are compared only when the incoming value is non-null, yet always
    // assigned: a title going from A to B returns true, while A to null clears the title without
    // marking a change.
    if (this.item.section.title != null)
      changed = !this.item.section.title.equals(this.section.title) | changed;
    this.section.title = this.item.section.title;
    if (!JavaUtil.isEmpty(this.item.section.noContentDisplayStyle))
      changed |= !this.item.section.noContentDisplayStyle.equals(this.sectionInfo.section.noContentDisplayStyle);
    this.sectionInfo.section.noContentDisplayStyle = this.item.section.noContentDisplayStyle;
    if (this.item.section.feedType != null)
      changed |= !this.item.section.feedType.equals(this.section.feedType);
    this.section.feedType = this.item.section.feedType;
    if (this.item.section.brick != null)
      changed |= !this.item.section.brick.equals(this.section.brick);
    this.section.brick = this.item.section.brick;
    this.sectionInfo.section.getMetaData().magazineContributorsCanInviteOthers = this.item.section.magazineContributorsCanInviteOthers;
    return changed;
  }
}
