/*
 * Builds DetailActivity with only a section id and an image url and finds the ImageDetailView in
 * its window. The view must be shown, and a click on it must finish the activity.
 */
package flipboard.gui.item;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import flipboard.activities.DetailActivity;
import flipboard.testing.AppTest;

public class ImageDetailViewTest extends AppTest {

    /**
     * Depth-first search returning the first ImageDetailView in child order, or null if the tree
     * has none.
     */
    static ImageDetailView find(View view) {
        if (view instanceof ImageDetailView) {
            return (ImageDetailView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageDetailView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anImageOpensFullScreenAndATapClosesIt() {
        // No feed item is passed; the image url extra alone must bring up the full-screen image
        // view.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("sid", "flipboard/topic%2Fscience")
                .putExtra("detail_image_url", "https://science.example.org/images/vents.jpg")).setup().get();
        ImageDetailView view = find(activity.getWindow().getDecorView());
        assertNotNull(view);
        assertTrue(view.isShown());
        view.performClick();
        // performClick runs the click listener synchronously, so finishing can be checked without
        // idling the looper.
        assertTrue(activity.isFinishing());
    }
}
