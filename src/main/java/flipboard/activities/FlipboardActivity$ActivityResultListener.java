package flipboard.activities;

import android.content.Intent;

/**
 * Receives the result of an activity started with FlipboardActivity.startActivityWithListener.
 */
public interface FlipboardActivity$ActivityResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
