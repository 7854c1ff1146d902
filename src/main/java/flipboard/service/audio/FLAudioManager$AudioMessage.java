/*
 * Event kinds that FLAudioManager passes to notifyObservers. PLAYER_ERROR, both AUDIO_BECAME kinds
 * and MEDIAPLAYERSERVICE_UNREACHABLE carry null.
 */
package flipboard.service.audio;

/**
 * Messages FLAudioManager sends to its observers. PLAYERSTATE_CHANGED carries the new
 * FLMediaPlayer$PlayerState, SONG_CHANGED the new item.
 */
public enum FLAudioManager$AudioMessage {
    SONG_CHANGED,
    PLAYERSTATE_CHANGED,
    PLAYER_ERROR,
    AUDIO_BECAME_ACTIVE,
    AUDIO_BECAME_INACTIVE,
    MEDIAPLAYERSERVICE_UNREACHABLE
}
