package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

/**
 * First screen of a new install: start reading right away with the default sections, or sign in,
 * or create an account. Leaving it clears the first-launch flags so LaunchActivity routes to the
 * root screen from then on.
 */
public class FirstRunActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BundledHomeFeedOnboarding.isInBundledHomeFeedGroup()) {
            // This group skips the first-run screen: the reader starts in the bundled home feed,
            // and the root screen welcomes them while the first launch is pending.
            BundledHomeFeedOnboarding.setFirstLaunch(true);
            flipboardManager.loadBundledHomeFeed();
            finishFirstRun();
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button start = addButton(root, R.string.share_block_alert_continue_label, padding);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReading();
            }
        });
        Button signIn = addButton(root, R.string.toc_sign_in_text, padding);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstRunActivity.this, LoginActivity.class);
                intent.putExtra("in_first_launch", true);
                startActivity(intent);
            }
        });
        Button createAccount = addButton(root, R.string.create_account_button, padding);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstRunActivity.this, CreateAccountActivity.class);
                intent.putExtra("in_first_launch", true);
                startActivity(intent);
            }
        });
        setContentView(root);

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch).submit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // brought to the front by an invite's section (see finishFirstRun)
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Signing in or creating an account from here ends the first run as well.
        if (flipboardManager.user.hasValidUid()) {
            flipboardManager.finishLogin();
            finishFirstRun();
        }
    }

    private Button addButton(LinearLayout root, int textId, int margin) {
        Button button = new Button(this);
        button.setText(textId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin / 2;
        root.addView(button, params);
        return button;
    }

    /**
     * Gives a reader without an account the first-launch sections, then opens the root screen.
     */
    final void startReading() {
        if (flipboardManager.user.hasNoSections()) {
            flipboardManager.addFirstRunSections();
        }
        finishFirstRun();
    }

    private void finishFirstRun() {
        flipboardManager.clearFirstLaunch();
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch).submit();
        Intent intent = LaunchActivity.getRootIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // an invite's section sent the reader here for an account: with one, it opens again and is
        // fetched anew, and the server's answer brings the invite to take
        String sid = getIntent().getStringExtra("sid");
        if (getIntent().getBooleanExtra("extra_show_invite_dialog", false) && flipboardManager.user.hasValidUid() && flipboardManager.user.findSection(sid) != null) {
            flipboardManager.user.findSection(sid).pendingReload = Boolean.FALSE;
            ActivityUtil.openSection(this, sid, null);
        }
        finish();
    }

    @Override
    public final String getScreenName() {
        return "first_run";
    }
}
