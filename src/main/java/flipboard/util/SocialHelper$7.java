/*
 * Download observer that turns a downloaded image into a share attachment and then opens the share
 * chooser: on the Ready status it stops observing, decodes the bytes, writes cover.jpg into the
 * external cache, attaches that file as the intent's stream extra, and starts the chooser.
 */
package flipboard.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;

import java.io.File;
import java.io.IOException;

final class SocialHelper$7 extends Download$Observer {
    final FlipboardActivity activity;
    final Intent intent;

    SocialHelper$7(FlipboardActivity flipboardActivity, Intent intent) {
        super(5000);
        this.activity = flipboardActivity;
        this.intent = intent;
    }

    @Override
    public final void update(Download obj, Download$Status obj2, Download$Data obj3) {
        Download download = obj;
        // Other statuses are ignored and the observer stays registered until Ready arrives.
        if (obj2 == Download$Status.Ready) {
            download.removeObserver(this);
            try {
                byte[] bytes = obj3.readBytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                File externalCacheDir = this.activity.getExternalCacheDir();
                // If decoding yields null or there is no external cache, no file or extra is
                // added, and the chooser still opens with the plain intent.
                if (!(bitmap == null || externalCacheDir == null)) {
                    File file = new File(externalCacheDir.toString() + "/cover.jpg");
                    // Images wider than 600 pixels are scaled down; narrower ones are saved
                    // unchanged.
                    if (bitmap.getWidth() > 600) {
                        // Height keeps the aspect ratio with integer division: 1200x800 becomes
                        // 600x400, and 1000x333 becomes 600x199.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600, (bitmap.getHeight() * 600) / bitmap.getWidth(), true);
                        FlipboardUtil.saveBitmap(scaledBitmap, file);
                        scaledBitmap.recycle();
                    } else {
                        FlipboardUtil.saveBitmap(bitmap, file);
                    }
                    this.intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                }
            } catch (IOException e) {
                Log.mainLog.warn(e);
            } finally {
                // Placed in finally, so the chooser opens after success, after an IOException, or
                // when no attachment was added.
                this.activity.startActivity(Intent.createChooser(this.intent, FlipboardApplication.instance.getResources().getString(R.string.share_chooser_title)));
            }
        }
    }
}
