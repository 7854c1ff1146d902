package flipboard.model;

public class FeedItem {
}
