/*
 * Inbox screen: sets up the generic fragment layout with its toolbar as the action bar. It adds
 * InboxFragment to content_frame only on a first start, because on recreation the fragment manager
 * restores the existing one.
 */
package flipboard.flipchat;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

/**
 * The conversation inbox: a screen with the toolbar that hosts {@link InboxFragment}.
 */
public class InboxActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_fragment);
        setSupportActionBar(getToolbar());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new InboxFragment()).commit();
        }
    }

    @Override
    public final String getScreenName() {
        return "inbox";
    }
}
