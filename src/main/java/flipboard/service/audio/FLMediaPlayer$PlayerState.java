package flipboard.service.audio;

/**
 * State of the media player that plays audio items.
 */
public enum FLMediaPlayer$PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED,
    ERROR
}
