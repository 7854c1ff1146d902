/*
 * Turns an incoming push NotificationMessage into a shown system notification. It keeps, per
 * notification type, the list of messages still on screen, so repeats of a type merge into one
 * grouped notification. displayMessage logs receipt and drops messages from muted actors, messages
 * with no title, and messages for another user unless ignoreUid is "true". It then maps the
 * message to a type, loads that type's stored list from a lazily created disk persister, builds an
 * inbox, big-picture, big-text or expiring notification, shows it and saves the list back.
 * clearNotification deletes a type's stored list and cancels its notification, so the next message
 * of that type starts a new group.
 */
package flipboard.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.FlipboardSerializer;
import flipboard.model.NotificationMessage;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.persist.DiskPersister;
import flipboard.toolbox.persist.Persister;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class NotificationIntentHelper {
    /**
     * Shared by all calls and created on first use by getPersister, so it should be read through
     * that method.
     */
    private static Persister persister;

    /**
     * Uses the same key scheme as displayMessage, so the stored group and the shown notification
     * are dropped together.
     */
    public static void clearNotification(Context context, int type) {
        getPersister().delete2(notificationKey(type));
        FLNotification.cancel2(context, type);
    }

    /**
     * For example, type 2 gives "notification_2", so each type has one stored list.
     */
    private static String notificationKey(int type) {
        return "notification_" + type;
    }

    /**
     * Created lazily and stores under the application cache directory, using FlipboardSerializer.
     */
    private static Persister getPersister() {
        if (persister == null) {
            persister = new DiskPersister(FlipboardApplication.instance.getCacheDir(), new FlipboardSerializer());
        }
        return persister;
    }

    public static void displayMessage(Context context, NotificationMessage message) {
        Intent intent;
        String url = message.actionURL;
        String usage_event_type = message.usage_event_type;
        // Logged before any filtering, so messages that are dropped later are also counted as
        // received.
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "received").set(UsageEvent.CommonEventData.url, url).set(UsageEvent.CommonEventData.type, usage_event_type).submit();
        if (message.group.actor != null && message.group.actor.isMuted()) {
            trackDroppedNotification("muted", message.actionURL, message.usage_event_type);
            return;
        }
        User user = FlipboardManager.instance.user;
        // An ignoreUid of "true", in any letter case, lets the message through without matching
        // the signed-in user's uid.
        boolean isSwitchBoard = message.ignoreUid != null && message.ignoreUid.equalsIgnoreCase("true");
        if (!TextUtils.isEmpty(message.getTitle(context)) && (isSwitchBoard || (message.uid != null && message.uid.equals(user.uid)))) {
            String experimentId = message.flab_experiment_id;
            String cellId = message.flab_cell_id;
            // The experiment is recorded only when both ids are present.
            if (!(experimentId == null || cellId == null)) {
                Experiments.recordClientExperiment(experimentId, cellId);
            }
            Bundle data = new Bundle();
            // Each notification's data carries its receive time in milliseconds.
            data.putLong("timeReceived", System.currentTimeMillis());
            if (message.actionURL != null) {
                data.putString(UsageEvent.CommonEventData.url.toString(), message.actionURL);
            }
            if (!TextUtils.isEmpty(message.usage_event_type)) {
                data.putString(UsageEvent.CommonEventData.type.toString(), message.usage_event_type);
            }
            // followedYou maps to 1 and sharedWithYou to 2; other known group types stay 0, and
            // messages of unknown type use 5. The type selects which stored list is loaded and
            // saved.
            int notificationType = 0;
            if (message.isOfKnownType()) {
                switch (message.group.type) {
                    case "followedYou":
                        notificationType = 1;
                        break;
                    case "sharedWithYou":
                        notificationType = 2;
                        break;
                    default:
                        break;
                }
            } else {
                notificationType = 5;
            }

            // messages of this type that are still shown, grouped into one notification
            List<NotificationMessage> messages;
            // The TypeToken subclass keeps the List<NotificationMessage> argument that erasure
            // would otherwise drop, so the loader can rebuild the elements; a null load starts an
            // empty list.
            Type type = new MessageListType().getType();
            messages = (List) getPersister().load(notificationKey(notificationType), type);
            if (messages == null) {
                messages = new ArrayList<>();
            }

            FLNotification notification;
            // Known types always join the group. One message shows alone with the actor's image,
            // while two or more replace the data type with the group type and log a display_group
            // event.
            if (message.isOfKnownType()) {
                messages.add(message);
                String groupImageURL = null;
                if (messages.size() == 1) {
                    groupImageURL = message.group.actor.image;
                } else {
                    data.putString(UsageEvent.CommonEventData.type.toString(), message.group.type);
                    trackDisplayGroup(messages.size(), message.group.type);
                }
                // number_items is the group size after appending, for example 3 for the third
                // stored message.
                data.putInt(UsageEvent.CommonEventData.number_items.toString(), messages.size());
                notification = new InboxStyleNotification(notificationType, message.actionURL, groupImageURL, buildTitle(context, notificationType, messages), getTitles(context, messages), data);
            } else if (!TextUtils.isEmpty(message.actionURL)) {
                if (message.largeImage != null) {
                    notification = new BigPictureStyleNotification(FLNotification.counter++, message.getTitle(context), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, data);
                } else {
                    notification = new BigTextStyleNotification(FLNotification.counter++, message.getTitle(context), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, data);
                }
                // An expireAt above zero wraps the notification so that it carries the expiry
                // time.
                if (message.expireAt > 0) {
                    notification = new ExpireNotification(notification, message.expireAt);
                }
            } else {
                // Unknown types without a link are grouped under type 5. The first one shows
                // alone, and later ones collapse into an inbox with a count title.
                messages.add(message);
                data.putInt(UsageEvent.CommonEventData.number_items.toString(), messages.size());
                if (messages.size() == 1) {
                    if (message.largeImage != null) {
                        notification = new BigPictureStyleNotification(notificationType, buildTitle(context, notificationType, messages), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, data);
                    } else {
                        notification = new BigTextStyleNotification(notificationType, buildTitle(context, notificationType, messages), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, data);
                    }
                } else {
                    notification = new InboxStyleNotification(notificationType, message.actionURL, buildTitle(context, notificationType, messages), getTitles(context, messages), data);
                    data.putString(UsageEvent.CommonEventData.type.toString(), message.group.type);
                    trackDisplayGroup(messages.size(), message.group.type);
                }
            }
            intent = new Intent(context, ClearNotificationReceiver.class);
            intent.putExtra("extra_clear_id", notification.notificationId);
            // Swiping the notification away broadcasts its id so the stored group can be cleared;
            // the id is the request code, so each notification keeps its own delete intent.
            notification.deleteIntent = PendingIntent.getBroadcast(context, notification.notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The notification is shown before the list is saved; the direct field read below
            // works because getPersister already ran at the load above.
            notification.show(context);
            persister.save(notificationKey(notificationType), messages);
        } else {
            String str2;
            Object[] objArr;
            // An empty title is reported as "no message"; otherwise the drop came from the uid
            // check.
            if (TextUtils.isEmpty(message.getTitle(context))) {
                str2 = "no message";
            } else {
                str2 = "bad uid";
            }
            trackDroppedNotification(str2, message.actionURL, message.usage_event_type);
            Log log = Log.mainLog;
            String str3 = "unable to display notification: (uid=%s): %s [%s]";
            objArr = new Object[3];
            objArr[0] = message.uid;
            objArr[1] = message;
            objArr[2] = message.actionURL;
            log.warn(str3, objArr);
        }
    }

    /**
     * Titles a group from its stored order, where index 0 is the earliest message. For example,
     * type 1 with three messages uses the many-actors format with the first actor's name and 2,
     * and type 5 with four messages uses the count format with 4. A single message keeps its own
     * title, and types other than 1, 2 and 5 get null.
     */
    private static String buildTitle(Context context, int type, List<NotificationMessage> messages) {
        String string;
        switch (type) {
            case 1:
                switch (messages.size()) {
                    case 1:
                        string = messages.get(0).getTitle(context);
                        break;
                    case 2:
                        string = context.getString(R.string.notification_two_actors_format, new Object[]{messages.get(0).group.actor.name, messages.get(1).group.actor.name});
                        break;
                    default:
                        string = context.getString(R.string.notification_many_actors_format, new Object[]{messages.get(0).group.actor.name, Integer.valueOf(messages.size() - 1)});
                        break;
                }
                break;
            case 2:
                switch (messages.size()) {
                    case 1:
                        string = messages.get(0).getTitle(context);
                        break;
                    case 2:
                        string = context.getString(R.string.notification_two_actors_alt_format, new Object[]{messages.get(0).group.actor.name, messages.get(1).group.actor.name});
                        break;
                    default:
                        string = context.getString(R.string.notification_many_actors_alt_format, new Object[]{messages.get(0).group.actor.name, Integer.valueOf(messages.size() - 1)});
                        break;
                }
                break;
            case 5:
                switch (messages.size()) {
                    case 1:
                        string = messages.get(0).getTitle(context);
                        break;
                    default:
                        string = context.getString(R.string.notification_count_format, new Object[]{Integer.valueOf(messages.size())});
                        break;
                }
                break;
            default:
                string = null;
                break;
        }
        return string;
    }

    /**
     * Gives one title per message, in stored order, for the inbox lines.
     */
    private static String[] getTitles(Context context, List<NotificationMessage> messages) {
        String[] titles = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            titles[i] = messages.get(i).getTitle(context);
        }
        return titles;
    }

    /**
     * The drop reason goes in item_type, next to the message's url and type.
     */
    private static void trackDroppedNotification(String messageType, String url, String usage_event_type) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "dropped").set(UsageEvent.CommonEventData.url, url).set(UsageEvent.CommonEventData.type, usage_event_type).set(UsageEvent.CommonEventData.item_type, messageType).submit();
    }

    /**
     * Records how many messages were merged and under which group type.
     */
    private static void trackDisplayGroup(int numItems, String type) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "display_group").set(UsageEvent.CommonEventData.number_items, Integer.valueOf(numItems)).set(UsageEvent.CommonEventData.type, type).submit();
    }

    /**
     * The type of the stored list of grouped messages.
     */
    static final class MessageListType extends TypeToken<List<NotificationMessage>> {
        MessageListType() {
        }
    }
}
