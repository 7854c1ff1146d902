package flipboard.gui;

import flipboard.model.flapresponse.FriendsResponse;
import flipboard.util.ObserverAdapter;

import java.util.Collections;

/**
 * Sorts the friends by click count and hands them to the adapter. A null friends list leaves the
 * current list as it is.
 */
class FlipUIView$2 extends ObserverAdapter {
    final FlipUIView view;

    FlipUIView$2(FlipUIView view) {
        this.view = view;
    }

    // Receives the friends response
    @Override
    public final void onNext(Object friendsResponse) {
        if (((FriendsResponse) friendsResponse).friends != null) {
            // Sorts the response list in place, and that same list becomes the adapter's data.
            Collections.sort(((FriendsResponse) friendsResponse).friends, new FlipUIView$2$1(this));
            view.setFriends(((FriendsResponse) friendsResponse).friends);
        }
    }
}
