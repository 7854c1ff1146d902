package flipboard.flipchat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import rx.Observable;
import rx.functions.Func1;

/**
 * Started once per incoming chat message; it shows one notification for the conversation and then
 * stops itself when the chain completes or fails.
 */
public class NotificationPresenterService extends Service {

    /**
     * Turns an avatar URL into a one-shot bitmap stream, shared by every conversation lookup this
     * service starts.
     */
    Func1<? super String, ? extends Observable<Bitmap>> avatarLoader = new NotificationPresenterService$3(this);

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

    /**
     * The intent must carry "message" and "conversation_id"; a missing intent would throw here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent.getStringExtra("message");
        Flipchat.getConversation(intent.getStringExtra("conversation_id"))
                .flatMap(new NotificationPresenterService$2(this))
                .subscribe(new NotificationPresenterService$1(this, this, text));

        // A killed service is not restarted, so a pending notification can be dropped.
        return START_NOT_STICKY;
    }
}
