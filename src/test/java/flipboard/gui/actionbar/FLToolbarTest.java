/*
 * Inflates the toolbar layout with a set-up first-run activity as the inflater's context and
 * checks that the layout's attributes reached the toolbar: its flags field holds the expected
 * value and a follow button was created.
 */
package flipboard.gui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.robolectric.Robolectric;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.testing.AppTest;

public class FLToolbarTest extends AppTest {

    @Test
    public void barbershopAppliesTheLayoutAttributes() {
        // A null parent inflates the layout as a detached root; the activity context supplies the
        // theme the layout's attributes are resolved against.
        FLToolbar toolbar = (FLToolbar) LayoutInflater.from(Robolectric.buildActivity(FirstRunActivity.class).setup().get())
                .inflate(R.layout.flipboard_toolbar, null);

        assertEquals(0x10, toolbar.flags);
        assertNotNull(toolbar.getFollowButton());
    }
}
