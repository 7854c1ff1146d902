/*
 * Checks that CrossfadePageTransformer cancels a page's sideways slide and fades it with distance
 * from the centre. Worked numbers for a 400-pixel-wide page are traced in the assertions.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the transformer needs no app state
public class CrossfadePageTransformerTest {

    @Test
    public void pagesStayInPlaceAndFadeWithDistance() {
        View page = new View(RuntimeEnvironment.getApplication());
        // Gives the page a width of 400, which the translation is derived from.
        page.layout(0, 0, 400, 100);
        CrossfadePageTransformer transformer = new CrossfadePageTransformer();

        // At position 0.25 the page is shifted by minus width times position, 400 × 0.25 = −100,
        // and its alpha is 1 − 0.25 = 0.75.
        transformer.transformPage(page, 0.25f);
        assertEquals(-100f, page.getTranslationX(), 0.001f);
        assertEquals(0.75f, page.getAlpha(), 0.001f);

        transformer.transformPage(page, -1f);
        // A page a full width away is fully transparent.
        assertEquals(0f, page.getAlpha(), 0.001f);

        transformer.transformPage(page, 0f);
        assertEquals(1f, page.getAlpha(), 0.001f);
    }
}
