/*
 * Base fragment that publishes each lifecycle callback as an event on a shared BehaviorSubject,
 * which callers reach through getLifecycleEvents. Setup callbacks emit after calling super, and
 * teardown callbacks emit before it. When the fragment has an options menu, onViewCreated hooks a
 * toolbar click listener and onDestroyView removes it again. Activities started through this
 * fragment are tagged with a launch extra.
 */
package flipboard.activities;

import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.rx.LifecycleFragment;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;
import rx.subjects.BehaviorSubject;

/**
 * A base fragment class that exposes lifecycle events as Observable<LifecycleEvent>.
 */
public class FlipboardFragment extends Fragment implements LifecycleFragment {
    /**
     * A BehaviorSubject replays its most recent event to each new subscriber, so one that
     * subscribes after RESUME still learns at once that the fragment is resumed.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();
    /** The toolbar that forwards menu clicks to this fragment while its view is up, and the listener. */
    private FLToolbar menuToolbar;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;

    @Override
    public final Observable<LifecycleEvent> getLifecycleEvents() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final void startActivity(Intent intent) {
        // The extra is added only when absent, so a value the caller already set, even false, is
        // kept.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Same tagging as startActivity, so launches that expect a result carry the extra too.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(LifecycleEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW);

        // Only when the fragment has an options menu are toolbar menu clicks routed to its onOptionsItemSelected.
        if (hasOptionsMenu()) {
            // Forward toolbar menu item clicks to this fragment
            FLToolbar toolbar = (FLToolbar) view.findViewById(R.id.action_toolbar);
            if (toolbar == null) {
                // Fall back to the hosting activity's toolbar
                toolbar = ((FlipboardActivity) getActivity()).getToolbar();
            }

            if (toolbar != null) {
                menuToolbar = toolbar;
                // The listener is kept in a field so onDestroyView can remove this exact instance
                // later.
                toolbar.addMenuItemClickListener(menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        return FlipboardFragment.this.onOptionsItemSelected(menuItem);
                    }
                });
            }
        }
    }

    /**
     * Declared final, like onStop and onDetach, so a subclass cannot skip the START emission; it
     * can only observe it through getLifecycleEvents.
     */
    @Override
    public final void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before super so subscribers act while the fragment has not
        // yet run super's teardown.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public final void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW);
        // The activity's toolbar outlives this view; a view made anew adds its listener again.
        if (menuToolbar != null) {
            menuToolbar.removeMenuItemClickListener(menuItemClickListener);
            // Clearing the field makes a second onDestroyView without a new view a no-op.
            menuToolbar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        lifecycleSubject.onNext(LifecycleEvent.DETACH);
        super.onDetach();
    }

    /**
     * Starts the activity sliding in from the right.
     */
    public final void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        // getActivity is null once the fragment is detached; the launch still goes through
        // startActivity, but the slide-in transition is skipped.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(flipboard.app.R.anim.slide_in_right, flipboard.app.R.anim.hold);
        }
    }
}
