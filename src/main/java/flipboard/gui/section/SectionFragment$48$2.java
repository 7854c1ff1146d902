/*
 * Handles a pick in the layout-override list for a phone post item. Rows 0 to 4 force one of five
 * layouts, in the order the list shows them. Row 5 resets the item: it clears the override flag
 * and the forced layout, clears the image, shows the placeholder and asks the content view to lay
 * out again.
 */
package flipboard.gui.section;

import android.content.DialogInterface;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemPhone$Layout;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.PostItemView$ItemLayout;

class SectionFragment$48$2 implements DialogInterface.OnClickListener {
    final SectionFragment$48 parent;

    SectionFragment$48$2(SectionFragment$48 parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PostItemView$ItemLayout itemLayout = ((PostItemView) parent.view).getItemLayout();
        // Item layouts that aren't phone post layouts ignore the pick.
        if (itemLayout instanceof PostItemPhone) {
            PostItemPhone phone = (PostItemPhone) itemLayout;
            // The value of which is the tapped row in the label array built by the parent
            // listener, so this order must match that array.
            if (which == 0) {
                phone.setLayout(PostItemPhone$Layout.IMAGE_TOP);
            } else if (which == 1) {
                phone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT);
            } else if (which == 2) {
                phone.setLayout(PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT);
            } else if (which == 3) {
                phone.setLayout(PostItemPhone$Layout.FULL_BLEED);
            } else if (which == 4) {
                phone.setLayout(PostItemPhone$Layout.NO_IMAGE);
            } else if (which == 5) {
                phone.layoutOverridden = false;
                phone.imageView.clearImage();
                phone.imagePlaceholder.setVisibility(0);
                phone.forcedLayout = null;
                phone.contentView.requestLayout();
            }
        }
    }
}
