package flipboard.settings;

/**
 * Facebook settings (see {@link Settings}).
 */
public class Facebook {
    /** Whether likes and flips are announced on Facebook without asking. */
    public static boolean implicit_share_facebook;
}
