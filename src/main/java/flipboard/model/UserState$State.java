/*
 * Data holder that pairs a revision number with the state's data and an unmodified flag.
 */
package flipboard.model;

/**
 * The versioned part of the user's state.
 */
public class UserState$State {

    public int revision;
    /** Set by the server when the state did not change since the revision asked for. */
    public boolean unmodified;
    public UserState$Data data;
}
