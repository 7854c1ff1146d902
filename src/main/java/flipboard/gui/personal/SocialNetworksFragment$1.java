package flipboard.gui.personal;

import java.util.List;

/**
 * Shows the rows built from a freshly loaded services list.
 */
class SocialNetworksFragment$1 implements Runnable {
    final SocialNetworksFragment fragment;
    final List list;

    SocialNetworksFragment$1(SocialNetworksFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        fragment.adapter.setItems(list);
    }
}
