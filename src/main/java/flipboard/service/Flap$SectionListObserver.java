package flipboard.service;

/**
 * Hears the result of a section list request; the result is a SectionListResult.
 */
public interface Flap$SectionListObserver extends Flap$TypedResultObserver<Object> {
}
