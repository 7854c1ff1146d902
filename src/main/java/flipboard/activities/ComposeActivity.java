package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Writing a post or sharing something into the app: hosts ComposeFragment, which reads this
 * screen's extras (including shared text and images) as its arguments.
 */
public class ComposeActivity extends FragmentHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            ComposeFragment fragment = new ComposeFragment();
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment, "compose")
                    .commit();
        }
    }

    /**
     * Asks the user to confirm, then runs the action.
     */
    public final void confirm(final Runnable action) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.delete);
        dialog.setPositiveText(R.string.delete);
        dialog.setNegativeText(R.string.cancel);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialogFragment) {
                action.run();
            }
        };
        dialog.show(getSupportFragmentManager(), "confirm");
    }

    @Override
    public String getScreenName() {
        return "compose";
    }
}
