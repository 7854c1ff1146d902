/*
 * Shows an item's share dialog: a grid of share targets on top, followed by a list of item
 * actions. newInstance decides which action keys apply to the item, or returns null when the item
 * cannot share its link. onCreateView builds the grid in ordered passes: the last-used target from
 * "pref_service_id" comes first, then email or WeChat, then the other accounts and services, and
 * other_apps last. The grid row is placed ahead of the action keys in an ActionItemListAdapter.
 * Grid clicks land in onItemClick here, which records the chosen target and hands off to
 * SocialHelper or shareToWeChat, while list clicks go to the adapter. The adapters read section,
 * item, navFrom and debugDialog from this fragment.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLGridView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog fragment for an item. It shows a grid of social networks to share a link to the item, followed by
 * a list of item action options (e.g. read later, add to magazine, etc.)
 */
public class ItemShareOptionsFragment extends FLDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Only set in onCreate, and only when a WeChat manager exists. Otherwise it stays false, which
     * keeps the WeChat grid entries out.
     */
    private boolean weChatReady;
    private WeChatServiceManager weChatServiceManager;

    /**
     * Shown by ActionItemListAdapter when "option_debug" is clicked.
     */
    FLAlertDialog debugDialog;
    public Section section;
    public FeedItem item;
    /**
     * Action keys from newInstance, listed after the "share_targets" row.
     */
    public List<String> shareOptions;
    UsageEvent.SocialActionNavFrom navFrom;
    final FlipboardManager flipboardManager = FlipboardManager.instance;


    /**
     * Returns null when the item is null, has no type, or cannot share its link, so callers must
     * handle null. The section is dereferenced without a check, so it must be non-null. Options
     * are appended in display order. Past the first guard canShareLink is already true, so adding
     * to a magazine depends only on the restriction check.
     */
    public static ItemShareOptionsFragment newInstance(Section section, FeedItem item, UsageEvent.SocialActionNavFrom navFrom, FLAlertDialog debugDialog) {
        if (item == null || item.type == null || !item.canShareLink) {
            return null;
        }

        List<String> shareOptions = new ArrayList<>();
        if (item.canShareLink && !FlipboardManager.isRestricted()) {
            shareOptions.add("option_add_to_magazine");
        }

        boolean inMagazine = section.isOwnedBy(FlipboardManager.instance.user);
        boolean isAuthor = item.isAuthor(FlipboardManager.instance.user);
        String sectionForMessage = FlipboardUtil.getMagazineTarget(section, item);
        // Removing needs ownership of the section or authorship of the item, plus a magazine
        // target, while promoting to cover also needs ownership. For example, the author of an
        // item in someone else's magazine gets "remove" but not "promote".
        if ((inMagazine || isAuthor) && sectionForMessage != null) {
            shareOptions.add("option_remove_from_magazine");

            if (inMagazine) {
                shareOptions.add("option_promote_to_cover");
            }
        }

        if (item.canSaveImage()) {
            shareOptions.add("option_save_image_to_disk");
        }

        if (SocialHelper.flipboardManager.user.isNotInLaunchActivity()) {
            shareOptions.add("option_read_later");
        }

        // "View on web" and "flag inappropriate" are added for every item that passes the first
        // guard.
        shareOptions.add("option_view_on_web");

        // "Less like this" needs either an author section link on the primary item or a non-empty
        // source domain.
        if (item.getPrimaryItem().getAuthorSectionLink() != null || !JavaUtil.isEmpty(item.sourceDomain)) {
            shareOptions.add("option_less_like_this");
        }

        shareOptions.add("option_flag_inappropriate");

        if (SocialHelper.flipboardManager.bugReportEnabled) {
            shareOptions.add("option_report_bug");
        }

        if (debugDialog != null) {
            shareOptions.add("option_debug");
        }

        // The values are stored in fields of this instance rather than in an arguments Bundle.
        ItemShareOptionsFragment f = new ItemShareOptionsFragment();
        f.shareOptions = shareOptions;
        f.section = section;
        f.item = item;
        f.debugDialog = debugDialog;
        f.navFrom = navFrom;

        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a dialog with no title bar in the translucent dark style.
        setStyle(STYLE_NO_TITLE, R.style.Widget_dialog_TranslucentDark);

        // No WeChat manager is set up, so WeChat sharing stays off
        weChatServiceManager = null;

        if (weChatServiceManager != null) {
            weChatReady = weChatServiceManager.isWeChatInstalled();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_share, container, false);
        ListView actionList = (ListView) view.findViewById(R.id.item_action_options);

        // On tablets the action list is fixed to the narrow column width. On phones it wraps its
        // content, and in both cases it is centered.
        if (FlipboardApplication.instance.isTabletMode) {
            int width = getResources().getDimensionPixelSize(R.dimen.tablet_layout_narrow_column_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            actionList.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            actionList.setLayoutParams(params);
        }

        // setup the share targets list
        View shareTargets = inflater.inflate(R.layout.dialog_fragment_share_share_targets, container, false);
        FLGridView sharingOptions = (FLGridView) shareTargets.findViewById(R.id.item_share_options);
        sharingOptions.setOnItemClickListener(this);
        List<AccountItem> accounts = new ArrayList<>();
        // Holds the last chosen target, which onItemClick writes: "wechat_chat", "wechat_stream",
        // "email", or a service name. Choosing other_apps never writes it.
        final String preferredServiceName = FlipboardManager.instance.sharedPreferences.getString("pref_service_id", null);

        /*  Pass One:
            The last used service goes to the front
         */
        if (preferredServiceName != null) {
            if (preferredServiceName.equals("wechat_chat")) {
                accounts.add(new AccountItem(AccountItem.Type.wechat_chat));
            } else if (preferredServiceName.equals("wechat_stream")) {
                accounts.add(new AccountItem(AccountItem.Type.wechat_stream));
            } else if (preferredServiceName.equals("email")){
                accounts.add(new AccountItem(AccountItem.Type.email));
            } else {
                // For a service name, the first loop adds signed-in composing accounts whose
                // config service name matches. The second loop then adds composing services the
                // user is not signed in to whose name matches.
                for (ConfigService service : flipboardManager.getAccountServices()) {
                    Account account = flipboardManager.user.getAccountForService(service.id);
                    if (account != null) {
                        if (service.canCompose) {
                            final ConfigService configService = flipboardManager.getConfigService(account.getService());

                            if (preferredServiceName.equals(configService.getName())) {
                                accounts.add(new AccountItem(account, configService));
                            }
                        }
                    }
                }

                for (ConfigService service : flipboardManager.getConfigServices()) {
                    // Excluding account services keeps a service from appearing both as a
                    // signed-in account and as a not-signed-in entry.
                    if (service.canCompose && !flipboardManager.getAccountServices().contains(service)) {
                        if (preferredServiceName.equals(service.getName())) {
                            accounts.add(new AccountItem(service));
                        }
                    }
                }
            }
        }

        /*  Pass Two:
            Email, or WeChat when it is ready
         */
        if (!FlipboardManager.isChinaBuild) {
            // On builds that are not China builds, email comes right after the preferred target.
            // It is skipped if email was itself the preferred target, so it is listed once.
            if (preferredServiceName == null || !preferredServiceName.equals("email")) {
                accounts.add(new AccountItem(AccountItem.Type.email));
            }
        }

        // WeChat entries need both a China build and weChatReady. Each is skipped if pass one
        // already added it.
        if (FlipboardManager.isChinaBuild && weChatReady) {
            if (preferredServiceName == null || !preferredServiceName.equals("wechat_chat")) {
                accounts.add(new AccountItem(AccountItem.Type.wechat_chat));
            }

            if (preferredServiceName == null || !preferredServiceName.equals("wechat_stream")) {
                accounts.add(new AccountItem(AccountItem.Type.wechat_stream));
            }
        }

        /*  Pass Three:
            All other accounts
         */
        for (ConfigService service : flipboardManager.getAccountServices()) {
            Account account = flipboardManager.user.getAccountForService(service.id);
            if (account != null) {
                if (service.canCompose) {
                    final ConfigService configService = flipboardManager.getConfigService(account.getService());
                    // The preferred item is skipped because pass one already put it at the front.
                    // For example, with the pref set to "X" and a signed-in account on the service
                    // named "X", pass one puts it at index 0 and this loop passes over it.
                    if (preferredServiceName != null && preferredServiceName.equals(configService.getName())) {
                        continue;
                    }
                    accounts.add(new AccountItem(account, configService));
                }
            }
        }

        for (ConfigService service : flipboardManager.getConfigServices()) {
            if (service.canCompose && !flipboardManager.getAccountServices().contains(service)) {
                if (preferredServiceName != null && preferredServiceName.equals(service.getName())) {
                    continue;
                }
                accounts.add(new AccountItem(service));
            }
        }

        // On China builds, email goes after all accounts and services, with the same skip when it
        // is the preferred target.
        if (FlipboardManager.isChinaBuild) {
            if (preferredServiceName == null || !preferredServiceName.equals("email")) {
                accounts.add(new AccountItem(AccountItem.Type.email));
            }
        }

        // The other_apps target is added last in every case.
        accounts.add(new AccountItem(AccountItem.Type.other_apps));

        AccountAdapter accountAdapter = new AccountAdapter(this, getActivity(), accounts);
        sharingOptions.setAdapter(accountAdapter);

        // setup the rest of the list
        ActionItemListAdapter listAdapter = new ActionItemListAdapter(this, shareTargets);
        actionList.setAdapter(listAdapter);
        actionList.setOnItemClickListener(listAdapter);
        // Added first, so the grid is at position 0 of the list.
        listAdapter.actions.add("share_targets");
        if (shareOptions != null) {
            listAdapter.actions.addAll(shareOptions);
        }

        return view;
    }

    /**
     * The sharing work runs only when a WeChat manager is set. It builds the reference bundle and,
     * for posts, rewrites the link into a share URL. It then submits a share usage event tagged
     * "wechat".
     */
    private void shareToWeChat(final FeedItem item) {
        // The image URLs are looked up but not used yet
        if (item.isSection()) {
            if (section.sectionItem != null && section.sectionItem.getCoverImage() != null) {
                String coverImageUrl = section.sectionItem.getCoverImage().getSmallestUrl().trim();
            }
        } else {
            String itemImageUrl = item.getBestUrl(72, 72);
            if (itemImageUrl == null) {
                itemImageUrl = item.getPrimaryItem().getBestUrl(72, 72);
            }
        }

        if (weChatServiceManager != null) {
            Bundle referenceBundle = SocialHelper.buildReferenceBundle(item, section, navFrom);
            boolean isPost = item.isPost();

            // Only posts whose bundle carries a reference link are rewritten; other bundles stay
            // as built.
            if (isPost && referenceBundle.containsKey("flipboard.extra.reference.link")) {
                String link = referenceBundle.getString("flipboard.extra.reference.link");
                // The original link is URL-encoded so that its own query characters stay inside
                // the outer url parameter.
                String encodedLink = HttpUtil.urlEncode(link);
                String deviceType = FlipboardApplication.instance.isTabletMode ? "apad" : "aphone";
                String udid = FlipboardManager.instance.udid;
                String userid = FlipboardManager.instance.user.uid;
                String itemId = item.id;
                final String shareUrlTemplate = "https://m.sharelink.example/share?url=%s&social=%s&deviceType=%s";
                String shareUrl = String.format(shareUrlTemplate, encodedLink, "wechat", deviceType);

                // Each of udid, userid and item_id is appended only when non-empty. For example,
                // udid "abc", an empty userid and item id "42" add "&udid=abc&item_id=42".
                if (!TextUtils.isEmpty(udid)) {
                    shareUrl += String.format("&udid=%s", udid);
                }

                if (!TextUtils.isEmpty(userid)) {
                    shareUrl += String.format("&userid=%s", userid);
                }

                if (!TextUtils.isEmpty(itemId)) {
                    shareUrl += String.format("&item_id=%s", itemId);
                }
                referenceBundle.putString("flipboard.extra.reference.link", shareUrl);
            }

            // The event is logged under the section category when the item is a section, and under
            // the item category otherwise.
            UsageEvent usage = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item,
                    UsageEvent.EventAction.share, section, item, "wechat");
            usage.submit();
        }
    }

    /**
     * Ignores clicks while interaction is blocked, and ignores views not tagged with an
     * AccountItem by AccountAdapter. Every target except other_apps is saved to "pref_service_id",
     * so it comes first the next time the dialog opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!FlipboardManager.instance.isInteractionBlocked()) {
            SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
            Object tag = view.getTag();
            if (tag instanceof AccountItem) {
                if (((AccountItem) tag).type == AccountItem.Type.wechat_chat) {
                    prefs.edit().putString("pref_service_id", "wechat_chat").apply();
                    shareToWeChat(item);
                } else if (((AccountItem) tag).type == AccountItem.Type.wechat_stream) {
                    prefs.edit().putString("pref_service_id", "wechat_stream").apply();
                    shareToWeChat(item);
                } else if (((AccountItem) tag).type == AccountItem.Type.email) {
                    prefs.edit().putString("pref_service_id", "email").apply();
                    SocialHelper.shareByEmail((FlipboardActivity) getActivity(), item, section, navFrom);
                } else if (((AccountItem) tag).type == AccountItem.Type.other_apps) {
                    SocialHelper.shareItem((FlipboardActivity) getActivity(), item, section, navFrom);
                } else {
                    // The account is checked before the type, so signed-in items go to
                    // composeWithAccount. Services the user is not signed in to go to
                    // loginAndShare. Both paths save the service name, which the constructors set.
                    if (((AccountItem) tag).account != null) {
                        prefs.edit().putString("pref_service_id", ((AccountItem) tag).service.getName()).apply();
                        SocialHelper.composeWithAccount(((AccountItem) tag).account, (FlipboardActivity) getActivity(), item, section, navFrom);
                    } else if (((AccountItem) tag).type == AccountItem.Type.service_not_signed_in) {
                        prefs.edit().putString("pref_service_id", ((AccountItem) tag).service.getName()).apply();
                        SocialHelper.loginAndShare(((AccountItem) tag).service, (FlipboardActivity) getActivity(), item, section, navFrom);
                    }
                }

                // The dialog is dismissed after every tagged click, once the chosen share path has
                // been started.
                dismissAllowingStateLoss();
            }
        }
    }
}
