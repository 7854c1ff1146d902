package flipboard.service;

/**
 * Hears the result of a commentary request; the result is a CommentaryResult.
 */
public interface Flap$CommentaryObserver extends Flap$TypedResultObserver<Object> {
}
