package flipboard.model;

public class NotificationMessage {

    public static class Group {
    }
}
