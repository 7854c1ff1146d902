// Stand-in for com.layer.sdk.messaging.MessageOptions (Layer SDK, not served by Maven Central):
// options of a new message, such as the push notification text.
package com.layer.sdk.messaging;

public class MessageOptions {
    private String pushNotificationMessage;

    public MessageOptions pushNotificationMessage(String text) {
        this.pushNotificationMessage = text;
        return this;
    }

    public String getPushNotificationMessage() {
        return pushNotificationMessage;
    }
}
