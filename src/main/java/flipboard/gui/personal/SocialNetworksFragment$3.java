package flipboard.gui.personal;

class SocialNetworksFragment$3 implements Runnable {
    
    final SocialNetworksFragment fragment;
    
    SocialNetworksFragment$3(SocialNetworksFragment sn){
        super();
        fragment = sn;
    }

    @Override
    public void run() {
        // Uses the last parsed services; if none have arrived yet, services is null and
        // there is nothing to build.
        if (fragment.services == null) {
            return;
        }
        fragment.adapter.setItems(SocialNetworksFragment.buildItemList(fragment.services));
    }
}
