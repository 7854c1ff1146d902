/*
 * Marks a source domain as muted in the user state, adding it only if absent. changeState returns
 * true whenever userState, its state and its data all exist, even if the domain was already
 * listed, so a commit still proceeds; it returns false only when one of them is null.
 */
package flipboard.service;

/** Adds a sourceDomain to mutedSourceDomain list so that it does not present items */
public class MuteSourceDomainChange implements User.StateChanger {
    final User user;
    final String sourceDomain;

    public MuteSourceDomainChange(User user, String sourceDomain) {
        this.user = user;
        this.sourceDomain = sourceDomain;
    }

    @Override
    public final boolean changeState() {
        boolean state = user.userState != null && user.userState.state != null && user.userState.state.data != null;
        if (state && !user.userState.state.data.mutedSourceDomains.contains(sourceDomain)) {
            user.userState.state.data.mutedSourceDomains.add(sourceDomain);
        }
        return state;
    }
}
