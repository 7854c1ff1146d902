/*
 * The two state changes AppStateHelper reports to its observers.
 */
package flipboard.toolbox;

/**
 * What {@link AppStateHelper} tells its observers.
 */
public enum AppStateHelper$Message {
    FOREGROUNDED, BACKGROUNDED
}
