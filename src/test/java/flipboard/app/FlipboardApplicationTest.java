/*
 * Checks that the application's start loads the page templates, and that the stored font size sets
 * the display's scaled density.
 */
package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;

import flipboard.model.SectionPageTemplate;
import flipboard.testing.AppTest;

public class FlipboardApplicationTest extends AppTest {

    @Test
    public void startLoadsTheScreenTemplatesAndAppliesTheFontScale() {
        FlipboardApplication app = FlipboardApplication.instance;
        assertFalse(app.matchingTemplates.isEmpty());
        SectionPageTemplate template = app.matchingTemplates.get(0);
        // Looking up the upper-cased name returns the same instance, so the lookup ignores case.
        assertSame(template, app.findTemplate(template.name.toUpperCase()));

        app.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit().putString("pref_font_size", "150").commit();
        app.applyFontScale();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // A font size of "150" means a factor of 1.5, and the result is rounded to the nearest
        // eighth. With a density of 2.0, for example, this gives round(2.0 × 1.5 × 8) / 8 = 24 / 8
        // = 3.0.
        assertEquals(Math.round(metrics.density * 1.5f * 8) / 8f, metrics.scaledDensity, 0f);
    }
}
