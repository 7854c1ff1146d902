package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

public class DetailActivityTest extends AppTest {

    @SuppressWarnings("unchecked")
    static DetailActivity openFromSection() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        Intent intent = SectionFragmentTest.tapCard(fragment);
        Class<? extends DetailActivity> type = (Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return detail;
    }

    @Test
    public void flippingMovesBetweenTheSectionsItems() throws Exception {
        // on phones the detail view flips between items with this lab setting (tablets always do)
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("detail_to_detail_on_phone", true).commit();
        DetailActivity detail = openFromSection();
        FlipTransitionViews views = detail.flipViews;
        String first = detail.currentItem2.id;
        int start = views.getCurrentViewIndex();
        String before = "pages " + views.getNumberOfPages() + " at " + start + " size " + views.getWidth() + "x" + views.getHeight();
        SectionFragmentTest.drag(views, -0.6f);
        assertEquals(before, start + 1, views.getCurrentViewIndex());
        assertNotEquals(first, detail.currentItem2.id);
        SectionFragmentTest.drag(views, 0.6f);
        assertEquals(start, views.getCurrentViewIndex());
        assertEquals(first, detail.currentItem2.id);
    }
}
