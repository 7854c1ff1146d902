package flipboard.gui.personal;

import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;

import flipboard.util.FlipboardUtil;

/**
 * Opens the URL of a web link menu item, matched by the hash of its title.
 */
class ServiceListFragment$1 implements Toolbar.OnMenuItemClickListener {
    final ServiceListFragment fragment;
    final SparseArray items;
    
    ServiceListFragment$1(ServiceListFragment fl, SparseArray r) 
    {
        this.fragment = fl;
        items = r;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem)
    {
        // getTitle() is dereferenced before the null test below, so a null title throws here
        // instead of returning false.
        int hashCode = menuitem.getTitle().hashCode();
        if(menuitem.getTitle() != null && items.get(hashCode) != null)
        {
            FlipboardUtil.openUrl(fragment.getActivity(), (String)items.get(hashCode));
            return true;
        } else
		{
			return false;
		}
    }
}
