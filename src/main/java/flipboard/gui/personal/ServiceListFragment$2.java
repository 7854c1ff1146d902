package flipboard.gui.personal;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Handles the sign-out menu item; every other id is left unhandled by returning false.
 */
class ServiceListFragment$2 implements Toolbar.OnMenuItemClickListener {
    final ServiceListFragment fragment;
    
    ServiceListFragment$2(ServiceListFragment f) 
    {
        fragment = f;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem)
    {
        boolean flag;
        switch(menuitem.getItemId()) {
		default:
		flag = false;
		break;
	
		case 2131886107:
		{
			flag = true;
			fragment.signOut();
			
			break;
		}

        }
		
           return flag;
    }
}
