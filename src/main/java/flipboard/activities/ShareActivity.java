/*
 * Reuses the compose screen unchanged and only reports it under the screen name "share".
 */
package flipboard.activities;

/**
 * Sharing an item or link (Intent.EXTRA_TEXT and the reference extras) as a post: the compose
 * screen, reported under its own name.
 */
public class ShareActivity extends ComposeActivity {
    @Override
    public final String getScreenName() {
        return "share";
    }
}
