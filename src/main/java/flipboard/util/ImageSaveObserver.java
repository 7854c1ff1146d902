/*
 * Finishes an image save when its download changes status. On Ready it detaches itself, copies the
 * cached file into the public Downloads directory, registers the copy with the media store, and
 * posts a notification with a square thumbnail plus open and share actions. It then posts
 * SaveImageErrorRunnable to the main thread to dismiss the dialog and show the success toast. An
 * IOException shows the failure toast instead. A failed, missing or timed-out download posts
 * SaveFailedRunnable, which offers a retry. retryPriority is shared with SaveFailedDialogListener.
 */
package flipboard.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.Download$Data;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class ImageSaveObserver extends Download$Observer {
    final FeedItem item;
    final FlipboardActivity activity;
    final FlipboardManager flipboard;
    /**
     * Starts at the same 500 passed to the superclass; SaveFailedDialogListener pre-increments it
     * on each retry, so the first retry uses 501 and the second 502.
     */
    int retryPriority = 500;

    ImageSaveObserver(FeedItem item, FlipboardActivity activity, FlipboardManager flipboard) {
        super(500);
        this.item = item;
        this.activity = activity;
        this.flipboard = flipboard;
    }

    @Override
    public final void update(Download instance, Download$Status status, Download$Data data) {
        Download d = instance;
        Download$Status s = status;
        Download$Data ready = data;

        // Any status other than Ready or the three failure statuses is ignored, leaving the
        // observer attached.
        if (s == Download$Status.Ready) {
            // Detaching first means a later notification from the same download cannot run the
            // save a second time.
            d.removeObserver(this);
            FileChannel src = null;
            FileChannel dst = null;
            try {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                //Make sure directory exists or create
                if (downloadDir.exists() || downloadDir.mkdirs()) {
                    // Use the same filename as the source if possible.
                    String sourceFilename = ready.getFile().getName();
                    // The extension comes from the response content type, so a cached file named
                    // abc with "image/png" is saved as abc.png; non-image types keep the bare
                    // cached name.
                    String contentType = ready.getContentType();
                    String fileExtension;
                    if (contentType != null && contentType.contains("image/")) {
                        fileExtension = ImageSave.getFileExtension(contentType);
                    } else {
                        fileExtension = null;
                    }

                    if (fileExtension != null) {
                        sourceFilename += fileExtension;
                    }

                    File targetFile = new File(downloadDir, sourceFilename);
                    // If the name already exists, createNewFile leaves the file in place, and the
                    // FileOutputStream below truncates it, so the new image overwrites the old
                    // one.
                    targetFile.createNewFile();
                    src = new FileInputStream(ready.getFile()).getChannel();
                    dst = new FileOutputStream(targetFile).getChannel();
                    // Copies src.size() bytes from the cache into the target, starting at position
                    // 0.
                    dst.transferFrom(src, 0, src.size());

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.TITLE, ItemDisplayUtil.getTitleText(item));
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, ItemDisplayUtil.getTitleText(item));
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, item.description);
                    // The MIME type is read from the cached file itself rather than from the
                    // content type header.
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, HttpUtil.getMimeType(ready.getFile()));
                    File containingDir = targetFile.getParentFile();
                    // The bucket is keyed by the hash of the folder's lowercased absolute path and
                    // labelled with the lowercased folder name.
                    String url = containingDir.getAbsolutePath().toLowerCase();
                    String name = containingDir.getName().toLowerCase();
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, url.hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
                    values.put(MediaStore.Images.ImageColumns.SIZE, targetFile.length());
                    // The file's path (DATA) is not given: the media store refuses writes to that
                    // column since Android 10.
                    FlipboardApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Uri uri = Uri.fromFile(targetFile);

                    // Intent that opens the saved image.
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setDataAndType(uri, "image/*");
                    // Both pending intents use request code 0, but their actions differ (VIEW
                    // versus SEND), so the system treats them as separate intents.
                    PendingIntent openPendingIntent = PendingIntent.getActivity(activity, 0, openIntent, 0);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    PendingIntent sharePendingIntent = PendingIntent.getActivity(activity, 0, shareIntent, 0);

                    // load thumbnail
                    Bitmap image = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                    Bitmap thumb;
                    // An undecodable file ends in the IOException handler, so the failure toast is
                    // shown even though the copy was already written.
                    if(image == null) {
                        throw new IOException("Image could not be decoded");
                    } else {
                        // Crop to a centered square, scaled down to at most 512px.
                        int wd = image.getWidth(), ht = image.getHeight(), px = 0, py = 0;
                        if(wd > ht) {
                            px = (wd - ht) / 2;
                            wd = ht;
                        } else {
                            py = (ht - wd) / 2;
                            ht = wd;
                        }

                        Matrix scale = null;
                        if(wd > 512f) {
                            float r = 512f / wd;
                            scale = new Matrix();
                            scale.setScale(r, r);
                        }

                        thumb = Bitmap.createBitmap(image, px, py, wd, ht, scale, true);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity).setContentIntent(openPendingIntent).setAutoCancel(true).setContentTitle(activity.getString(R.string.save_image_notification_title)).addAction(R.drawable.ic_share_dark, activity.getString(R.string.share), sharePendingIntent).setSmallIcon(R.drawable.ic_flipboard).setColor(activity.getResources().getColor(R.color.primary));
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    // The square thumbnail is the large icon in the expanded view, while the
                    // uncropped image is the big picture.
                    bigPictureStyle.bigLargeIcon(thumb);
                    bigPictureStyle.bigPicture(image);
                    builder.setStyle(bigPictureStyle);
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id makes each new save replace the previous save notification
                    // instead of adding another.
                    notificationManager.notify(522592, builder.build());
                }
                // Reached whenever no IOException was thrown, including when the directory check
                // failed.
                flipboard.postOnMainThread(new SaveImageErrorRunnable(this));
            } catch (IOException ioException) {
                Log.mainLog.warn(ioException);
                activity.getToast().show(R.drawable.action_bar_button_toast_error, activity.getString(R.string.save_to_downloads_failed_title));
            } finally {
                // Exceptions from closing are only logged, so they never change the outcome
                // already reported above.
                try {
                    src.close();
                    dst.close();
                } catch (Exception ex) {
                    Log.mainLog.warn(ex);
                }
            }

        } else if (s == Download$Status.Failed || s == Download$Status.NotFound || s == Download$Status.Timeout) {
            // The observer is passed twice: once as the owner of the retry state, and once as the
            // observer to reattach or detach.
            flipboard.postOnMainThread(new SaveFailedRunnable(this, this));
        }
    }
}
