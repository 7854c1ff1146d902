package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.abtest.Experiments;
import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App helpers: opening links, item and magazine lookups, icons and their tints, view trees, files.
 */
public class FlipboardUtil {
    /** Name of the section layout used for profile pages. */
    static final String PROFILE_TEMPLATE = "Profile";
    /** Preference that turns off the check for a newer app version. */
    static final String PREF_DISABLE_UPGRADE_CHECK = "pref_key_disable_upgrade_check";

    // ---- links

    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * Opens the page in the app's web view; the section, when given, is where it was opened from.
     */
    public static void openUrl(Context context, String url, String sectionId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("detail_open_url", url);
        if (sectionId != null) {
            intent.putExtra("sid", sectionId);
        }
        start(context, intent);
    }

    /**
     * Opens a magazine (flipmag) page in the app; it is laid out for the screen, not as a wide
     * web page.
     */
    public static void openMagazineUrl(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("detail_open_url", url);
        intent.putExtra("use_wide_viewport", false);
        start(context, intent);
    }

    /**
     * Opens the page in a browser app, with a chooser when a title is given.
     */
    public static void openUrlInBrowser(Context context, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        if (chooserTitle != null) {
            intent = Intent.createChooser(intent, chooserTitle);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the link is already as short as a shortened link (the length the config gives
     * for one).
     */
    public static boolean isShortenedUrl(String url) {
        int shortLength = FlipboardManager.instance.getConfigSetting().ShortenedURLCharacterCount;
        return shortLength > 0 && url.length() <= shortLength;
    }

    /**
     * The URL with scheme and host in lower case, without fragment and trailing slash; the query
     * is kept only when asked for.
     */
    public static String normalizeUrl(String url, boolean keepQuery) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return url;
        }
        String path = uri.getEncodedPath();
        if (path != null && path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme().toLowerCase(Locale.US))
                .encodedAuthority(uri.getEncodedAuthority().toLowerCase(Locale.US))
                .encodedPath(path);
        if (keepQuery) {
            builder.encodedQuery(uri.getEncodedQuery());
        }
        return builder.build().toString();
    }

    // ---- text

