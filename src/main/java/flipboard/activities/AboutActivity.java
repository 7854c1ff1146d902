package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

public class AboutActivity extends FlipboardActivity {
    FLTextView flipboardVersion;
    FLTextView flipboardCopyright;
    FLTextView buildDate;
    FLTextView udid;
    FLTextView userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have finished the activity; the layout is then skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_about);
        // This must run before the setText calls, because the fields are null until injected.
        ButterKnife.inject(this);

        flipboardVersion.setText(Format.format("%s %s", getString(R.string.about_version_label), FlipboardApplication.getAppVersion()));

        flipboardCopyright.setText(Format.format("%s", getString(R.string.about_copyright)));

        StringBuilder buildDateStr = new StringBuilder();
        // This produces, for example, "<buildDate>, <buildNumber>, release", with buildInfo
        // appended when present.
        buildDateStr.append(FlipboardApplication.instance.buildDate).append(", ").append(FlipboardApplication.getBuildNumber()).append(", ").append("release");
        if (flipboardManager.buildInfo != null) {
            buildDateStr.append(", ").append(flipboardManager.buildInfo);
        }
        buildDate.setText(buildDateStr.toString());
        udid.setText(flipboardManager.udid);

        User currentUser = flipboardManager.user;
        final String uid = currentUser != null ? currentUser.uid : null;
        // The row is shown only when showUserId is set and a user with a uid exists; otherwise it
        // is hidden. Tapping it copies the uid.
        if (flipboardManager.showUserId && uid != null) {
            userId.setText("UID - " + uid);
            userId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtil.copyToClipboard(AboutActivity.this, uid);
                    new FLToast(AboutActivity.this, "UID copied to clipboard!", (byte) 0).show();
                }
            });
        } else {
            userId.setVisibility(View.GONE);
        }
    }

    public void openTermsOfUse(View v) {
        String tos = flipboardManager.getConfig().TermsOfUseURLString;
        // A missing URL in config makes the tap do nothing.
        if (tos != null) {
            FlipboardUtil.openUrl(this, tos);
        }
    }

    public void openPrivacy(View v) {
        String privacy = flipboardManager.getConfig().PrivacyPolicyURLString;
        if (privacy != null) {
            FlipboardUtil.openUrl(this, privacy);
        }
    }

    public void openLicenses(View v) {
        Intent intent = new Intent(this, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 15);
        intent.putExtra("fragment_title", getString(R.string.licenses_title));
        startActivity(intent);
    }

    /**
     * The counter and the down position persist between events; they are reset on ACTION_UP as
     * traced below.
     */
    private int tapCount;
    private float downX;
    private float downY;

    // Counts consecutive taps; on the third tap a horizontal swipe to the right opens a web page
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = true;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tapCount++;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // First gesture: a drag more than 400 px down with under 50 px sideways returns
                // without a reset, so the count stays 1. Any other first gesture resets the count
                // to 0 below.
                if (tapCount == 1 && Math.abs(ev.getX() - downX) < 50 && ev.getY() > downY + 400) {
                    return super.dispatchTouchEvent(ev);
                }
                // Second gesture: a swipe more than 100 px right with under 50 px vertical drift
                // is consumed and keeps the count at 2 for the next gesture.
                if (tapCount == 2 && Math.abs(ev.getY() - downY) < 50 && ev.getX() > downX + 100) {
                    return true;
                }
                // Third gesture: the same rightward swipe opens the page; the check below then
                // resets the count.
                if (tapCount == 3 && Math.abs(ev.getY() - downY) < 50 && ev.getX() > downX + 100) {
                    FlipboardUtil.openUrlInBrowser(this, "http://links.example/about-android", null);
                }
                // A second or third gesture that does not continue the sequence resets the count
                // and is consumed.
                if (tapCount > 1) {
                    tapCount = 0;
                    return true;
                }
                // With no break, execution falls through the empty MOVE case to the dispatch
                // check.
                tapCount = 0;
            case MotionEvent.ACTION_MOVE:
        }
        // While the count is 2 or 3, every event, including moves, is consumed without reaching
        // the views.
        if (tapCount <= 1) { //if not done with all the repeated taps of the tappy taps
            consume = super.dispatchTouchEvent(ev) && consume;
        }
        return consume;
    }

    @Override
    public final String getScreenName() {
        return "about";
    }
}
