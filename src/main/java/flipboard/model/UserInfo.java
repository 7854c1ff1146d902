/*
 * Maps the user info answer. The server may nest the real data in userInfo, so callers unwrap with
 * get() before reading fields. empty() tells apart an answer that has no data.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The server's answer to the user info call (and to account changes): the user's accounts,
 * magazines, profile settings and state.
 */
public class UserInfo extends JsonSerializable {

    public boolean success;
    public String errormessage;
    public int errorcode;
    /** The answer's user info when the server wraps it. */
    public UserInfo userInfo;
    public String userid;
    public boolean hasToc;
    public boolean privateProfile;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    public List<UserState> states;
    /** The user's statistics. */
    public FLObject userState;
    /** The server experiments the user is in: test id -> {group, client_test}. */
    public FLObject experiments;

    /** The user info itself, unwrapped. */
    public UserInfo get() {
        // Unwraps one level only; a nested userInfo is returned as it is, even if it wraps
        // another.
        return userInfo != null ? userInfo : this;
    }

    /** An answer that carries no user data. */
    public boolean empty() {
        // An empty states list counts as absent, but an empty myServices or magazines list counts
        // as data.
        return myServices == null && magazines == null && (states == null || states.isEmpty());
    }
}
