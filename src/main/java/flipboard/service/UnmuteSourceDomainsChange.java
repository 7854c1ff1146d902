/*
 * Removes every listed domain from the user state's muted source domains. changeState returns true
 * whenever userState, its state and its data exist, even when none of the domains were muted.
 */
package flipboard.service;

import java.util.List;

public class UnmuteSourceDomainsChange implements User.StateChanger {
    final User user;
    final List<String> sourceDomain;

    public UnmuteSourceDomainsChange(User user, List<String> sourceDomain) {
        this.user = user;
        this.sourceDomain = sourceDomain;
    }

    @Override
    public final boolean changeState() {
        boolean state = user.userState != null && user.userState.state != null && user.userState.state.data != null;
        if (state) {
            user.userState.state.data.mutedSourceDomains.removeAll(sourceDomain);
        }
        return state;
    }
}
