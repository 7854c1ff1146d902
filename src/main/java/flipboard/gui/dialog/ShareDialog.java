/*
 * Builds the share chooser, shown as an alert dialog over a list of share targets, and turns a
 * tapped target into a send intent. ShareDialogFragment creates the ShareDialog and fills in its
 * arguments, section and feed item, then installs a ShareTargetAdapter and a
 * ShareTargetClickListener on the static list view. On a tap, the listener derives a subject, body
 * and optional attachment from the argument bundle, logs a usage event when a feed item is known,
 * starts the chosen app and dismisses the dialog. Mail apps get an HTML body with a footer; other
 * apps get plain text.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ShareDialog {

    /**
     * Static, so each new ShareDialog replaces the list view that ShareDialogFragment later
     * reaches through the class rather than through an instance.
     */
    static ListView listView;
    final FlipboardActivity activity;
    final FLAlertDialog dialog;
    FeedItem feedItem;
    Section section;
    Bundle arguments;

    public ShareDialog(Context _context) {
        // The context must be a FlipboardActivity, since it is cast here. The inflated list
        // becomes the alert dialog's content view.
        activity = (FlipboardActivity) _context;

        listView = (ListView) View.inflate(_context, R.layout.share_dialog_list, null);
        dialog = new FLAlertDialog$Builder(_context)
                .setTitle(R.string.share).setView(listView).create();
    }

    /**
     * Orders share targets by their shown name, ignoring case.
     */
    static class LabelComparator implements Comparator<ResolveInfo> {
        final ShareDialog dialog;
        final PackageManager packageManager;

        LabelComparator(ShareDialog dialog, PackageManager packageManager) {
            this.dialog = dialog;
            this.packageManager = packageManager;
        }

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            // Labels are loaded from the package manager on every comparison.
            return String.CASE_INSENSITIVE_ORDER.compare(lhs.loadLabel(packageManager).toString(), rhs.loadLabel(packageManager).toString());
        }
    }

    /**
     * List adapter over the ResolveInfo share targets; each row shows the target's icon and label.
     */
    static class ShareTargetAdapter extends BaseAdapter {
        final ShareDialog dialog;
        final List items;

        ShareTargetAdapter(final ShareDialog shareDialog, List list) {
            dialog = shareDialog;
            items = list;
        }

        @Override
        public Object getItem(int i) {
            return getResolveInfo(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        private ResolveInfo getResolveInfo(int i) {
            return (ResolveInfo) items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ShareDialog$Holder holder;
            // A row is inflated and given a holder tag only when no recycled view is passed in. A
            // recycled row reuses the holder stored in its tag.
            if(convertView == null) {
                convertView = View.inflate(dialog.activity, R.layout.share_target_row, null);
                holder = new ShareDialog$Holder();
                holder.icon = (ImageView)convertView.findViewById(R.id.share_target_icon);
                holder.label = (FLLabelTextView)convertView.findViewById(R.id.share_target_label);
                convertView.setTag(holder);
            }

            holder = (ShareDialog$Holder)convertView.getTag();
            // Icon and label are loaded from the package manager each time a row is bound.
            holder.icon.setImageDrawable(this.getResolveInfo(i).loadIcon(dialog.activity.getPackageManager()));
            holder.label.setText(this.getResolveInfo(i).loadLabel(dialog.activity.getPackageManager()));
            return convertView;
        }
    }

    /**
     * Holds the same list as the adapter, so a clicked position indexes the same target the row
     * displayed.
     */
    static class ShareTargetClickListener implements AdapterView.OnItemClickListener {
        final ShareDialog dialog;
        final List resolveInfos;
        final UsageEvent.SocialActionNavFrom navFrom;

        ShareTargetClickListener(final ShareDialog shareDialog, List list, UsageEvent.SocialActionNavFrom socialActionNavFrom) {
            resolveInfos = list;
            navFrom = socialActionNavFrom;
            dialog = shareDialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.addFlags(524288);
            String title;
            boolean isSection;
            String subject;
            // The reference type picks the subject. Status items use the status format; posts,
            // videos, images, albums and audio use a typed prefix; sections use their own format;
            // any other type gets no subject. Without a type key, title and subject are null and
            // isSection is false.
            if(dialog.arguments.containsKey("flipboard.extra.reference.type")) {
                String type = dialog.arguments.getString("flipboard.extra.reference.type");
                isSection = type != null && type.equalsIgnoreCase("section");

                if(type != null && type.equalsIgnoreCase("status")) {
                    String subjectFormat = dialog.activity.getString(R.string.share_subject_status_format);
                    String author = dialog.arguments.getString("flipboard.extra.reference.author");
                    // The service name is capitalized before the check, but the comparison ignores
                    // case, so "twitter" still matches.
                    String service = JavaUtil.capitalize(dialog.arguments.getString("flipboard.extra.reference.service"));
                    if("twitter".equalsIgnoreCase(service)) {
                        subject = Format.format(subjectFormat, dialog.activity.getString(R.string.share_subject_tweet), author, service);
                    }
                    else {
                        subject = Format.format(subjectFormat, dialog.activity.getString(R.string.share_subject_status), author, service);
                    }
                    title = null;
                }
                else {
                    title = dialog.arguments.getString("flipboard.extra.reference.title");
                    if(title == null) {
                        // A missing title becomes empty, so a post with no title gets a subject of
                        // just the prefix, a colon and a space.
                        title = "";
                    }

                    if("post".equalsIgnoreCase(type)) {
                        subject = Format.format("%s: %s", dialog.activity.getString(R.string.share_subject_post), title);
                    }
                    else if("video".equalsIgnoreCase(type)) {
                        subject = Format.format("%s: %s", dialog.activity.getString(R.string.share_subject_video), title);
                    }
                    else if("image".equalsIgnoreCase(type)) {
                        subject = Format.format("%s: %s", dialog.activity.getString(R.string.share_subject_image), title);
                    }
                    else if("album".equalsIgnoreCase(type)) {
                        subject = Format.format("%s: %s", dialog.activity.getString(R.string.share_subject_album), title);
                    }
                    else if("audio".equalsIgnoreCase(type)) {
                        subject = Format.format("%s: %s", dialog.activity.getString(R.string.share_subject_audio), title);
                    }
                    else if(isSection) {
                        subject = Format.format(dialog.activity.getString(R.string.share_section_subject_format), title);
                    }
                    else {
                        subject = null;
                    }
                }
            }
            else {
                title = null;
                isSection = false;
                subject = null;
            }

            // With a null subject, the subject extra is left out of the intent entirely.
            if(subject != null) {
                intent.putExtra("android.intent.extra.SUBJECT", subject);
            }

            String activityName = ((ResolveInfo) resolveInfos.get(position)).activityInfo.name;
            String body;
            boolean isHtml;
            // Targets whose activity class name contains "mail", in any case, are treated as mail
            // clients and get an HTML body.
            if(activityName != null && activityName.toLowerCase(Locale.US).contains("mail")) {
                boolean attachedCover = false;
                FlippingBitmap screenshot = dialog.activity.getFlippingBitmap();
                // The current page screenshot is saved as cover.jpg and attached as the stream
                // extra, but only when a screenshot exists and an external cache directory is
                // available.
                if(screenshot != null) {
                    File cacheDir = dialog.activity.getExternalCacheDir();
                    if(cacheDir != null) {
                        File coverFile = new File(cacheDir + "/cover.jpg");
                        // Wider screenshots are scaled down to 600 pixels wide with the aspect
                        // ratio kept; for example, a 1200-wide shot gets scale 0.5 on both axes.
                        if(screenshot.width > 600) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(600.0F / screenshot.width, 600.0F / screenshot.width);
                            Bitmap scaled = screenshot.getBitmap(matrix);
                            FlipboardUtil.saveBitmap(scaled, coverFile);
                            scaled.recycle();
                        }
                        else {
                            FlipboardUtil.saveBitmap(screenshot.getBitmap(null), coverFile);
                        }

                        // The scaled copy is recycled right after saving. The screenshot itself is
                        // handed back to ViewScreenshotCreator once the file is written.
                        ViewScreenshotCreator.getInstance().recycle(screenshot);
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(coverFile));
                        attachedCover = true;
                    }
                }

                // The excerpt becomes the body only when no cover was attached. With a cover, or
                // without an excerpt key, the body starts empty and the link step below fills it.
                // A null excerpt leaves body null, which that step also treats as empty.
                if(!attachedCover && dialog.arguments.containsKey("flipboard.extra.reference.excerpt")) {
                    body = dialog.arguments.getString("flipboard.extra.reference.excerpt");
                    if(body != null) {
                        intent.setType("text/html");
                        // Soft hyphens are stripped first. Then bodies over 300 characters are cut
                        // to 297 plus "...", so a 450-character excerpt becomes exactly 300.
                        body = body.replaceAll("\u00ad", "");
                        if(body.length() > 300) {
                            body = Format.format("%s...", body.substring(0, 297));
                        }
                    }
                }
                else {
                    body = "";
                }
                isHtml = true;
            }
            else {
                // Non-mail targets start from the title as the body, which may be null.
                body = dialog.arguments.getString("flipboard.extra.reference.title");
                intent.setType("text/plain");
                isHtml = false;
            }

            // The link fills an empty or null body, or is appended after a blank line when the
            // body contains no link yet. A body that already holds a link is left unchanged, and
            // without a link key the body is not touched.
            if(dialog.arguments.containsKey("flipboard.extra.reference.link")) {
                String link = dialog.arguments.getString("flipboard.extra.reference.link");
                if(TextUtils.isEmpty(body)) {
                    if(isHtml) {
                        if(isSection) {
                            // For sections, the localized format takes the title and then the link
                            // twice. Other items become a bare anchor whose text is the link
                            // itself.
                            body = Format.format(dialog.activity.getString(R.string.share_section_body_html_format), title, link, link);
                        }
                        else {
                            body = Format.format("<a href=%s>%s</a>", link, link);
                        }
                    }
                    else {
                        body = link;
                    }
                }
                else if(AndroidUtil.findLinks(body, 0).isEmpty()) {
                    if(isHtml) {
                        if(isSection) {
                            body = Format.format("%s<br/><br/>%s", Format.format(dialog.activity.getString(R.string.share_section_body_html_format), title, link, link), body);
                        }
                        else {
                            body = Format.format("%s<br/><br/><a href=%s>%s</a>", body, link, link);
                        }
                    }
                    else {
                        body = Format.format("%s\n\n%s", body, link);
                    }
                }
            }

            if(isHtml) {
                String footerFormat = dialog.activity.getString(R.string.share_email_footer_format);
                // HTML bodies get the download footer after two line breaks. The combined markup
                // is converted to styled text before it goes into the extra.
                intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(Format.format("%s<br/><br/>%s", body, Format.format(footerFormat, new Object[]{FlipboardManager.instance.getDownloadUrl()}))));
            }
            else {
                intent.putExtra("android.intent.extra.TEXT", body);
            }

            // Naming the exact package and activity sends the intent straight to the chosen app
            // without another chooser.
            intent.setClassName(((ResolveInfo) resolveInfos.get(position)).activityInfo.packageName, ((ResolveInfo) resolveInfos.get(position)).activityInfo.name);
            if(dialog.feedItem != null) {
                // The event is filed under section or item according to the feed item and records
                // the target package. It is sent only when a feed item was resolved.
                UsageEvent event = UsageHelper.createItemEvent((dialog.feedItem.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item), UsageEvent.EventAction.share, dialog.section, dialog.feedItem, ((ResolveInfo) resolveInfos.get(position)).activityInfo.packageName);
                event.set(UsageEvent.CommonEventData.nav_from, navFrom);
                event.submit();
            }

            // The target activity is launched first, then the share dialog is dismissed.
            dialog.activity.startActivity(intent);
            dialog.dialog.dismiss();
        }
    }
}
