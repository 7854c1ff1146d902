/*
 * Hosts the followed-sections grid in a plain frame. The first time the view is created, a
 * TocGridFragment is added to it as a child fragment.
 */
package flipboard.gui.toc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.personal.TocGridFragment;

/**
 * The "Following" tab: the grid of the sections the user follows.
 */
public class TocSubTabsFragment extends FlipboardFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // This id is the container that the child transaction targets, so it must be set before
        // onViewCreated adds the grid.
        content.setId(R.id.content_frame);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated tab gets its grid back from the child fragment manager.
        if (getChildFragmentManager().findFragmentByTag("toc_grid") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new TocGridFragment(), "toc_grid")
                    .commit();
        }
    }
}
