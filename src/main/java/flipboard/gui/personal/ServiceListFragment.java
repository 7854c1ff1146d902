/*
 * Shows the sections of one signed-in service as a list in a content drawer, and lets the user
 * open them or sign out of the service. onCreateView reads the service id, page key and title from
 * the arguments made by newInstance, then asks Flap for the section list. ServiceSectionsObserver
 * takes the reply and posts a FillDrawerRunnable that fills the drawer's adapter on the UI thread.
 * The options menu holds the service's web links and a sign-out item, each handled by its own
 * toolbar listener. Sign-out opens a dialog whose listener logs out and finishes the host
 * activity.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Row taps reach onItemClick, which onCreateView registers on the drawer's list view.
 */
public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {

    /**
     * True only for the googlereader service while the config setting GoogleReaderDisabled is on;
     * it turns sign-out into removal in both the menu label and the dialog text.
     */
    private boolean googleReaderDisabled;
    /**
     * Set from the "service_id" argument in onCreateView; the menu, signOut and the dialog
     * listeners all read it, so they rely on onCreateView having run first.
     */
    String serviceId;
    /**
     * Filled, together with serviceList, by ServiceListFragment$$ViewInjector when onCreateView
     * injects the inflated view.
     */
    FLToolbar toolbar;
    EditableListView serviceList;

    /**
     * Packs the three values under the keys onCreateView reads back: "service_id", "pageKey" and
     * "title". A null title makes the toolbar fall back to the service's configured name.
     */
    public static ServiceListFragment newInstance(String serviceId, String remoteid, String title) {
        Bundle args = new Bundle();
        args.putString("service_id", serviceId);
        args.putString("pageKey", remoteid);
        args.putString("title", title);
        ServiceListFragment result = new ServiceListFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentDrawerView serviceContent = (ContentDrawerView) View.inflate(getActivity(), R.layout.service_list_content, null);
        // Injection must come before setSupportActionBar, since toolbar stays null until the
        // injector fills it.
        ButterKnife.inject(this, serviceContent);

        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this, onCreateOptionsMenu is not called and neither the web links nor the
        // sign-out item appear.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        serviceId = args.getString("service_id");
        // the drawer view pages in further rows only when it knows the service
        serviceContent.setServiceId(serviceId);
        // Looked up once and handed to the observer, which checks its id to decide whether to add
        // the Flipboard account row.
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        // the rows go into the drawer view's own list
        serviceContent.listView.setOnItemClickListener(this);

        String title = args.getString("title");

        String titleString;
        // For example, newInstance("twitter", key, null) titles the toolbar with the configured
        // name of the twitter service, while a folder opened from onItemClick passes its own row
        // title.
        if (title == null) {
            titleString = service.getName();
        } else {
            titleString = title;
        }
        toolbar.setTitle(titleString);

        // Computed once per view creation; onCreateOptionsMenu and signOut read this stored flag
        // rather than the config setting.
        googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.instance.getConfigSetting().GoogleReaderDisabled;

        String pageKey = args.getString("pageKey");
        User user = FlipboardManager.instance.user;
        // The view is returned before the reply arrives, so the drawer starts empty and is filled
        // later through ServiceSectionsObserver.
        FlipboardManager.instance.getFlap().getSectionList(user, service, pageKey, new ServiceSectionsObserver(this, serviceContent, service));

        return serviceContent;
    }

    /**
     * Shared by every tap on a feed row as the discovery-source extra; it is filled once in the
     * static block and not changed anywhere in this class.
     */
    private static final Bundle sourceExtras = new Bundle();
    static {
        sourceExtras.putString("source", "toc");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items put in by other menus, so the menu holds only this service's
        // links and the sign-out item.
        menu.clear();

        SparseArray<String> items = new SparseArray<String>();
        // Each link becomes a plain menu item with no id, so the link listener finds its URL by
        // the hash of the item title: a link titled "Help" is stored under "Help".hashCode().
        for (UserService.WebLink link : FlipboardManager.instance.user.getWebLinks(serviceId)) {
            menu.add(link.title);
            items.put(link.title.hashCode(), link.url);
        }

        if (items.size() > 0) {
            // The toolbar asks its listeners newest first: the sign-out listener added below, then
            // this one for the links.
            toolbar.addMenuItemClickListener(new WebLinkMenuItemClickListener(this, items));
        }

        // Given a fixed id so SignOutMenuItemClickListener can tell it apart from the link items,
        // which all carry the default id.
        menu.add(0, R.id.service_sign_out_menu_item, 0, googleReaderDisabled ? R.string.remove_button : R.string.sign_out_button);

        // Added on every menu creation, whether or not any web links exist.
        toolbar.addMenuItemClickListener(new SignOutMenuItemClickListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are taken as SectionListItem; only the "feed" and "folder" types act, and a tap on
        // any other type does nothing.
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getItemAtPosition(position);
        SectionListItem sectionListItem = (SectionListItem) item;
        if (sectionListItem.type.equals("feed")) {
            String sectionId = sectionListItem.remoteid.toString();
            // A feed the user already has reuses its Section; otherwise a temporary one is built
            // from the row and registered with the user before the section activity is started
            // with its id.
            Section section = FlipboardManager.instance.user.findSection(sectionId);
            if (section == null) {
                section = Section.fromListItem(item);
                FlipboardManager.instance.user.addTempSection(section);
            }
            Intent intent = new Intent(getActivity(), SectionTabletActivity.class);
            intent.putExtra("extra_content_discovery_from_source", sourceExtras);
            intent.putExtra("sid", section.tocSection.remoteid);
            startActivity(intent);
        } else if (sectionListItem.type.equals("folder")) {
            // A folder without a page key is ignored; otherwise it opens as a new service list for
            // the row's own service, page key and title.
            if (sectionListItem.pageKey != null) {
                ConfigService service = FlipboardManager.instance.getConfigService(sectionListItem.service);
                ActivityUtil.openServiceList(getActivity(), service, sectionListItem.pageKey, sectionListItem.getTitle());
            }
        }
    }

    public void signOut() {
        // In restricted mode the method returns without showing any dialog.
        if (!FlipboardManager.instance.isRestricted()) {
            ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
            String serviceName = service.getName();
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setNegativeText(R.string.cancel_button);
            // Three dialogs are possible: removal for a disabled Google Reader, account sign-out
            // for the "flipboard" service, and a sign-out that names the service in both title and
            // message for every other service.
            if (googleReaderDisabled) {
                dialog.title = activity.getString(R.string.google_reader_disabled_title);
                dialog.message = activity.getString(R.string.google_reader_disabled_message);
                dialog.setPositiveText(R.string.remove_button);
                dialog.listener = new DisabledReaderSignOutDialogListener(this);
            } else {
                dialog.title = Format.format(activity.getString(R.string.sign_out_service_title_format), serviceName);
                dialog.setPositiveText(R.string.sign_out_button);
                if (serviceId != null && serviceId.equals("flipboard")) {
                    dialog.setMessage(R.string.sign_out_account_message);
                    dialog.listener = new FlipboardSignOutDialogListener(this, activity);
                } else {
                    dialog.message = Format.format(activity.getString(R.string.sign_out_service_message_format), serviceName);
                    dialog.listener = new ServiceSignOutDialogListener(this);
                }
            }
            dialog.show(activity.getSupportFragmentManager(), "sign_out");
        }
    }

    /**
     * Maps a tapped item's title back to a URL through the table built in onCreateOptionsMenu and
     * opens it; a title not in the table, such as the sign-out item's, returns false.
     */
    static class WebLinkMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final ServiceListFragment fragment;
        final SparseArray items;

        WebLinkMenuItemClickListener(ServiceListFragment fl, SparseArray r) 
        {
            this.fragment = fl;
            items = r;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuitem)
        {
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

    /**
     * Acts only on the item with id service_sign_out_menu_item, calling signOut and reporting the
     * tap as handled; any other item returns false.
     */
    static class SignOutMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final ServiceListFragment fragment;

        SignOutMenuItemClickListener(ServiceListFragment f) 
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

            case R.id.service_sign_out_menu_item:
            {
                flag = true;
                fragment.signOut();

                break;
            }

            }

               return flag;
        }
    }

    /**
     * Receives the Flap section-list reply for the drawer view and service it was built with. A
     * failure, a missing item list and an empty one all show the drawer's empty message.
     */
    static class ServiceSectionsObserver implements Flap$SectionListObserver {

        final ServiceListFragment fragment;
        final ContentDrawerView view;
        final ConfigService service;

        ServiceSectionsObserver(ServiceListFragment serv, ContentDrawerView content, ConfigService conf) 
        {
            fragment = serv;
            view = content;
            service = conf;
        }

        @Override
        public void notifySuccess(Object obj) {

            SectionListResult sectionListResult = (SectionListResult)obj;
            List<ContentDrawerListItem> l = sectionListResult.getItems();
            if(l != null && !l.isEmpty()) {
                // Only for the "flipboard" service is the user's Flipboard account put ahead of
                // the sections: a reply with three folders yields the account row and then those
                // three.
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

        /**
         * Posts instead of touching the adapter here, so the adapter is changed only on the UI
         * thread.
         */
        private void deliverSections(List<ContentDrawerListItem> l, String s, Account account) {
            FlipboardManager f = FlipboardManager.instance;
            Runnable r = new FillDrawerRunnable(this, account, s, l);
            f.runOnUiThread(r);
        }

        static class FillDrawerRunnable implements Runnable {

            final ServiceSectionsObserver outer;
            final Account account;
            final String pageKey;
            final List items;

            FillDrawerRunnable(ServiceSectionsObserver s3, Account acc, String s, List l) {
                super();
                outer = s3;
                account = acc;
                pageKey = s;
                items = l;
            }

            @Override
            public void run() {
                // Order matters: the account row first, then the reply's page key on the view,
                // then each item in the order received; account is null for every service but
                // "flipboard".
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
    }

    /**
     * Positive button of the disabled-reader dialog: dismiss, log out of the service named by
     * serviceId, then close the host activity.
     */
    static class DisabledReaderSignOutDialogListener extends FLDialogAdapter {
        final ServiceListFragment fragment;

        DisabledReaderSignOutDialogListener(ServiceListFragment f){
            fragment = f;
        }

        @Override
        public final void onPositiveClicked(DialogFragment dialogfragment)
        {
            dialogfragment.dismiss();
            FlipboardManager.instance.logoutOfService(fragment.serviceId);
            (fragment.getActivity()).finish();
        }
    }

    /**
     * For the Flipboard account itself: the activity captured when the dialog was built is
     * finished before the full sign-out runs with the fragment's current activity.
     */
    static class FlipboardSignOutDialogListener extends FLDialogAdapter {
        final ServiceListFragment fragment;
        final FlipboardActivity activity;

        FlipboardSignOutDialogListener(ServiceListFragment f, FlipboardActivity a) {
            super();
            fragment = f;
            activity = a;
        }

        @Override
        public final void onPositiveClicked(DialogFragment dialogfragment)
        {
            dialogfragment.dismiss();
            activity.finish();
            FlipboardManager.instance.signOut((FlipboardActivity)fragment.getActivity());
        }
    }

    /**
     * Same steps as DisabledReaderSignOutDialogListener, used for signing out of any service other
     * than "flipboard".
     */
    static class ServiceSignOutDialogListener extends FLDialogAdapter {

        final ServiceListFragment fragment;

        ServiceSignOutDialogListener(ServiceListFragment f) 
        {
            super();
            fragment = f;
        }

        @Override
        public final void onPositiveClicked(DialogFragment dialogfragment)
        {
            dialogfragment.dismiss();
            FlipboardManager.instance.logoutOfService(fragment.serviceId);
            (fragment.getActivity()).finish();
        }
    }
}
