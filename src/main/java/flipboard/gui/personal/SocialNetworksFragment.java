/*
 * Lists social services in two groups, signed-in accounts and services that can still be added,
 * and routes taps to sign-in, a service's lists or its settings. Row data comes from the remote
 * services.json file: onLoaded parses and filters it, keeps the result in services, builds rows
 * with buildItemList and posts them to the adapter on the UI thread. The fragment also observes
 * the user and, when an account is added or removed, rebuilds the rows from the kept services.
 * onCreateView registers both observers and onDestroyView removes them, so the two calls stay
 * paired.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ServiceSettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.RemoteWatchedFile$Observer;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SocialNetworksFragment extends FlipboardFragment implements android.widget.AdapterView.OnItemClickListener, Observer, RemoteWatchedFile$Observer
{

    public SocialNetworksFragment()
    {
    }

    /**
     * The first pass collects each service with showSignIn other than "flipboard" as addable. The
     * second pass, over all services, drops googlereader when it has no account and turns each
     * signed-in service except "flipboard" into an account row, removing it from the addable
     * group. For input [twitter signed in, facebook addable] the result is [accounts header,
     * twitter row, add-account header, facebook].
     */
    static List<ContentDrawerListItem> buildItemList(List<ConfigService> list)
    {
        ArrayList arraylist = new ArrayList(list.size());
        Iterator iterator = list.iterator();
        ArrayList arraylist1;
        boolean flag;
        User user;
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigService configservice = (ConfigService)iterator.next();
            if(configservice.showSignIn && !configservice.id.equals("flipboard"))
                arraylist.add(configservice);
        } while(true);
        arraylist1 = new ArrayList(list.size());
        // the header goes in front of the first signed-in service only
        flag = true;
        user = FlipboardManager.instance.user;
        for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
        {
            ConfigService configservice1 = (ConfigService)iterator1.next();
            // A signed-in service is listed under accounts even when its showSignIn is false.
            Account account = user.getAccountForService(configservice1.id);
            if(account == null && configservice1.id.equals("googlereader"))
            {
                arraylist.remove(configservice1);
                continue;
            }
            if(account != null && !configservice1.id.equals("flipboard"))
            {
                ConfigService configservice2 = configservice1.copy();
                // Account rows show the account's profile picture, clipped round, and its screen
                // name in place of the service's icon and description.
                configservice2.icon = String.valueOf(account.profile.getProfileImage());
                configservice2.clipRound = true;
                configservice2.description = String.valueOf(account.profile.screenname);
                if(flag)
                {
                    String s = String.valueOf(FlipboardApplication.instance.getString(R.string.accounts_header));
                    arraylist1.add(new ContentDrawerListItemHeader(s, null));
                    flag = false;
                }
                arraylist1.add(configservice2);
                arraylist.remove(configservice1);
            }
        }

        // The add-account header appears only when at least one addable service remains, so a user
        // signed in to all of them sees only the accounts group.
        if(arraylist.size() > 0)
        {
            arraylist1.add(new ContentDrawerListItemHeader(FlipboardApplication.instance.getString(R.string.add_account_title), null));
            arraylist1.addAll(arraylist);
        }
        return arraylist1;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        FlipboardActivity flipboardactivity = (FlipboardActivity)getActivity();
        ListView listview = (ListView)View.inflate(flipboardactivity, R.layout.social_networks_list, null);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        // The adapter has to exist before the runnables posted by onLoaded and update write to it.
        adapter = new ContentDrawerListItemAdapter(flipboardactivity);
        listview.setAdapter(adapter);
        // The returned handle is kept so onDestroyView can unregister; the parsed data arrives
        // later through onLoaded.
        remoteFile = FlipboardManager.instance.watchRemoteFile("services.json", this);
        FlipboardManager.instance.user.addObserver(this);
        listview.setOnItemClickListener(this);
        return listview;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // Both observers are dropped here so no later callback posts work for a list that is gone.
        remoteFile.removeObserver(this);
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public final void update(Object obj, Object obj1, Object obj2)
    {
        // Only the second argument is read, as a User.Message, and only account additions and
        // removals trigger a rebuild.
        User.Message message = (User.Message)obj1;
        if(message == User.Message.ACCOUNT_ADDED || message == User.Message.ACCOUNT_REMOVED)
        {
            FlipboardManager flipboardmanager = FlipboardManager.instance;
            Runnable runnable = new RebuildItemsRunnable(this);
            flipboardmanager.runOnUiThread(runnable);
        }
    }

    @Override
    public final void onLoaded(String s, byte abyte0[], boolean flag)
        throws IOException
    {
        // A null parse result throws IOException and leaves the rows unchanged; otherwise the
        // filtered list is kept in services for rebuilds, the rows are built on the calling thread
        // and only handed to the adapter on the UI thread.
        ConfigServices configservices = JsonSerializationWrapper.fromJson(abyte0, ConfigServices.class);
        if(configservices == null)
        {
            throw new IOException("Bad data in services.json");
        } else
        {
            FlipboardManager flipboardmanager = FlipboardManager.instance;
            services = FlipboardManager.filterServices(configservices.services);
            List list = buildItemList(services);
            FlipboardManager.instance.runOnUiThread(new ShowItemsRunnable(this, list));
            return;
        }
    }

    @Override
    public final void onFailed(String s)
    {
    }

    @Override
    public final void onMaintenance(String s)
    {
    }

    /**
     * Without an account the tap leads to sign-in, and Google+, Facebook and Twitter first ask for
     * confirmation when the user has no Flipboard account. With an account it opens either the
     * service's lists or its settings.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int j, long l)
    {
        ConfigService configservice = (ConfigService)adapter.getListItem(j);
        Bundle bundle = getArguments();
        User user = FlipboardManager.instance.user;
        Account account = user.getAccountForService(configservice.id);
        if(account == null)
        {
            List list = Arrays.asList(new String[] {
                "googleplus", "facebook", "twitter"
            });
            if(user.isFlipboardAccountMissing() && list.contains(configservice.id))
            {
                String s = String.format(getString(R.string.service_requires_account_format), configservice.getName());
                FLAlertDialogFragment flalertdialogfragment = new FLAlertDialogFragment();
                flalertdialogfragment.message = s;
                flalertdialogfragment.setPositiveText(R.string.ok_button);
                flalertdialogfragment.setNegativeText(R.string.not_now_button);
                flalertdialogfragment.listener = new SignInConfirmListener(this, configservice);
                flalertdialogfragment.show(getFragmentManager(), "alert_dialog");
                return;
            } else
            {
                signIn(configservice);
                return;
            }
        }
        // Only a bundle with key_social_networks_is_settings set to false opens lists; with no
        // bundle or no key the default true leads to settings. For twitter the page key becomes
        // "getMyLists?service=twitter".
        if(bundle != null && !bundle.getBoolean("key_social_networks_is_settings", true))
        {
            Object aobj1[] = new Object[1];
            aobj1[0] = configservice.id;
            String s1 = String.format("getMyLists?service=%s", aobj1);
            ActivityUtil.openServiceList(getActivity(), configservice, s1, null);
            return;
        } else
        {
            // The settings screen gets the service name, profile image, screen name and service id
            // as extras.
            Intent intent = new Intent(getActivity(), ServiceSettingsActivity.class);
            intent.putExtra("account_name", configservice.getName());
            intent.putExtra("account_image", account.profile.getProfileImage());
            intent.putExtra("account_username", account.profile.screenname);
            intent.putExtra("account_id", configservice.id);
            startActivity(intent);
            return;
        }
    }

    /**
     * Without a network, shows an error toast and opens nothing; otherwise starts
     * ServiceLoginActivity for the service id, tagged with the social pane as the origin.
     */
    public final void signIn(ConfigService configservice)
    {
        if(!NetworkManager.instance.isNetworkAvailable())
        {
            FLToast.showError((FlipboardActivity)getActivity(), getString(R.string.no_network_error));
            return;
        } else
        {
            Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
            intent.putExtra("service", configservice.id);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
            startActivity(intent);
            return;
        }
    }

    /**
     * Set in onCreateView and used by onDestroyView to unregister.
     */
    private RemoteWatchedFile remoteFile;
    /**
     * Filtered services from the last successful load; null until the first one.
     */
    List<ConfigService> services;
    ContentDrawerListItemAdapter adapter;

    /**
     * Shows the rows built from a freshly loaded services list.
     */
    static class ShowItemsRunnable implements Runnable {
        final SocialNetworksFragment fragment;
        final List list;

        ShowItemsRunnable(SocialNetworksFragment fragment, List list) {
            this.fragment = fragment;
            this.list = list;
        }

        @Override
        public void run() {
            fragment.adapter.setItems(list);
        }
    }

    /**
     * Confirms sign-in for a service that needs a Flipboard account; the positive button calls
     * signIn with the chosen service.
     */
    static class SignInConfirmListener extends FLDialogAdapter {
        final SocialNetworksFragment fragment;
        final ConfigService service;

        SignInConfirmListener(SocialNetworksFragment sn, ConfigService conf)
        {
            this.fragment = sn;
            this.service = conf;
        }

        @Override
        public final void onPositiveClicked(DialogFragment dialogfragment)
        {
            fragment.signIn(service);
        }
    }

    static class RebuildItemsRunnable implements Runnable {

        final SocialNetworksFragment fragment;

        RebuildItemsRunnable(SocialNetworksFragment sn){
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
}
