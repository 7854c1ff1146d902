/*
 * Stores a prominence override type in the user state. changeState returns false when userState is
 * null, so a commit through User stops without scheduling a sync.
 */
package flipboard.service;

public class SetProminenceOverrideChange implements User.StateChanger {
    final User user;
    final String type;

    public SetProminenceOverrideChange(User user, String type) {
        this.user = user;
        this.type = type;
    }

    @Override
    public final boolean changeState() {
        boolean state;
        if (user.userState == null) {
            state = false;
        } else {
            user.userState.state.data.prominenceOverrideType = type;
            state = true;
        }
        return state;
    }
}
