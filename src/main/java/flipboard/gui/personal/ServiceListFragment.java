package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SectionTabletActivity;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.UserService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;

/**
 * Lists the sections or folders of one service and offers its web links and a sign-out action in
 * the toolbar menu.
 */
public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {

    private boolean googleReaderDisabled;
    String serviceId;
    FLToolbar toolbar;
    EditableListView serviceList;

    /**
     * The three values travel as fragment arguments so they survive recreation; remoteid is stored
     * under "pageKey" and read back under that key.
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
        ContentDrawerView serviceContent = (ContentDrawerView) View.inflate(getActivity(), 2130903127, null);
        // Injection must run before the toolbar and list fields are used below, since both are
        // null until then.
        ButterKnife.inject(this, serviceContent);

        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        serviceId = args.getString("service_id");
        // the drawer view pages in further rows only when it knows the service
        serviceContent.setServiceId(serviceId);
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        // the rows go into the drawer view's own list
        serviceContent.listView.setOnItemClickListener(this);

        String title = args.getString("title");

        String titleString;
        // With no title argument the service's own name is shown.
        if (title == null) {
            titleString = service.getName();
        } else {
            titleString = title;
        }
        toolbar.setTitle(titleString);

        // Only the googlereader service can take the disabled path, and only when the config
        // setting is on; the menu label and sign-out dialog both follow this flag.
        googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.instance.getConfigSetting().GoogleReaderDisabled;

        String pageKey = args.getString("pageKey");
        User user = FlipboardManager.instance.user;
        // The result arrives through the observer, which fills the drawer view or shows the empty
        // message.
        FlipboardManager.instance.getFlap().getSectionList(user, service, pageKey, new ServiceListFragment$3(this, serviceContent, service));

        return serviceContent;
    }

    /**
     * Shared by every feed click; it tags the opened section as reached from "toc".
     */
    private static final Bundle sourceExtras = new Bundle();
    static {
        sourceExtras.putString("source", "toc");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first keeps links from piling up each time the menu is rebuilt.
        menu.clear();

        SparseArray<String> items = new SparseArray<String>();
        // Links are keyed by the hash of their title, so two links whose titles hash alike keep
        // only the last URL.
        for (UserService.WebLink link : FlipboardManager.instance.user.getWebLinks(serviceId)) {
            menu.add(link.title);
            items.put(link.title.hashCode(), link.url);
        }

        if (items.size() > 0) {
            // The toolbar asks its listeners newest first: the sign-out listener added below, then
            // this one for the links.
            toolbar.addMenuItemClickListener(new ServiceListFragment$1(this, items));
        }

        menu.add(0, 2131886107, 0, googleReaderDisabled ? 2131362290 : 2131362415);

        toolbar.addMenuItemClickListener(new ServiceListFragment$2(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getItemAtPosition(position);
        // Every list item is assumed to be a SectionListItem; any other kind throws
        // ClassCastException.
        SectionListItem sectionListItem = (SectionListItem) item;
        if (sectionListItem.type.equals("feed")) {
            String sectionId = sectionListItem.remoteid.toString();
            Section section = FlipboardManager.instance.user.findSection(sectionId);
            // A feed not already followed is added as a temporary section so the opened activity
            // can find it by id.
            if (section == null) {
                section = Section.fromListItem(item);
                FlipboardManager.instance.user.addTempSection(section);
            }
            Intent intent = new Intent(getActivity(), SectionTabletActivity.class);
            intent.putExtra("extra_content_discovery_from_source", sourceExtras);
            intent.putExtra("sid", section.tocSection.remoteid);
            startActivity(intent);
        } else if (sectionListItem.type.equals("folder")) {
            // A folder with no page key does nothing when clicked.
            if (sectionListItem.pageKey != null) {
                ConfigService service = FlipboardManager.instance.getConfigService(sectionListItem.service);
                ActivityUtil.openServiceList(getActivity(), service, sectionListItem.pageKey, sectionListItem.getTitle());
            }
        }
    }

    /**
     * Does nothing when sign-out is disabled; otherwise picks one of three dialogs: disabled
     * reader, the flipboard account, or any other service.
     */
    public void signOut() {
        if (!FlipboardManager.instance.isRestricted()) {
            ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
            String serviceName = service.getName();
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setNegativeText(2131361910);
            if (googleReaderDisabled) {
                dialog.title = activity.getString(2131361950);
                dialog.message = activity.getString(2131361949);
                dialog.setPositiveText(2131362290);
                dialog.listener = new ServiceListFragment$4(this);
            } else {
                dialog.title = Format.format(activity.getString(2131361953), serviceName);
                dialog.setPositiveText(2131362415);
                // Signing out of "flipboard" logs out the whole user rather than one service.
                if (serviceId != null && serviceId.equals("flipboard")) {
                    dialog.setMessage(2131361951);
                    dialog.listener = new ServiceListFragment$5(this, activity);
                } else {
                    dialog.message = Format.format(activity.getString(2131361952), serviceName);
                    dialog.listener = new ServiceListFragment$6(this);
                }
            }
            dialog.show(activity.getSupportFragmentManager(), "sign_out");
        }
    }
}
