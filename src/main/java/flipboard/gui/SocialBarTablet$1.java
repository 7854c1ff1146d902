package flipboard.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.Section;

/**
 * The bar's section button (shown when the detail view was launched from outside the app): opens
 * the section the reader came from and finishes the detail activity.
 */
public class SocialBarTablet$1 implements View.OnClickListener {
    final SocialBarTablet socialBar;
    final Section section;
    final Bundle extras;

    public SocialBarTablet$1(SocialBarTablet socialBar, Section section, Bundle extras) {
        this.socialBar = socialBar;
        this.section = section;
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        FlipboardActivity activity = (FlipboardActivity) socialBar.getContext();
        Intent intent = section.buildIntent(activity, extras);
        intent.putExtra("launched_by_flipboard_activity", false);
        intent.putExtra("launched_by_sstream", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.section_open_enter, R.anim.section_open_exit);
        activity.finish();
    }
}
