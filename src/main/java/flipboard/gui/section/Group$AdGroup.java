/*
 * A one-item page group that also carries the ad asset to draw. It is typed REGULAR, so only its
 * class tells it apart from an ordinary single-item page.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.Section;

/**
 * A page that shows a full-page ad. Ad groups are not kept across restarts.
 */
public class Group$AdGroup extends Group {
    public final FLAdManager$AdAsset adAsset;

    public Group$AdGroup(Section section, SectionPageTemplate template, FeedItem item, FLAdManager$AdAsset adAsset) {
        super(section, template, item, Group$Type.REGULAR);
        this.adAsset = adAsset;
    }
}