    /** Shows the HTML text, with tappable links. */
    public static void setHtmlText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the text with its web addresses as tappable links. */
    public static void setTextWithLinks(TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Patterns.WEB_URL, null);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isRtl() {
        return FlipboardApplication.instance.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    // ---- icons

    public static int getShareIconResource(ConfigService service) {
        return R.drawable.item_action_share;
    }

    public static int getLikeIconResource(ConfigService service) {
        return R.drawable.item_action_like;
    }

    public static int getCommentIconResource(ConfigService service) {
        return Experiments.useStandardItemActions ? R.drawable.item_action_comment : R.drawable.item_action_comment_alt;
    }

    public static int getFlipIconResource() {
        return Experiments.useStandardItemActions ? R.drawable.item_action_flip : R.drawable.item_action_flip_alt;
    }

    /**
     * Tints an item action icon: red when selected (liked), light on inverted (dark) backgrounds,
     * the secondary text color otherwise.
     */
    public static void tintButton(ImageView button, boolean inverted, boolean selected) {
        int colorRes = selected ? R.color.liked_red : inverted ? R.color.text_inverted : R.color.secondary_text;
        button.setColorFilter(ColorFilterUtil.getColorFilter(button.getResources().getColor(colorRes)));
    }

    // ---- views

    /**
     * Sets a plain background of the color (none for 0), darkened while pressed when touch
     * feedback is asked for.
     */
    public static void applyBackground(View view, boolean touchFeedback, int color) {
        if (touchFeedback) {
            StateListDrawable background = new StateListDrawable();
            int pressed = AndroidUtil.blendColors(Color.argb(0x33, 0, 0, 0), color);
            background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressed));
            background.addState(new int[0], new ColorDrawable(color));
            view.setBackgroundDrawable(background);
        } else {
            view.setBackgroundDrawable(color != 0 ? new ColorDrawable(color) : null);
        }
    }

    /** Turns the drawing cache of the view and all views inside it on or off. */
    public static void setViewCacheEnabled(View view, final boolean enabled, final int backgroundColor) {
        forEachView(view, new Callback<View>() {
            @Override
            public void onResult(View v) {
                v.setDrawingCacheBackgroundColor(backgroundColor);
                v.setDrawingCacheEnabled(enabled);
            }
        });
    }

    /** Calls the callback with the view and every view inside it. */
    public static void forEachView(View view, Callback<View> callback) {
        forEachView(view, View.class, callback);
    }

    /** Calls the callback with the view and every view inside it that is of the type. */
    public static <T> void forEachView(View view, Class<T> type, Callback<T> callback) {
        if (type.isInstance(view)) {
            callback.onResult(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), type, callback);
            }
        }
    }

    // ---- items, sections, magazines

    /**
     * The magazine the item can be removed from: the section itself when it is a magazine, else
     * the first magazine the item links to; null when there is none.
     */
    public static String getMagazineTarget(Section section, FeedItem item) {
        if (section.isMagazine()) {
            return section.tocSection.remoteid;
        }
        if (item.sectionLinks != null) {
            for (FeedSectionLink link : item.sectionLinks) {
                if (link.isMagazine()) {
                    return link.remoteid;
                }
            }
        }
        return null;
    }

    /**
     * The suggested items the user does not follow yet.
     */
    public static List<FeedItem> filterItems(List<FeedItem> items) {
        User user = FlipboardManager.instance.user;
        List<FeedItem> result = new ArrayList<>(items.size());
        for (FeedItem item : items) {
            if (item.remoteid == null || user.findSection(item.remoteid) == null) {
                result.add(item);
            }
        }
        return result;
    }

    public static SectionPageTemplate getProfileTemplate() {
        return FlipboardApplication.instance.findTemplate(PROFILE_TEMPLATE);
    }

    public static void trackMagazineCreated(Magazine magazine, String navFrom) {
        UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
                .set(UsageEvent.CommonEventData.magazine_id, magazine.remoteid)
                .set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory)
                .set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    // ---- account and device

    /**
     * Local clean-up after signing out of a service: its metering state goes, and with
     * clearCookies also every web session (cookie) of the app's web views, as signing the whole
     * account out of this device (the one caller) asks.
     */
    public static void signOutOfService(String accountId, UserState userState, String service, boolean clearCookies) {
        MeteringHelper.clearPreferences(FlipboardApplication.instance, service);
        if (clearCookies) {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /** The e-mail address of the device's Google account, or null. */
    public static String getDeviceEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    public static boolean isLowMemoryDevice() {
        return !AndroidUtil.meetsDeviceRequirements(FlipboardApplication.instance);
    }

    public static boolean isUpgradeCheckDisabled() {
        return FlipboardManager.instance.sharedPreferences.getBoolean(PREF_DISABLE_UPGRADE_CHECK, false);
    }

    // ---- files

    /** The file system path of a file or media content URI, or null when it has none. */
    public static String getFilePath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Prepares an image for upload: the image (a file path or a file or content URI) is read
     * with a limit on its size in pixels. An image within the limit is used as it is; a larger
     * one is scaled down to the limit and saved as a JPEG in the cache folder. Returns the path
     * of the file to upload.
     *
     * @throws IOException when the image cannot be read or decoded
     */
    public static String readWithLimit(Context context, String name, int maxPixels) throws IOException {
        File source;
        if (name.startsWith("content:")) {
            source = File.createTempFile("upload", null, context.getCacheDir());
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(name));
            OutputStream out = new FileOutputStream(source);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } else {
            source = new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + name);
        }
        long pixels = (long) bounds.outWidth * bounds.outHeight;
        if (pixels <= maxPixels) {
            return source.getAbsolutePath();
        }

        // decode at the largest power-of-two reduction that stays above the limit, then scale
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (pixels / ((long) options.inSampleSize * options.inSampleSize * 4) >= maxPixels) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode image: " + name);
        }
        double scale = Math.sqrt((double) maxPixels / ((long) decoded.getWidth() * decoded.getHeight()));
        Bitmap scaled = decoded;
        if (scale < 1) {
            scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, (int) (decoded.getWidth() * scale)), Math.max(1, (int) (decoded.getHeight() * scale)), true);
            decoded.recycle();
        }
        File target = File.createTempFile("upload", ".jpg", context.getCacheDir());
        saveBitmap(scaled, target);
        scaled.recycle();
        return target.getAbsolutePath();
    }

    /** Saves the bitmap as a JPEG file; a failure is logged. */
    public static void saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.mainLog.warn(e);
        }
    }
}
