/*
 * Records a value in the user state's follow-prompt blacklist, creating the list when the state
 * has none yet. changeState returns false when the value is already listed, so a commit through
 * User.commitStateChange stops there and schedules no sync for a duplicate.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.List;

public class AddFollowPromptBlacklistChange implements User.StateChanger {
    final User user;
    final String value;

    public AddFollowPromptBlacklistChange(User user, String value) {
        this.user = user;
        this.value = value;
    }

    @Override
    public final boolean changeState() {
        boolean state = true;
        List<String> followPromptBlacklist = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
        if (followPromptBlacklist == null) {
            followPromptBlacklist = new ArrayList<String>();
            user.userState.state.data.flipboardCompanyFollowPromptBlacklist = followPromptBlacklist;
        } else if (followPromptBlacklist.contains(value)) {
            state = false;
        }
        if (state) {
            followPromptBlacklist.add(value);
        }
        return state;
    }
}
