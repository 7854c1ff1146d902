/*
 * Looks up the section and the item from the intent, then hosts a SocialCardFragment tagged
 * "social_card". A new fragment is built only on first start. After recreation the restored
 * fragment's item and section are plain fields that were not restored, so they are set on it
 * again.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Shows the social card of one item ("extra_current_item") of a section ("sid").
 */
public class SocialCardActivity extends FragmentHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = flipboardManager.user.findSection(getIntent().getStringExtra("sid"));
        FeedItem item = section != null ? section.findItemById(getIntent().getStringExtra("extra_current_item")) : null;
        if (savedInstanceState != null) {
            SocialCardFragment restored = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
            // If the item can no longer be found, the restored fragment is left as it is.
            if (restored != null && item != null) {
                restored.setItem(item);
                restored.section = section;
            }
            return;
        }
        // Without the item there is nothing to show, so the screen closes.
        if (item == null) {
            finish();
            return;
        }
        SocialCardFragment fragment = new SocialCardFragment();
        fragment.setItem(item);
        fragment.section = section;
        String navFrom = getIntent().getStringExtra("extraNavFrom");
        if (navFrom != null) {
            // The extra must name a SocialCardNavFrom constant exactly; valueOf throws for any
            // other string.
            fragment.navFrom = UsageEvent.SocialCardNavFrom.valueOf(navFrom);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment, "social_card")
                .commit();
    }

    @Override
    public final String getScreenName() {
        return "social_card";
    }
}
