package flipboard.gui.personal;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * Receives the section list for the service and routes it to the drawer view.
 */
class ServiceListFragment$3 implements Flap$SectionListObserver {

    final ServiceListFragment fragment;
    final ContentDrawerView view;
    final ConfigService service;
    
    ServiceListFragment$3(ServiceListFragment serv, ContentDrawerView content, ConfigService conf) 
    {
        fragment = serv;
        view = content;
        service = conf;
    }

    @Override
    public void notifySuccess(Object obj) {
        
        SectionListResult sectionListResult = (SectionListResult)obj;
        List<ContentDrawerListItem> l = sectionListResult.getItems();
        // A null or empty list is shown the same way as a failure.
        if(l != null && !l.isEmpty()) {
            // Only the flipboard service gets an account row put ahead of its sections.
            if(service.id.equals("flipboard")) deliverSections(l, sectionListResult.pageKey, FlipboardManager.instance.user.getAccountForService("flipboard"));
            else deliverSections(l, sectionListResult.pageKey, null);
        } else {
            view.showEmptyMessage();
           
        }
    }

    @Override
    public void notifyFailure(String s) {
        view.showEmptyMessage();
       
    }

    private void deliverSections(List<ContentDrawerListItem> l, String s, Account account) {
        FlipboardManager f = FlipboardManager.instance;
        Runnable r = new ServiceListFragment$3$1(this, account, s, l);
        // Adapter changes are posted to the UI thread because the callback may arrive on another
        // thread.
        f.runOnUiThread(r);
    }
}
