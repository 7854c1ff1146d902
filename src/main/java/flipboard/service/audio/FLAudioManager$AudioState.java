/*
 * Three display states, from not playing through buffering to playing.
 */
package flipboard.service.audio;

/**
 * What an audio item's view shows.
 */
public enum FLAudioManager$AudioState {
    NOT_PLAYING,
    BUFFERING,
    PLAYING
}
