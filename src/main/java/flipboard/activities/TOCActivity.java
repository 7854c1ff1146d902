package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.personal.TocGridFragment;

/**
 * Root screen on tablets: the grid of the user's sections (table of contents).
 */
public class TOCActivity extends FragmentHostActivity {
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

    @Override
    public final String getScreenName() {
        return "toc";
    }
}
