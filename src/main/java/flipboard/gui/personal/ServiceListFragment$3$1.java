package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;

import java.util.Iterator;
import java.util.List;

/**
 * Fills the drawer on the UI thread: the account row first when present, then the page key, then
 * the items in order.
 */
class ServiceListFragment$3$1 implements Runnable {

    final ServiceListFragment$3 outer;
    final Account account;
    final String pageKey;
    final List items;
    
    ServiceListFragment$3$1(ServiceListFragment$3 s3, Account acc, String s, List l) {
        super();
        outer = s3;
        account = acc;
        pageKey = s;
        items = l;
    }

    @Override
    public void run() {
        if(account != null) outer.view.adapter.addItem(account);
        outer.view.setPageKey(pageKey);
        List arraylist = items;
        ContentDrawerListItem cd;
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
        {
            cd = (ContentDrawerListItem) iterator.next();
            outer.view.adapter.addItem(cd);
        }
    }
}
