/*
 * Opens with the image at full screen and then, once the root is laid out, snaps it onto its page
 * frame and animates it back to full size. Closing runs the reverse animation and finishes only
 * when it ends. Both directions use a top-left pivot and the root's on-screen offset, so the
 * frame's screen coordinates map onto the view. The closing flag lets a tap on the root, a tap on
 * the image or back start the exit only once.
 */
package flipboard.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;

/**
 * Shows an image of a flipmag page on its own. It grows from the frame it had on the page
 * ("extra_image_rect") to the whole screen over the page's background color; a tap or back
 * shrinks it back and closes the screen.
 */
public class ImagePopupActivity extends FlipboardActivity {
    private FrameLayout root;
    private FLImageView imageView;
    private Rect imageFrame;
    private boolean closing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageUrl = getIntent().getStringExtra("extra_image_url");
        // Without an image there is nothing to show, so the screen closes before any view is
        // built.
        if (imageUrl == null) {
            finish();
            return;
        }
        // A missing frame skips the grow animation, and close then finishes without animating.
        imageFrame = getIntent().getParcelableExtra("extra_image_rect");
        root = new FrameLayout(this);
        root.setBackgroundColor(getIntent().getIntExtra("extra_background_color", Color.BLACK));
        imageView = new FLImageView(this);
        imageView.setAlign(FLImageView$Align.FIT);
        imageView.setImage(imageUrl);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View.OnClickListener closeOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        root.setOnClickListener(closeOnClick);
        imageView.setOnClickListener(closeOnClick);
        setContentView(root);
        // The grow animation runs only on first creation, so a recreated screen keeps the image at
        // full size.
        if (savedInstanceState == null && imageFrame != null) {
            // The root has no size until layout, so the work is posted until after the first
            // layout pass.
            root.post(new Runnable() {
                @Override
                public void run() {
                    setToFrame();
                    // Animating back to scale 1 and translation 0 returns the image from its page
                    // frame to full screen in 250 ms.
                    imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250);
                }
            });
        }
    }

    /**
     * Scales and moves the full-screen image view onto the image's frame on the page.
     */
    private void setToFrame() {
        int width = root.getWidth();
        int height = root.getHeight();
        // Zero sizes would give a zero or infinite scale, so the image is left at full screen
        // instead.
        if (width == 0 || height == 0 || imageFrame.width() == 0 || imageFrame.height() == 0) {
            return;
        }
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // With a top-left pivot, the translation moves the view's corner straight onto the frame's
        // corner.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        // Example: a 1080×1920 root at screen (0, 75) with a 540×480 frame at (100, 300) gives
        // scale 0.5 and 0.25 and translation (100, 225).
        imageView.setScaleX(imageFrame.width() / (float) width);
        imageView.setScaleY(imageFrame.height() / (float) height);
        imageView.setTranslationX(imageFrame.left - location[0]);
        imageView.setTranslationY(imageFrame.top - location[1]);
    }

    private void close() {
        // A second tap or back press during the exit animation is ignored, so the animation is not
        // restarted.
        if (closing) {
            return;
        }
        closing = true;
        // An unmeasured root or a missing frame gives no target to shrink to, so the screen just
        // finishes.
        if (imageFrame == null || root.getWidth() == 0 || root.getHeight() == 0) {
            finish();
            return;
        }
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        // These are the same scale and offsets that setToFrame computes, but animated, with finish
        // only at the end.
        imageView.animate()
                .scaleX(imageFrame.width() / (float) root.getWidth())
                .scaleY(imageFrame.height() / (float) root.getHeight())
                .translationX(imageFrame.left - location[0])
                .translationY(imageFrame.top - location[1])
                .setDuration(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void finish() {
        super.finish();
        // Turning off the window transition leaves the shrink animation as the only visible exit.
        overridePendingTransition(0, 0);
    }
}
