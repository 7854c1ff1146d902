package flipboard.flipchat;

import flipboard.app.R;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import flipboard.util.ObserverAdapter;

class NotificationPresenterService$1 extends ObserverAdapter
{
  final NotificationPresenterService service;
  final Context context;
  final String message;
  NotificationPresenterService$1(final NotificationPresenterService service, final Context context, final String message)
  {
    super();
    this.service = service;
    this.context = context;
    this.message = message;
  }
  /**
   * Expects a Pair of conversation and avatar bitmap, and assumes the conversation has exactly one
   * other participant whose name fills both strings.
   */
  @Override
  public final void onNext(Object object)
  {
    object = (Pair)object;
    FLConversation conversation = (FLConversation)((Pair) object).first;
    Bitmap bitmap = (Bitmap)((Pair) object).second;
    object = conversation.getOnlyOtherParticipant().name;
    // Auto-cancel removes the notification on tap; the light blinks 100 ms on and 1900 ms off, and
    // tapping opens the conversation screen.
    object = (new NotificationCompat.Builder(context)).setLargeIcon(bitmap).setSmallIcon(R.drawable.ic_status_bar).setContentTitle(context.getResources().getString(2131362732, object)).setContentText(context.getResources().getString(2131362634, object, message)).setAutoCancel(true).setLights(context.getResources().getColor(2131820564), 100, 1900).setPriority(0).setDefaults(3).setContentIntent(PendingIntent.getActivity(context, 0, ConversationActivity.createIntent(context, conversation), 0x10000000));
    ((NotificationManager)context.getSystemService("notification")).notify(1, ((NotificationCompat.Builder) (object)).build());
  }
  /**
   * Stopping on both completion and error keeps the service from lingering after one notification.
   */
  @Override
  public final void onCompleted()
  {
    service.stopSelf();
  }
  @Override
  public final void onError(Throwable throwable)
  {
    service.stopSelf();
  }
}
