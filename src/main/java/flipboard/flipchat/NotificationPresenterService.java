/*
 * Shows a status-bar notification for an incoming chat message. onStartCommand looks up the
 * conversation named in the start intent, and ZipAvatarFunc pairs it with the other participant's
 * avatar. AvatarLoaderFunc, AvatarDownloadOnSubscribe and AvatarDownloadObserver turn the avatar
 * URL into a one-bitmap stream. ShowNotificationObserver posts the notice from that pair and stops
 * the service when the stream ends or fails.
 */
package flipboard.flipchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import flipboard.app.R;
import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.toolbox.rx.PairZipper;
import flipboard.util.ObserverAdapter;

public class NotificationPresenterService extends Service {

    /**
     * Used by every ZipAvatarFunc of this service to map an avatar URL to a stream of one bitmap,
     * or of a single null when the URL is null.
     */
    Func1<? super String, ? extends Observable<Bitmap>> avatarLoader = new AvatarLoaderFunc(this);

    /**
     * These extra keys must match the ones read back in onStartCommand, so start the service only
     * with this intent.
     */
    public static Intent createIntent(Context context, String text, String conversationId) {
        Intent intent = new Intent(context, NotificationPresenterService.class);
        intent.putExtra("message", text);
        intent.putExtra("conversation_id", conversationId);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent.getStringExtra("message");
        Flipchat.getConversation(intent.getStringExtra("conversation_id"))
                .flatMap(new ZipAvatarFunc(this))
                .subscribe(new ShowNotificationObserver(this, this, text));

        // If the process is killed mid-download, the service is not recreated to redeliver this
        // intent, so that notification is lost.
        return START_NOT_STICKY;
    }

    static class ShowNotificationObserver extends ObserverAdapter
    {
      final NotificationPresenterService service;
      final Context context;
      final String message;
      ShowNotificationObserver(final NotificationPresenterService service, final Context context, final String message)
      {
        super();
        this.service = service;
        this.context = context;
        this.message = message;
      }
      @Override
      public final void onNext(Object object)
      {
        object = (Pair)object;
        FLConversation conversation = (FLConversation)((Pair) object).first;
        Bitmap bitmap = (Bitmap)((Pair) object).second;
        // The other participant's name goes into both the title and, with the message text, the
        // body.
        object = conversation.getOnlyOtherParticipant().name;
        // LED flashes 100 ms on and 1900 ms off in the text_light color, with default sound and
        // vibration (flags 1 and 2) and default priority; a tap opens ConversationActivity for
        // this conversation and dismisses the notice.
        object = (new NotificationCompat.Builder(context)).setLargeIcon(bitmap).setSmallIcon(R.drawable.ic_status_bar).setContentTitle(context.getResources().getString(R.string.chat_notification_title_format, object)).setContentText(context.getResources().getString(R.string.chat_notification_text_format, object, message)).setAutoCancel(true).setLights(context.getResources().getColor(R.color.text_light), 100, 1900).setPriority(0).setDefaults(3).setContentIntent(PendingIntent.getActivity(context, 0, ConversationActivity.createIntent(context, conversation), 0x10000000));
        ((NotificationManager)context.getSystemService("notification")).notify(1, ((NotificationCompat.Builder) (object)).build());
      }
      @Override
      public final void onCompleted()
      {
        service.stopSelf();
      }
      @Override
      public final void onError(Throwable throwable)
      {
        // Either terminal event ends the service, so a failed lookup or avatar download before
        // onNext shows no notification.
        service.stopSelf();
      }
    }

    static class ZipAvatarFunc
      implements Func1
    {
      final NotificationPresenterService service;
      ZipAvatarFunc(NotificationPresenterService service)
      {
        this.service = service;
      }
      @Override
      public Object call(Object obj)
      {
        FLConversation conversation = (FLConversation)obj;
        // zip waits for the avatar stream, so the notice is built only after the bitmap, or null,
        // arrives; a download error reaches the observer as onError.
        return Observable.zip(Observable.just(conversation), Observable.just(conversation.getOnlyOtherParticipant().avatar).flatMap(service.avatarLoader), new PairZipper());
      }
    }

    static class AvatarLoaderFunc
      implements Func1
    {
      final NotificationPresenterService service;
      AvatarLoaderFunc(NotificationPresenterService service)
      {
        this.service = service;
      }
      @Override
      public Object call(Object obj)
      {
        // a sender with no avatar is shown without a picture
        return obj == null ? Observable.just(null) : Observable.create(new AvatarDownloadOnSubscribe(this, (String)obj));
      }
    }

    static class AvatarDownloadOnSubscribe
      implements Observable.OnSubscribe
    {
      final String url;
      final AvatarLoaderFunc outer;
      AvatarDownloadOnSubscribe(AvatarLoaderFunc outer, String s)
      {
        this.outer = outer;
        url = s;
      }
      @Override
      public void call(Object object)
      {
        Subscriber subscriber = (Subscriber)object;
        subscriber.onStart();
        // Each subscription attaches its own observer to the download for this URL; that observer
        // detaches itself and releases the download on a final state.
        Download download = DownloadManager.instance.getDownload(url, false, false);
        download.addObserver(new AvatarDownloadObserver(this, download, subscriber));
      }
    }

    static class AvatarDownloadObserver extends Download$Observer
    {
      final Download download;
      final Subscriber subscriber;
      final AvatarDownloadOnSubscribe outer;
      AvatarDownloadObserver(AvatarDownloadOnSubscribe outer, Download download, Subscriber subscriber)
      {
        // the notice waits for the picture: it is fetched off wifi too, as one the user asked for
        super(100);
        this.outer = outer;
        this.download = download;
        this.subscriber = subscriber;
      }
      @Override
      public final void update(Download source, Download$Status state, Download$Data data)
      {
        // Only Ready and the three failure states end the wait; any other status keeps the
        // observer attached for later updates.
        switch (state)
        {
          case Ready:
          {
            Bitmap bitmap = BitmapManager.instance.load(download, false).getBitmap();
            // Emits one bitmap without calling onCompleted, then detaches and releases the
            // download.
            subscriber.onNext(bitmap);
            download.removeObserver(this);
            download.release();
            break;
          }
          case Timeout:
          case Failed:
          case NotFound:
            subscriber.onError(new RuntimeException("Failed to download bitmap"));
            download.removeObserver(this);
            download.release();
            break;
          default:
            break;
        }
      }
    }
}
