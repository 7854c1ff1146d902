/*
 * Stores the list of bug report email addresses in the user state and clears the state's
 * unmodified flag. changeState returns true in both branches, so a commit proceeds even when
 * userState is null and nothing was stored.
 */
package flipboard.service;

import java.util.List;

public class SetBugReportEmailsChange implements User.StateChanger {
    final User user;
    final List<String> emailAddresses;

    public SetBugReportEmailsChange(User user, List<String> emailAddresses) {
        this.user = user;
        this.emailAddresses = emailAddresses;
    }

    @Override
    public final boolean changeState() {
        boolean state;
        if (user.userState == null) {
            state = true;
        } else {
            user.userState.state.data.emailAddressesForBugReporting = emailAddresses;
            user.userState.state.unmodified = false;
            state = true;
        }
        return state;
    }
}
