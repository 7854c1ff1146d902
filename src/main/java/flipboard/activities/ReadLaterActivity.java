/*
 * Hosts the configured read-later services as a text list and lets the user connect or disconnect
 * each one. refresh rebuilds the services list and the adapter's rows in the same order, so a
 * clicked row position maps straight to its ConfigService. It runs on create, on every resume and
 * after a login returns. Tapping an unconnected service starts ServiceLoginActivity for a result,
 * and tapping a connected one opens a sign-out dialog. Both paths report changes through this
 * screen's result, which a caller launched with finishOnSuccessfulLogin receives at once.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;

/**
 * The read-later services (from the config): tapping one the user has no account for opens its
 * login, tapping a connected one offers to sign out of it. With "finishOnSuccessfulLogin" the
 * screen returns RESULT_OK as soon as a login succeeded.
 */
public class ReadLaterActivity extends TextListActivity {
    /**
     * Request code for ServiceLoginActivity, matched in onActivityResult so that only its results
     * trigger a refresh and result handling.
     */
    static final int REQUEST_LOGIN = 1;

    /**
     * Kept parallel to the adapter's rows: index i here is row i on screen, which onRowClicked
     * relies on.
     */
    private final List<ConfigService> services = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGenericContentView(getString(R.string.read_later));
        addList(null);
        refresh();
    }

    @Override
    final void onRowClicked(int position) {
        onServiceClicked(services.get(position));
    }

    final void refresh() {
        // Both lists are cleared together so they never drift out of step; without this every
        // resume would append a second copy of each row.
        services.clear();
        adapter.clear();
        for (ConfigService service : flipboardManager.readLaterServices) {
            services.add(service);
            // A service counts as connected when the user holds an account for its id, and
            // connected rows get a check mark, e.g. a service named X shows as "X ✓".
            boolean connected = flipboardManager.user.getAccountForService(service.id) != null;
            adapter.add(connected ? service.getName() + " \u2713" : service.getName());
        }
    }

    final void onServiceClicked(final ConfigService service) {
        if (flipboardManager.user.getAccountForService(service.id) == null) {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service.id);
            // Stays on this list after the login instead of opening the service's section.
            intent.putExtra("viewSectionAfterSuccess", false);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.title = getString(R.string.sign_out_service_title_format, service.getName());
            dialog.message = getString(R.string.sign_out_service_message_format, service.getName());
            dialog.setPositiveText(R.string.sign_out_button);
            dialog.setNegativeText(R.string.cancel_button);
            dialog.listener = new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialogFragment) {
                    flipboardManager.logoutOfService(service.id);
                    // The account goes once the server confirmed; the list shows it on return.
                    // The settings screen refreshes its read-later summary on result code 10.
                    setResult(10);
                }
            };
            dialog.show(getSupportFragmentManager(), "read_later_sign_out");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            refresh();
            // A cancelled or failed login only refreshes the list and leaves the result untouched.
            if (resultCode == RESULT_OK) {
                if (getIntent().getBooleanExtra("finishOnSuccessfulLogin", false)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(10);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "read_later";
    }
}
