/*
 * Tablet root screen that puts the section grid fragment into a plain frame. onCreate adds the
 * grid, under tag "toc", into the frame that buildContent returns, which carries the content_frame
 * id the transaction targets.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.personal.TocGridFragment;

/**
 * Root screen on tablets: the grid of the user's sections (table of contents). Its tiles open
 * their sections through the content drawer's openSection.
 */
public class TOCActivity extends ContentDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its grid back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new TocGridFragment(), "toc")
                    .commit();
        }
    }

    /**
     * A bare content frame (R.id.content_frame) for the grid, in place of the drawer's levels.
     */
    @Override
    protected View buildContent() {
        FrameLayout content = new FrameLayout(this);
        // The fragment transaction looks up its container by this id, both on first start and when
        // the fragment manager restores the grid.
        content.setId(R.id.content_frame);
        return content;
    }

    @Override
    public final String getScreenName() {
        return "toc";
    }
}
