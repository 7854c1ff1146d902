/*
 * Callback that receives the friend whose row was tapped in the friends list.
 */
package flipboard.gui;

import flipboard.model.Friend;

public interface FlipUIView$OnFriendSelectedListener {
    void onFriendSelected(Friend friend);
}
