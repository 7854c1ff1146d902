/*
 * Top level of the hints file as parsed; an absent cap field reads as 0.
 */
package flipboard.model;

import java.util.List;

/**
 * The hints file from the server: every hint and the caps that keep hints from piling up.
 */
public class ConfigHints {

    public List<ConfigHints$Hint> hints;
    /** Seconds that must pass between two hints. */
    public long hintSeparationTimeInterval;
    /** Hints shown per session at most (0: no cap). */
    public float hintsPerSessionFrequencyCap;
}
