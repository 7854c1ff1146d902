/*
 * Starts saving a feed item's image: it records a save usage event, requests the item's largest
 * image from the download manager, and hands the result to an ImageSaveObserver that does the
 * actual copy. If the download is not ready yet, a progress dialog is shown first, and closing
 * that dialog detaches the observer. The observer is attached last, after the dialog has been set
 * up.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

public class ImageSave {
    public static Log log = Log.getLogger("imageSave");


    /**
     * Returns the file extension for a MIME content type.
     */
    public static String getFileExtension(String contentType) {
        // Only the text after the last slash is kept, then trimmed, so "image/jpeg " gives
        // ".jpeg"; a type with no slash gives null.
        int slashIndex = contentType.lastIndexOf('/');
        if (slashIndex >= 0) {
            return "." + contentType.substring(slashIndex + 1, contentType.length()).trim();
        }

        return null;
    }


    /**
     * An item that cannot supply an image only produces a performance event; no usage event is
     * sent and no download is started.
     */
    public static void saveImage(FlipboardActivity activity, FeedItem item, final Section section) {
        if (!item.canSaveImage()) {
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "try_save_invalid_image");
        } else {
            UsageEvent save = UsageEvent.create(UsageEvent.EventAction.save_image, UsageEvent.EventCategory.general);
            if (section != null) {
                save.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            }
            if (item != null) {
                save.set(UsageEvent.CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                    .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle());
            }
            save.submit();

            FlipboardManager flipboard = FlipboardManager.instance;

            // The largest available URL is used, so the full-size version is what gets saved.
            String largestImageSize = item.getLargestUrl();
            assert largestImageSize != null;
            Download download = DownloadManager.instance.getDownload(largestImageSize, true, false);
            final ImageSaveObserver saveObserver = new ImageSaveObserver(item, activity, flipboard);

            // The progress dialog is only needed while the file is still being fetched; an already
            // ready download skips it.
            if (!download.isReady()) {
                showSavingDialog(activity, download, saveObserver);
            }

            download.addObserver(saveObserver);
        }
    }

    /**
     * The dialog is fully configured, but it is shown only while the activity is resumed. Its tag
     * "saving_image" is how SaveFailedRunnable and SaveImageErrorRunnable find it later to dismiss
     * it.
     */
    static void showSavingDialog(FlipboardActivity activity, Download download, Download$Observer saveObserver) {
        FLProgressDialogFragment dialog = new FLProgressDialogFragment();
        dialog.setMessage(R.string.saving_image_title);
        dialog.showCloseButton = true;
        dialog.canceledOnTouchOutside = false;
        // The listener holds both the download and the observer, so a negative click can detach
        // exactly this save.
        dialog.listener = new SavingDialogListener(download, saveObserver);
        if (activity.resumed) {
            dialog.show(activity.getSupportFragmentManager(), "saving_image");
        }
    }

}
