/*
 * Keeps this device's Google Cloud Messaging registration in step with whether push is allowed for
 * the user. When an id is known, register sends it to the server. Otherwise it starts registration
 * with GCM, whose id arrives through FlipboardGCMIntentService.onRegistered and getInstance and
 * comes back into registerWithServer. When push is not allowed, register removes the registration.
 * GCMRegistrar's registered-on-server flag is the shared state: a successful server registration
 * sets it, unregisterFromServer clears it, and isAvailable reports it.
 */
package flipboard.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import flipboard.model.ConfigSetting;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Log;

public class GCMPushServiceManager
  extends PushServiceManager
{
  /**
   * GCM id cache, filled lazily by getRegistrationId.
   */
  private String registrationId = null;
  
  public GCMPushServiceManager(Context context)
  {
    super(context);
  }
  
  @Override
  public final void register(User user)
  {
    String regId = getRegistrationId();
    if (isPushAllowed(user))
    {
      if (!TextUtils.isEmpty(regId))
      {
        registerWithServer(regId, user);
      }
      else
      {
        ConfigSetting setting = FlipboardManager.instance.getConfigSetting();
        if (isPushAllowed(user))
        {
          // Each failed check is logged and ends the attempt without registering.
          try
          {
            GCMRegistrar.checkDevice(context);
          }
          catch (UnsupportedOperationException e)
          {
            Log.mainLog.warn(e);
            return;
          }
          try
          {
            GCMRegistrar.checkManifest(context);
          }
          catch (IllegalStateException e)
          {
            Log.mainLog.warn(e);
            return;
          }
          // Without the receive permission, only a warning is logged and nothing is registered.
          if (!AndroidUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE"))
          {
            Log.mainLog.warn("GCM not supported. Device does not have GCM receive permission", new Object[0]);
          }
          else if (TextUtils.isEmpty(regId))
          {
            // Asynchronous: the id is not returned here but delivered later to the intent
            // service's onRegistered.
            GCMRegistrar.register(context, new String[] { setting.GoogleNotificationSenderID });
          }
          else
          {
            if (!GCMRegistrar.isRegisteredOnServer(context))
            {
              registerWithServer(regId, user);
            }
          }
        }
      }
    }
    else if (!FlipboardManager.instance.keepPushRegistration && !TextUtils.isEmpty(regId))
    {
      if (checkGcmSupport())
      {
        GCMRegistrar.unregister(context);
      }
      // Checked separately, so the server entry is removed even when the device or manifest check
      // fails.
      if (GCMRegistrar.isRegisteredOnServer(context))
      {
        unregisterFromServer(regId, user);
      }
    }
  }
  
  @Override
  public final void unregister(User user)
  {
    String str = getRegistrationId();
    if ((isPushAllowed(user)) && (!TextUtils.isEmpty(str)))
    {
      unregisterFromServer(str, user);
    }
  }
  
  @Override
  public final boolean isAvailable(Context context)
  {
    // True only while GCM's flag is set; GCMRegistrar also treats the flag as expired once the
    // lifespan set in registerWithServer has passed.
    return GCMRegistrar.isRegisteredOnServer(context);
  }
  
  /**
   * Callers must handle null, returned when the push manager is missing or of another kind.
   */
  static GCMPushServiceManager getInstance()
  {
    PushServiceManager manager = FlipboardManager.instance.pushServiceManager;
    GCMPushServiceManager gcmManager;
    if ((manager != null) && ((manager instanceof GCMPushServiceManager)))
    {
      gcmManager = (GCMPushServiceManager)manager;
    }
    else
    {
      LOG.warn("GCMPushServiceManager not available");
      gcmManager = null;
    }
    return gcmManager;
  }
  
  private String getRegistrationId()
  {
    // While the cache is empty, each call reads GCMRegistrar again, so an id that arrives later is
    // picked up.
    if (TextUtils.isEmpty(this.registrationId)) {
      this.registrationId = GCMRegistrar.getRegistrationId(context);
    }
    return this.registrationId;
  }
  
  private boolean checkGcmSupport()
  {
    // True only when both the device and manifest checks pass.
    boolean supported = false;
    try
    {
      GCMRegistrar.checkDevice(context);
    }
    catch (UnsupportedOperationException e)
    {
      return supported;
    }
    try
    {
      GCMRegistrar.checkManifest(context);
      supported = true;
    }
    catch (IllegalStateException e) {}
    return supported;
  }
  
  final void registerWithServer(String regId, User user)
  {
    if (isPushAllowed(user))
    {
      ConfigSetting setting = FlipboardManager.instance.getConfigSetting();
      // The config interval is in seconds, so 86400 gives a lifespan of 86,400,000 ms; zero or
      // less falls back to the default below.
      if (setting.NotificationIdRefreshOnServerInterval > 0L) {
        GCMRegistrar.setRegisterOnServerLifespan(context, setting.NotificationIdRefreshOnServerInterval * 1000L);
      } else {
        // one week in milliseconds
        GCMRegistrar.setRegisterOnServerLifespan(context, 604800000L);
      }
      FlipboardManager flipboardManager = FlipboardManager.instance;
      RegisterResultObserver callback = new RegisterResultObserver(this, regId, user);
      new Flap.NotificationRequest(flipboardManager, user).register(regId, callback);
    }
  }
  
  private void unregisterFromServer(String regId, User user)
  {
    // Cleared before the permission check, so isAvailable turns false even when no server request
    // is sent.
    GCMRegistrar.setRegisteredOnServer(context, false);
    if (isPushAllowed(user))
    {
      FlipboardManager flipboardManager = FlipboardManager.instance;
      UnregisterResultObserver callback = new UnregisterResultObserver(this, user, regId);
      new Flap.NotificationRequest(flipboardManager, user).unregister(regId, callback);
    }
  }

  /**
   * Result of registering the device's push id with the server: on success GCM is told the id is
   * registered on the server, so it is not sent again until the lifespan runs out.
   */
  static class RegisterResultObserver implements Flap$TypedResultObserver<Object> {
      final GCMPushServiceManager manager;
      final String regId;
      final User user;

      RegisterResultObserver(GCMPushServiceManager manager, String regId, User user) {
          this.manager = manager;
          this.regId = regId;
          this.user = user;
      }

      @Override
      public void notifySuccess(Object result) {
          GCMRegistrar.setRegisteredOnServer(manager.context, true);
      }

      @Override
      public void notifyFailure(String message) {
          PushServiceManager.LOG.warn("registering push id for %s failed: %s", user.uid, message);
      }
  }

  /**
   * Result of removing the device's push id from the server; a failure is only logged.
   */
  static class UnregisterResultObserver implements Flap$TypedResultObserver<Object> {
      final GCMPushServiceManager manager;
      final User user;
      final String regId;

      UnregisterResultObserver(GCMPushServiceManager manager, User user, String regId) {
          this.manager = manager;
          this.user = user;
          this.regId = regId;
      }

      @Override
      public void notifySuccess(Object result) {
      }

      @Override
      public void notifyFailure(String message) {
          PushServiceManager.LOG.warn("removing push id for %s failed: %s", user.uid, message);
      }
  }
}
