/*
 * Fills in and attaches the magazine-link group created by addMagazineLinks. For each link it
 * inflates a thumbnail, sized and spaced from dimension resources. It shows the link's small
 * image, title and crediting username when present, and tags the thumbnail with the link so
 * CommentaryList.onClick can open its section. After all thumbnails are in the row, the header
 * gets the read-more-magazine title and is added to the container, with the comment item area and
 * second title hidden and the image row shown.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;

import java.util.List;

class ShowMagazineLinksRunnable implements Runnable {
    final CommentaryList list;
    final List links;
    final ViewGroup linkGroup;
    final View header;
    final ViewGroup container;

    ShowMagazineLinksRunnable(CommentaryList list, List links, ViewGroup linkGroup, View header, ViewGroup container) {
        this.list = list;
        this.links = links;
        this.linkGroup = linkGroup;
        this.header = header;
        this.container = container;
    }

    @Override
    public void run() {
        for (FeedSectionLink link : (List<FeedSectionLink>) links) {
            MagazineThumbView view = (MagazineThumbView) LayoutInflater.from(this.list.getContext()).inflate(R.layout.card_comment_item_magazine, null);
            FLImageView image = (FLImageView) view.findViewById(R.id.magazine_thumb_image);
            FLTextIntf title = (FLTextIntf)view.findViewById(R.id.magazine_thumb_title);
            Resources r = this.list.getContext().getResources();
            int width = r.getDimensionPixelSize(R.dimen.magazine_thumb_width);
            int height = r.getDimensionPixelSize(R.dimen.magazine_thumb_height);
            // Inflating without a parent usually leaves no layout params, so new ones are created;
            // params that do exist are resized instead.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            view.setLayoutParams(layoutParams);
            int margins = r.getDimensionPixelSize(R.dimen.magazine_link_margin);
            // The margins are set on the same params object already given to the view, so they
            // still apply; each thumbnail gets only a right margin.
            layoutParams.setMargins(0, 0, margins, 0);
            if (link.image != null && link.image.smallURL != null) {
                image.setImage(link.image.smallURL);
            }
            if (link.title != null) {
                title.setText(link.title);
            }
            if (link.username != null) {
                // The username was set to the sharer's display name in getMagazineLinksForItem.
                view.setAuthor(link.username);
            }
            view.setTag(link);
            view.setOnClickListener(this.list);
            this.linkGroup.addView(view);
        }

        ((FLTextIntf)header.findViewById(R.id.card_comment_group_title)).setText(this.list.getContext().getResources().getString(R.string.card_comments_empty_readmore_magazine));
        // The header was tagged 1 when it was created, so rebuildComments removes it together with
        // the other link groups.
        container.addView(header);
        header.findViewById(R.id.card_comment_group_item_container).setVisibility(View.GONE);
        header.findViewById(R.id.card_comment_group_item_images).setVisibility(View.VISIBLE);
        header.findViewById(R.id.card_comment_group_second_title).setVisibility(View.GONE);
    }
}
