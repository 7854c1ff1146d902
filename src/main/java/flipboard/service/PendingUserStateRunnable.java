/*
 * Pushes the user's pending state to the server when one exists, with a sync observer that applies
 * the server's reply. With no pending state, it makes the manager switch to this user if the
 * manager's current user has a different uid.
 */
package flipboard.service;

import flipboard.model.UserState;

class PendingUserStateRunnable implements Runnable {
    final User user;


    PendingUserStateRunnable(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        if (user.pendingUserState != null) {
            Flap flap = FlipboardManager.instance.getFlap();
            UserState syncState = user.pendingUserState;
            long syncStateTime = user.syncNeededTime;

            User.UserStateSyncObserver observer = new User.UserStateSyncObserver(user, syncState);
            flap.new UserStateRequest(user).pushState(syncState, observer);
        } else if (!user.uid.equals(user.flipboardManager.user.uid)) {
            user.flipboardManager.replaceUser(user);
        }
    }
}
