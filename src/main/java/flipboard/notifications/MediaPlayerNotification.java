/*
 * Builds the media-playback notification for one song. It loads the artwork, falling back to
 * bundled default art, and scales it to two square sizes. It then fills a collapsed and an
 * expanded custom layout with the song's title, artist and transport buttons. Each button sends a
 * PendingIntent to MediaPlayerService with its own audio_action extra, while tapping the
 * notification itself opens AudioPlayerActivity. The playing flag decides whether the shared
 * play/pause button pauses or plays, and showTicker decides whether a ticker is set.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import flipboard.activities.AudioPlayerActivity;
import flipboard.app.R;
import flipboard.io.BitmapManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.service.audio.Song;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;

public class MediaPlayerNotification extends FLNotification {

    /**
     * Song, ticker flag and playing state are fixed at construction and read on every call to
     * createNotificationContent.
     */
    private Song song;
    private boolean showTicker;
    private boolean playing;

    /**
     * These hold the 70dp and 125dp renderings of the artwork from the latest
     * createNotificationContent call, and stay null until it runs.
     */
    public Bitmap smallArt;
    public Bitmap largeArt;

    public MediaPlayerNotification(boolean showTicker, Song song, boolean playing) {
        super(3);

        this.showTicker = showTicker;
        this.song = song;
        this.playing = playing;
    }

    @Override
    protected final Notification createNotificationContent(Context context) {
        String songTitle;

        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra("extra_notification_id", notificationId);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this activity intent, so the
        // activity gets the notification id extra from the latest build.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

        // title
        if (song.artist != null) {
            // With an artist, artist "A" and title "B" give "A - B"; this line feeds both the
            // ticker and the expanded text.
            songTitle = song.artist + " - " + song.title;
        } else {
            songTitle = song.title;
        }

        NotificationThumb artwork = new NotificationThumb(song.imageUrl);
        int smallSize = AndroidUtil.dpToPx(70.0F, context);
        int bigSize = AndroidUtil.dpToPx(125.0F, context);

        // A false wait and a null handle both fall back to the bundled default art, so both scaled
        // bitmaps are set in every branch before the views use them.
        if (artwork.waitForThumb(3000L)) {
            BitmapManager.Handle h = artwork.loadHandle();

            Bitmap result;
            if (h != null) {
                result = h.getBitmap();
            } else {
                result = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_player_default_art);
            }
            // createScaledBitmap forces the exact square size, so non-square art is stretched, and
            // filtering is off.
            smallArt = Bitmap.createScaledBitmap(result, smallSize, smallSize, false);
            largeArt = Bitmap.createScaledBitmap(result, bigSize, bigSize, false);
        } else {
            Bitmap result = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_player_default_art);
            smallArt = Bitmap.createScaledBitmap(result, smallSize, smallSize, false);
            largeArt = Bitmap.createScaledBitmap(result, bigSize, bigSize, false);
        }

        nb.setContentIntent(pi);
        nb.setSmallIcon(R.drawable.notification_small_icon);
        nb.setColor(context.getResources().getColor(R.color.theme_accent));
        nb.setWhen(System.currentTimeMillis());

        if (showTicker) {
            nb.setTicker(songTitle);
        }

        // expanded text: the song title, followed by the song description if there is one
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(nb);

        String bigText = null;

        // A non-empty description is appended after a blank line, for example "A - B\n\nabout it";
        // a null or empty description leaves the title line alone.
        if (song.description != null && song.description.length() > 0) {
            bigText = Format.format("%s\n\n%s", songTitle, song.description);
        } else {
            bigText = songTitle;
        }
        bigTextStyle.bigText(bigText);

        // buttons
        Intent actionIntent = new Intent(context, MediaPlayerService.class);
        // All six intents target the same service and differ only in extras, which PendingIntent
        // matching ignores, so each needs its own request code to stay a separate PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when one is reused.
        actionIntent.putExtra("audio_action", 1001);
        PendingIntent pause = PendingIntent.getService(context, 62234, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        actionIntent = new Intent(context, MediaPlayerService.class);
        actionIntent.putExtra("audio_action", 1004);
        PendingIntent play = PendingIntent.getService(context, 62237, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        actionIntent = new Intent(context, MediaPlayerService.class);
        actionIntent.putExtra("audio_action", 1002);
        PendingIntent next = PendingIntent.getService(context, 62235, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        actionIntent = new Intent(context, MediaPlayerService.class);
        actionIntent.putExtra("audio_action", 1003);
        PendingIntent prev = PendingIntent.getService(context, 62236, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        actionIntent = new Intent(context, MediaPlayerService.class);
        actionIntent.putExtra("audio_action", 1005);
        PendingIntent show = PendingIntent.getService(context, 62238, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        actionIntent = new Intent(context, MediaPlayerService.class);
        actionIntent.putExtra("audio_action", 1006);
        PendingIntent dismiss = PendingIntent.getService(context, 62239, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews shortNotificationView = new RemoteViews(context.getPackageName(), R.layout.media_player_notification_small);
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.media_player_notification);
        shortNotificationView.setImageViewBitmap(R.id.art, smallArt);
        notificationView.setImageViewBitmap(R.id.art, largeArt);

        if (Build.VERSION.SDK_INT < 21) {
            notificationView.setInt(R.id.remove_button, "setColorFilter", -1);
        }

        RemoteViews[] dualViews = new RemoteViews[] {shortNotificationView, notificationView};
        // Both layouts get identical text and button bindings, so the collapsed and expanded views
        // act alike; a null title or artist becomes an empty string.
        for (RemoteViews view : dualViews) {

            view.setTextViewText(R.id.title, song.title != null ? song.title : "");
            view.setTextViewText(R.id.description, song.artist != null ? song.artist : "");
            view.setOnClickPendingIntent(R.id.media_notification_content, show);
            view.setOnClickPendingIntent(R.id.remove_button, dismiss);
            view.setOnClickPendingIntent(R.id.next_button, next);
            // While playing, the button shows the pause image and sends the pause action;
            // otherwise it shows play and sends play.
            view.setOnClickPendingIntent(R.id.play_pause_button, playing ? pause : play);
            view.setImageViewResource(R.id.play_pause_button, playing ? R.drawable.notification_pause_button : R.drawable.notification_play_button);
            view.setOnClickPendingIntent(R.id.prev_button, prev);
            // RemoteViews.setContentDescription exists from API 15, so older releases set the
            // description through setCharSequence.
            if (Build.VERSION.SDK_INT > 14) {
                view.setContentDescription(R.id.play_pause_button, context.getString(playing ? R.string.pause_description : R.string.play_description) );
            } else {
                view.setCharSequence(R.id.play_pause_button, "setContentDescription", context.getString(playing ? R.string.pause_description : R.string.play_description) );
            }
        }

        // The small layout is the collapsed content; the large one is attached as bigContentView
        // only from API 16, where expanded notifications exist.
        nb.setContent(shortNotificationView);
        Notification notification = nb.build();
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = notificationView;
        }

        return notification;
    }
}
