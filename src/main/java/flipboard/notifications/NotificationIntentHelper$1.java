package flipboard.notifications;

import com.google.gson.reflect.TypeToken;

import flipboard.model.NotificationMessage;

import java.util.List;

/**
 * The type of the stored list of grouped messages.
 */
final class NotificationIntentHelper$1 extends TypeToken<List<NotificationMessage>> {
    NotificationIntentHelper$1() {
    }
}
