/*
 * Builds this screen's content in code rather than from a layout. The content is an empty
 * FrameLayout carrying the content_frame id, ready once super.onCreate here has run.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * A screen that hosts its fragment in a bare content frame (R.id.content_frame).
 */
abstract class FragmentHostActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The frame can only be reached through this id, for example as the container of a
        // fragment transaction.
        content.setId(R.id.content_frame);
        setContentView(content);
    }
}
