/*
 * Thumbnail card for a magazine that looks up its child views by id on each call. Selection
 * toggles a checkbox overlay. The author line is shown only when an author is given. The image
 * setter switches between the image, a placeholder and the gradient overlay.
 */
package flipboard.gui;

import flipboard.app.R;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import flipboard.model.Image;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

public class MagazineThumbView extends FLRelativeLayout {
    private boolean selected;

    public MagazineThumbView(Context context) {
        super(context);
    }

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Acts only on a change of state. super.setSelected is not called, so the view's built-in
        // selected state stays unchanged.
        if (selected != isSelected) {
            selected = isSelected;
            View overlay = findViewById(R.id.overlay_checkbox);
            // The overlay is optional; layouts without it simply ignore selection.
            if (overlay != null) {
                AndroidUtil.setVisibility(overlay, selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setAuthor(String author) {
        // A null author leaves the author view as it was, whether hidden or showing earlier text.
        if (author != null) {
            FLTextIntf authorView = (FLTextIntf) findViewById(R.id.magazine_author);
            AndroidUtil.setVisibility((View) authorView, View.VISIBLE);
            authorView.setText(Format.format(getResources().getString(R.string.magazine_author_by_title_format), author));
        }
    }

    public void setTitle(String title) {
        ((FLTextIntf) findViewById(R.id.magazine_title)).setText(title);
    }

    public void setImage(Image img) {
        // Always asks for the placeholder, so a null image shows the placeholder drawable.
        updateImage(img, true);
    }

    public final void updateImage(Image img, boolean setPlaceholder) {
        FLImageView bgImg = (FLImageView) findViewById(R.id.magazine_image);
        View overlay = findViewById(R.id.gradient);
        // With an image, the gradient is shown. A null image with setPlaceholder shows the
        // placeholder and hides the gradient. A null image without it clears the image and
        // placeholder but keeps the gradient.
        if (img != null) {
            bgImg.setImage(img);
            overlay.setVisibility(View.VISIBLE);
        } else if (setPlaceholder) {
            bgImg.setPlaceholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder_frick, null));
            overlay.setVisibility(View.GONE);
        } else {
            bgImg.setImage(img);
            bgImg.setPlaceholder(null);
            overlay.setVisibility(View.VISIBLE);
        }
    }
}
