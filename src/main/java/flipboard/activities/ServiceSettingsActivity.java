/*
 * Builds an account screen for one connected service in code: a header with the optional avatar
 * and the username, a check box for each settable boolean of the service's settings class, and a
 * sign-out button. The settings class is found by name from the service id through reflection.
 * Each check box writes both the static field and that class's shared preferences, so the running
 * values and the stored ones stay the same. Signing out is confirmed in a dialog and then ends the
 * screen with RESULT_OK.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.settings.Settings;

/**
 * Settings of the user's account on another service (extras "account_id": the service id,
 * "account_name": the service's name, "account_image" and "account_username"): the on/off
 * settings of the service's settings class (flipboard.settings.&lt;Service&gt;) and signing out
 * of the service, which returns RESULT_OK.
 */
public class ServiceSettingsActivity extends FlipboardActivity {
    private String serviceId;
    private String serviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceId = getIntent().getStringExtra("account_id");
        serviceName = getIntent().getStringExtra("account_name");
        // Without a service id neither the settings nor the sign-out can work, so the screen
        // closes.
        if (serviceId == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(serviceName);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        String image = getIntent().getStringExtra("account_image");
        // The avatar is left out when no image is given, and the username still shows.
        if (image != null) {
            FLImageView avatar = new FLImageView(this);
            avatar.setImage(image);
            int size = getResources().getDimensionPixelSize(R.dimen.row_avatar_size);
            header.addView(avatar, new LinearLayout.LayoutParams(size, size));
        }
        TextView username = new TextView(this);
        username.setText(getIntent().getStringExtra("account_username"));
        username.setPadding(padding, 0, 0, 0);
        header.addView(username);
        content.addView(header);

        addSettings(content);

        Button signOut = new Button(this);
        signOut.setText(R.string.sign_out_button);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSignOut();
            }
        });
        content.addView(signOut);
        ((ViewGroup) findViewById(R.id.content_frame)).addView(content);
    }

    /**
     * One check box for each on/off setting of the service's settings class, if it has one.
     */
    private void addSettings(LinearLayout content) {
        Class<?> settingsClass;
        try {
            // The class name is the id with its first letter upper-cased, e.g. id "news" gives
            // flipboard.settings.News; when no such class exists, no check boxes are added.
            settingsClass = Class.forName("flipboard.settings." + serviceId.substring(0, 1).toUpperCase() + serviceId.substring(1));
        } catch (ClassNotFoundException e) {
            return;
        }
        final SharedPreferences prefs = Settings.getPrefsFor(settingsClass);
        for (final Field field : settingsClass.getFields()) {
            int modifiers = field.getModifiers();
            // Only static, non-final boolean fields count as settings, so constants and other
            // types are skipped; getFields yields public fields only, inherited ones included.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != boolean.class) {
                continue;
            }
            CheckBox checkBox = new CheckBox(this);
            // Field names become labels, e.g. show_images shows as "show images".
            checkBox.setText(field.getName().replace('_', ' '));
            try {
                // The fields are static, so the target is null; an access failure on a public
                // field is treated as impossible and raised as an assertion.
                checkBox.setChecked(field.getBoolean(null));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        field.setBoolean(null, isChecked);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                    // The preference key is the field name, so each stored value matches the field
                    // it mirrors; apply writes without blocking the click.
                    prefs.edit().putBoolean(field.getName(), isChecked).apply();
                }
            });
            content.addView(checkBox);
        }
    }

    final void confirmSignOut() {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.title = getString(R.string.sign_out_service_title_format, serviceName);
        dialog.message = getString(R.string.sign_out_service_message_format, serviceName);
        dialog.setPositiveText(R.string.sign_out_button);
        dialog.setNegativeText(R.string.cancel_button);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialogFragment) {
                // The sign-out is started before the screen returns RESULT_OK, so the caller
                // handles the result after it has begun.
                flipboardManager.logoutOfService(serviceId);
                setResult(RESULT_OK);
                finish();
            }
        };
        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public String getScreenName() {
        return "service_settings";
    }
}
