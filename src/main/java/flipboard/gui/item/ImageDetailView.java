/*
 * A full-screen detail page showing one picture fitted whole on black. Both constructors build the
 * image view the same way. The URL form also adds a toolbar with the toolbar id, where the
 * screen's menu goes. A tap anywhere on the page closes the hosting activity.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;

/**
 * Shows a picture on its own, whole and centred on black; a tap closes the screen.
 */
public class ImageDetailView extends InflateableDetailView implements View.OnClickListener {
    final FLImageView imageView;

    public ImageDetailView(Context context, FeedItem item) {
        super(context, item);
        // Besides making the image view, this sets this page's black background and click
        // listener.
        imageView = createImageView(context);
        // An item without an image leaves a blank black page.
        if (item.getImage() != null) {
            imageView.setImage(item.getImage());
        }
    }

    public ImageDetailView(Context context, String imageUrl) {
        // Built without an item, so getItem returns null for this page.
        super(context, null);
        imageView = createImageView(context);
        imageView.setImage(imageUrl);
        // the screen's toolbar, where DetailActivity puts the picture's "save image" menu item
        FLToolbar toolbar = new FLToolbar(context, null);
        toolbar.setId(R.id.toolbar);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private FLImageView createImageView(Context context) {
        setBackgroundColor(Color.BLACK);
        FLImageView view = new FLImageView(context);
        // FIT scales the picture to lie wholly inside the page, keeping its proportions.
        view.setAlign(FLImageView$Align.FIT);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The listener is on the whole page, not just the picture, so a tap on the black margins
        // also closes the screen.
        setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Closes only when hosted directly by an Activity; otherwise a tap does nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
