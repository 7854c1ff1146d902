/*
 * A snapshot of the fields the notification shows, in final fields; fromItem fills them from a
 * FeedItem.
 */
package flipboard.service.audio;

import flipboard.model.FeedItem;

/**
 * What the player notification shows about the audio being played.
 */
public class Song {
    public final String url;
    public final String title;
    public final String artist;
    public final String imageUrl;
    public final String description;

    public Song(String url, String title, String artist, String imageUrl, String description) {
        this.url = url;
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    static Song fromItem(FeedItem item) {
        // The author display name becomes the artist, getLargestUrl the image, and the stripped
        // excerpt the description.
        return new Song(item.sourceURL, item.title, item.authorDisplayName, item.getLargestUrl(), item.strippedExcerptText);
    }
}
