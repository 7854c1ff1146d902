/*
 * Receives Google Cloud Messaging callbacks. A new registration id goes to the push manager and to
 * Helpshift. Each incoming message goes to Helpshift first; otherwise it becomes a
 * NotificationMessage built from the intent's string extras and shown through
 * NotificationIntentHelper. Errors are logged.
 */
package flipboard.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.NotificationMessage;
import flipboard.notifications.NotificationIntentHelper;
import flipboard.service.FlipboardManager;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

public class FlipboardGCMIntentService
  extends GCMBaseIntentService
{
  public static Log log = Log.getLogger("gcm");
  
  public FlipboardGCMIntentService()
  {
    // The sender id is read from config, so FlipboardManager.instance and its config must be ready
    // before this service is created.
    super(FlipboardManager.instance.getConfigSetting().GoogleNotificationSenderID);
  }
  
  @Override
  protected final void onRegistered(String registrationId)
  {
    // A null or empty id is ignored, so neither the server nor Helpshift hears of it.
    if ((registrationId == null) || (registrationId.length() <= 0)) {
      return;
    }
    GCMPushServiceManager manager = GCMPushServiceManager.getInstance();
    // getInstance returns null when the app's push manager is not the GCM one; Helpshift is still
    // registered then.
    if (manager != null) {
      manager.registerWithServer(registrationId, FlipboardManager.instance.user);
    }
    HelpshiftHelper.registerDevice(this);
  }
  
  @Override
  protected final void onUnregistered(String registrationId)
  {
  }
  
  @Override
  protected final void onMessage(Context context, Intent intent)
  {
    // A message that Helpshift handles produces no app notification.
    if (HelpshiftHelper.handleNotification(this, intent)) {
      return;
    }
    NotificationMessage message = buildMessage(intent);
    NotificationIntentHelper.displayMessage(context, message);
  }
  
  @Override
  public final void onError(String errorId)
  {
    log.warn("Received error: " + errorId, new Object[0]);
  }
  
  @Override
  protected final boolean onRecoverableError(Context context, String errorId)
  {
    log.warn("Received recoverable error: " + errorId, new Object[0]);
    return super.onRecoverableError(context, errorId);
  }
  
  private static NotificationMessage buildMessage(Intent intent)
  {
    NotificationMessage message = new NotificationMessage();
    message.uid = intent.getStringExtra("uid");
    message.alert = intent.getStringExtra("alert");
    message.actionURL = intent.getStringExtra("actionURL");
    message.ignoreUid = intent.getStringExtra("ignoreUid");
    message.smallImage = intent.getStringExtra("smallImage");
    message.largeImage = intent.getStringExtra("largeImage");
    long value;
    try
    {
      // A missing extra makes parseLong(null) throw as well, so an absent or non-numeric dateSent
      // such as "abc" becomes 0 with a warning; expireAt below works the same way.
      value = Long.parseLong(intent.getStringExtra("dateSent"));
    }
    catch (NumberFormatException e)
    {
      Log.mainLog.warn(e);
      value = 0L;
    }
    message.dateSent = value;
    message.usage_event_type = intent.getStringExtra("usage_event_type");
    message.flab_cell_id = intent.getStringExtra("flab_cell_id");
    message.flab_experiment_id = intent.getStringExtra("flab_experiment_id");
    message.pinnedItemId = intent.getStringExtra("pinnedItemId");
    try
    {
      value = Long.parseLong(intent.getStringExtra("expireAt"));
    }
    catch (NumberFormatException e)
    {
      Log.mainLog.warn(e);
      value = 0L;
    }
    message.expireAt = value;
    String str = intent.getStringExtra("group");
    if (str != null)
    {
      // If the JSON yields null, message.group keeps its default.
      NotificationMessage.Group group = JsonSerializationWrapper.fromJson(str, NotificationMessage.Group.class);
      if (group != null) {
        message.group = group;
      }
    }
    return message;
  }
}
