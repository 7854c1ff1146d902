/*
 * Backs a compose screen where the user writes a post, picks an account and optional share
 * targets, attaches a photo or text file, and sends it. onCreate reads the launch arguments into
 * the reference fields and chooses an account, and onCreateView builds the view, loads any
 * attached stream and binds that account. bindAccount is the hub: it stores the account and share
 * targets, may start an asynchronous share target request whose callback calls bindAccount again,
 * and refreshes the header, prefilled text, counter and link preview. A photo first gets a
 * reserved URL and is uploaded in send just before the compose call. Replies from the account
 * chooser, camera and gallery arrive through onActivityResult under request codes 7801, 7802 and
 * 7803.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageToUpload;
import flipboard.util.Log;
import flipboard.util.ObserverAdapter;
import flipboard.util.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.Flap$TypedResultObserver;

public class ComposeFragment extends FlipboardFragment {
    /**
     * Logger tagged "compose", shared by every instance; it records failed share target fetches,
     * failed uploads and failed sends.
     */
    static Log log = Log.getLogger("compose");

    /**
     * Id of the referenced item, read from the arguments. When set, send looks the item up in
     * section for usage logging, failure dialogs use the share wording, and on the "twitter"
     * service the prefilled text comes from buildShareText.
     */
    String referenceId;

    private String referenceTitle;
    private String referenceAuthor;
    private String referenceService;
    /**
     * Compared against "section" in send, so that a section share is logged when no feed item
     * matches referenceId.
     */
    String referenceType;
    /**
     * Service id of a viewed post; onCreateView prefers the composable account for this service
     * over the one chosen in onCreate.
     */
    private String postServiceId;

    /**
     * Looked up from the section id argument and left null when no id is given. It is used to find
     * the referenced feed item and is passed to compose and to usage events.
     */
    Section section;

    /**
     * The link to be shared. It might be null.
     */
    String shareLink;

    // This can be whatever text should be included in a share
    private String sharedText;

    /**
     * Link of the item referenced in this compose (or null).
     */
    String referenceLink;

    /**
     * Currently bound account, set in onCreate and afterwards replaced through bindAccount.
     * bindAccount compares the new account against it to detect a switch, and the share target
     * callbacks compare against it to drop stale results.
     */
    Account account;
    /**
     * Pending share target fetch, or null. While it is non-null the send button is disabled and
     * the fetching indicator shows. bindAccount starts at most one fetch at a time, and the
     * callbacks reset this field to null.
     */
    Flap.ShareListRequest shareListRequest;
    /**
     * Set when a fetch returned no usable targets or failed. Without it, the bindAccount call made
     * from the callback would start the same request again in a loop. It is reset when the account
     * changes.
     */
    boolean shareTargetsFailed;
    /**
     * Built once a URL has been reserved for a photo. When it is non-null, send uploads the image
     * first and composes only after the upload emits.
     */
    ImageToUpload imageToUpload;
    /**
     * Service id of the bound account, copied in bindAccount and passed to compose and to usage
     * events.
     */
    String serviceName;
    /**
     * Parsed from the nav-from argument. It stays null when the argument is absent or is not a
     * valid constant, and in debug mode that null triggers a warning dialog.
     */
    UsageEvent.SocialActionNavFrom navFrom;
    private Bundle arguments;

    /**
     * Manager singleton captured at construction; it supplies the user, config services,
     * preferences and the main-thread poster used by every async callback here.
     */
    FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Absolute path of the camera output file in the external cache dir. It is null when that dir
     * is unavailable, and then the take-picture item only shows a toast.
     */
    private String photoPath;

    /**
     * Whether the text field holds user content. While it is false, bindAccount may overwrite the
     * field with generated text on each account switch; once it is true, bindAccount only appends
     * links. Typing sets it and clear-all resets it.
     */
    boolean userEdited = false;

    /**
     * Composable accounts in reverse config-service order, as returned by loadComposeAccounts; the
     * first entry is the default when nothing else picks an account.
     */
    private List<Account> accounts;
    /**
     * Selected share targets, keyed by remote id with display names as values. send turns its keys
     * into the target id list. For services without share targets, bindAccount replaces it with
     * one entry that maps the service id to itself.
     */
    private FLObject shareTargets;

    public ComposeFragment() {
        super();
        // Registering for the options menu lets onCreateOptionsMenu add the compose menu items
        // handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Reads the launch arguments, checks the user, chooses an account and captures the reference
     * and the shared text. It runs before onCreateView, which relies on accounts and account being
     * set here. When the user has no uid, it starts the first-run screen, finishes the activity
     * and returns early, leaving those fields unset.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();
        // A missing argument bundle is treated as empty, so the later lookups return null instead
        // of failing.
        if (arguments == null) {
            arguments = new Bundle();
        }
        String navFromRaw = arguments.getString("extra_nav_from");
        if (navFromRaw != null) {
            // An unknown name makes valueOf throw; the exception is only printed and navFrom stays
            // null.
            try {
                navFrom = UsageEvent.SocialActionNavFrom.valueOf(navFromRaw);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (navFrom == null && FlipboardManager.instance.debugMode) {
            // just in debug mode
            FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
            dialogFragment.message = "\"From\" usage is missing for this case, " +
                    "please report this (debugging message only)";
            dialogFragment.show(getFragmentManager(), "missing_usage");
        }
        boolean launchedByFlipboard = arguments.getBoolean("launched_by_flipboard_activity", false);
        String sectionId = arguments.getString("extra_section_id");
        if (sectionId != null) {
            this.section = FlipboardManager.instance.user.findSection(sectionId);
        }

        if (flipboardManager.user == null || !flipboardManager.user.isUidSet()) {
            log.error("User id not exist because user has not built TOC yet, no way to compose anything. Cancelling compose");
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if (activity != null) {
                // First-run state is prepared before the welcome screen is launched.
                // REORDER_TO_FRONT brings an existing instance of that screen forward instead of
                // stacking a new one.
                FlipboardManager.instance.prepareFirstRun();
                Intent welcomeIntent = new Intent(getActivity(), FirstRunActivity.class);
                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(welcomeIntent);

                activity.finish();
            }
            return;
        }

        accounts = loadComposeAccounts();
        // With no composable account, the keyboard is kept hidden and the chooser opens at once,
        // so the user picks an account before typing.
        if (accounts == null || accounts.isEmpty()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            openAccountChooser();
        }

        // getExternalCacheDir can return null, and then photoPath stays null. Otherwise the path
        // gets a trailing separator if needed, followed by sharePhoto.jpg.
        File path = getActivity().getExternalCacheDir();
        if (path != null) {
            photoPath = path.getAbsolutePath();
            if (!photoPath.endsWith("/")) {
                photoPath += "/";
            }
            photoPath += "sharePhoto.jpg";
        }

        // Account choice, in order: the account named by the selected-account argument; otherwise
        // the service last used for a successful send, which send saves under
        // pref_compose_account_id; otherwise, in China builds, an account whose service is "weibo"
        // (the loop keeps the last match); otherwise accounts.get(0), which belongs to the last
        // composable config service.
        if (account == null && !accounts.isEmpty()) {
            String selectedAccountId = arguments.getString("flipboard.extra.selectedAccount");
            if (selectedAccountId != null) {
                account = flipboardManager.user.getAccountForService(selectedAccountId);
            } else {
                String lastServiceId = FlipboardManager.instance.prefs.getString("pref_compose_account_id", null);
                if (lastServiceId != null && flipboardManager.user != null) {
                    account = flipboardManager.user.getAccountForService(lastServiceId);
                }
                if (account == null && FlipboardManager.isChinaBuild) {
                    for (Account acc : accounts) {
                        if (acc.getService() != null && "weibo".equals(acc.getService())) {
                            account = acc;
                        }
                    }
                }
                if (account == null) {
                    account = accounts.get(0);
                }
            }
        }

        // All the reference fields come from the arguments. shareLink starts as the reference link
        // and may be replaced by a link found in the shared text.
        if (arguments != null) {
            referenceId = arguments.getString("flipboard.extra.reference");
            referenceTitle = arguments.getString("flipboard.extra.reference.title");
            referenceAuthor = arguments.getString("flipboard.extra.reference.author");
            referenceLink = arguments.getString("flipboard.extra.reference.link");
            referenceService = arguments.getString("flipboard.extra.reference.service");
            postServiceId = arguments.getString("flipboard.extra.post.service.id");
            referenceType = arguments.getString("flipboard.extra.reference.type");

            shareLink = referenceLink;

            sharedText = arguments.getString(Intent.EXTRA_TEXT);
        }

        // The shared text may contain a link of its own
        if (sharedText != null) {
            // Only the first link found becomes shareLink. If the text is exactly that link and
            // the bound account is not on "twitter", the text is emptied, because the link already
            // appears in the reference preview. On "twitter", where the preview is hidden, the
            // text keeps the link inline.
            Set<String> urls = AndroidUtil.findLinks(sharedText, 0);
            if (urls.size() > 0) {
                shareLink = urls.iterator().next();
                if (account != null && !account.getService().equals("twitter")) {
                    // Outside of Twitter, text that is only the link is dropped
                    if (shareLink.equals(sharedText))
                        sharedText = "";
                }
            }
            // Non-empty incoming text counts as a user edit unless another screen of the app
            // launched the compose. An edit flag stops bindAccount from writing generated share
            // text over that text.
            if (sharedText.length() > 0) {
                userEdited = !launchedByFlipboard;
            }
        }
    }

    /**
     * Inflates the layout, binds the account chosen in onCreate and loads any attached stream: a
     * plain-text file's contents or a photo. It then rebinds to a preferred account if one matches
     * the viewed post or the reference service. The text watcher is installed last, so setting the
     * text programmatically here does not mark it as edited.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.compose_fragment, container, false);

        // setHasOptionsMenu(true) runs before any view binding.
        setHasOptionsMenu(true);

        TextView text = ((TextView) view.findViewById(R.id.compose_text));
        text.setTypeface(FlipboardManager.instance.typeface);
        bindAccount(view, account, shareTargets);

        if (shareLink != null) {
            // With a link present, the counter and preview are refreshed so the link's effect on
            // length and on the preview shows at once, even when no account was bound.
            updateCharCount(view);
            updateReferenceView(view);
        }

        Uri uri = null;

        if (arguments != null) {
            uri = (Uri) arguments.get(Intent.EXTRA_STREAM);
        }

        if (uri != null) {
            final String filePath = FlipboardUtil.getFilePath(uri, getActivity());
            // Paths that can't be resolved, or that point inside the app's own data dir, are
            // refused with a toast, so a shared stream cannot attach the app's private files.
            if (filePath == null || isInAppDataDir(filePath)) {
                final FlipboardActivity activity = (FlipboardActivity) getActivity();
                FLToast.showMessage(activity, activity.getString(R.string.compose_photo_file_not_found_title));
            } else {
                File file = new File(filePath);
                // Plain-text files are read into sharedText; any other type is treated as a photo
                // and passed to uploadImage.
                String mimeType = HttpUtil.getMimeType(file);

                // If it's a file then maybe it's text
                if (mimeType != null && mimeType.equalsIgnoreCase("text/plain")) {
                    // Read the text file
                    try {
                        FileReader fileReader = new FileReader(file);
                        BufferedReader reader = new BufferedReader(fileReader);

                        try {
                            String line = null;
                            final StringBuilder builder = new StringBuilder();
                            final int textLengthLimit = 10000; // Characters
                            final String tooLongTextAppendix = "..."; // Should be shorter than text length limit

                            line = reader.readLine();
                            // Reading stops once the builder reaches 10000 chars, and a line that
                            // would overflow is cut so the result ends in "..." at exactly 10000.
                            // With 9990 chars and a 20-char line, 7 chars of the line are appended
                            // and "..." brings the total to 10000, which ends the loop. If a
                            // newline already took the builder past 9997, setLength first trims it
                            // back to 9997.
                            while (builder.length() < textLengthLimit && line != null) {
                                if (builder.length() + line.length() > textLengthLimit) {
                                    builder.setLength(Math.min(builder.length(), textLengthLimit - tooLongTextAppendix.length()));
                                    builder.append(line.substring(0, textLengthLimit - tooLongTextAppendix.length() - builder.length()));
                                    builder.append(tooLongTextAppendix);
                                } else {
                                    builder.append(line);
                                }

                                line = reader.readLine();

                                // Line breaks are added only between lines, so the last line gets
                                // no trailing newline.
                                if (line != null) {
                                    builder.append("\n");
                                }
                            }

                            sharedText = builder.toString();
                        } catch (IOException ex) {
                            // On a read error the failure is logged and sharedText keeps its
                            // earlier value.
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            fileReader.close();
                            reader.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    uploadImage(filePath);
                }
            }
        }

        Account preferredAccount = null;

        // See if we have a service account for a post that was viewed
        if (postServiceId != null) {
            // The account for the viewed post's service wins only if it is among the composable
            // accounts; contains also returns false when the lookup returned null.
            Account account = flipboardManager.user.getAccountForService(postServiceId);
            if (accounts.contains(account)) {
                preferredAccount = account;
            }
        }

        // See if we have any referenced accounts
        if (preferredAccount == null && referenceService != null) {
            // Iterates from the end of the reversed list, which is config-service order, and takes
            // the first account whose service matches the reference service.
            for (int i = accounts.size(); i-- > 0; ) {
                if (referenceService.equals(accounts.get(i).getService())) {
                    preferredAccount = accounts.get(i);
                    break;
                }
            }
        }

        if (preferredAccount != null) {
            // Rebinding restores the share targets that bindAccount last saved on that account's
            // metadata.
            bindAccount(view, preferredAccount, preferredAccount.metadata.selectedShareTargets);
        }

        if (sharedText != null) {
            // Clearing and appending replaces whatever bindAccount wrote with the shared or file
            // text, then the counter is refreshed for it.
            text.setText("");
            text.append(sharedText);
            updateCharCount(view);
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // On "twitter", deleting the last char of the inline reference link removes the rest
            // of it. For example, with a 20-char link, text ending in its first 19 chars loses
            // those 19 chars and the cursor moves to the end. The setText call re-enters this
            // watcher, which normally takes the else branch. Any other change refreshes the
            // counter and marks the text as edited.
            @Override
            public void afterTextChanged(Editable editable) {
                // On Twitter, if the text ends with the referenceLink minus its last character, the link is removed
                // from the composition and the cursor is placed at the end.
                boolean isOnTwitter = account != null && "twitter".equals(account.getService());
                TextView text = (TextView)view.findViewById(R.id.compose_text);
                String txt = text.getText().toString();

                if(isOnTwitter && referenceLink != null && txt != null && txt.endsWith(referenceLink.substring(0, referenceLink.length() - 1))) {
                    String result = txt.substring(0, txt.length() - (referenceLink.length() - 1));

                    EditText edittext = (EditText) view.findViewById(R.id.compose_text);
                    edittext.setText(result);
                    // move cursor to last position
                    edittext.setSelection(result.length());
                }
                else {
                    updateCharCount(view);
                    userEdited = true;
                }
            }
        });

        // Only wires the click; updateSendButton decides whether the button is enabled.
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener(){public void onClick(View view){ send(); }});

        return view;
    }

    /**
     * Cancels a pending share target fetch so that it is not left running after the fragment is
     * destroyed.
     */
    @Override
    public final void onDestroy() {
        if (shareListRequest != null) {
            shareListRequest.cancel();
            shareListRequest = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the chooser with the current service and share targets preselected. Its reply comes
     * back to onActivityResult under request code 7801.
     */
    final void openAccountChooser() {
        Intent intent = new Intent(getActivity(), ChooseAccountActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        if (shareTargets != null) {
            ShareHelper.putShareTargets(intent, shareTargets);
        }
        startActivityForResult(intent, 7801);
    }

    /**
     * Collects the user's accounts for config services marked canCompose, skipping services
     * without an account, then reverses the list. For example, config order A, B, C with accounts
     * only for A and C gives [C, A].
     */
    private List<Account> loadComposeAccounts() {
        // accounts are returned in reverse order
        List<Account> accounts = new ArrayList<Account>();
        for (ConfigService configService : flipboardManager.getConfigServices()) {
            Account account = flipboardManager.user.getAccountForService(configService.id);
            if (account != null && configService.canCompose) {
                accounts.add(account);
            }
        }
        Collections.reverse(accounts);
        return accounts;
    }

    /*
     * Called when the user hits send.
     */
    public void send() {
        // Hides the soft keyboard of whichever view has focus before the progress dialog appears.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
              View currentFocus = activity.getCurrentFocus();
              if (currentFocus != null) {
                  imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
              }
            }
        }

        // Without a bound account there is nothing to send through, so a toast explains this and
        // no progress dialog is shown.
        if(account == null) {
            // Shouldn't be here
            log.error("No services logged in, no way to compose anything. Cancelling compose");
            if(activity != null)
                FLToast.showMessage(activity, activity.getString(R.string.compose_no_account_error));
            return;
        }

        String text = null;
        View view = getView();
        if (view != null && (view.findViewById(R.id.compose_text)) != null) {
            text = String.valueOf(((TextView) view.findViewById(R.id.compose_text)).getText());
        }
        if (text == null) {
            text = null;
        }

        final String finalText = text;

        // The share target ids are the keys of shareTargets, or null when no targets are set.
        ArrayList<String> selectedShareTargetIds = null;
        if (shareTargets != null) {
            selectedShareTargetIds = new ArrayList<String>(shareTargets.keySet());
        }

        // Receives the outcome of compose. Every branch posts to the main thread before touching
        // views, preferences or dialogs, and finds the progress dialog by its "uploading" tag.
        final ServiceReloginObserver reloginObserver = new ServiceReloginObserver() {
            @Override
            public void notifySuccess(final Object result) {
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override public void run() {
                        // Saving the service id here lets the next onCreate preselect this
                        // account.
                        FlipboardManager.instance.prefs.edit().putString("pref_compose_account_id", account.profile.service).commit();

                        // Usage logging picks one of three events: an item share when referenceId
                        // names an item in section; a section share when referenceType is
                        // "section" and a section exists; otherwise a compose event that carries
                        // shareLink.
                        FeedItem feedItem = (section != null) ? section.findItemById(referenceId) : null;
                        UsageEvent event = null;

                        if (feedItem != null) {
                            event = UsageHelper.createItemEvent(UsageEvent.EventCategory.item,
                                    UsageEvent.EventAction.share, section, feedItem, serviceName);
                            event.set(UsageEvent.CommonEventData.nav_from, navFrom);
                            event.submit();
                        } else if ("section".equals(referenceType) && section != null) {
                            event = UsageHelper.createUrlEvent(UsageEvent.EventCategory.section,
                                    UsageEvent.EventAction.share, section, shareLink, serviceName);
                            event.set(UsageEvent.CommonEventData.nav_from, navFrom);
                            event.submit();
                        } else {
                            event = UsageHelper.createUrlEvent(UsageEvent.EventCategory.social,
                                    UsageEvent.EventAction.compose, section, shareLink, serviceName);
                            event.set(UsageEvent.CommonEventData.nav_from, navFrom);
                            event.submit();
                        }

                        FlipboardActivity activity = getActivity();
                        if (activity != null) {
                            // The progress dialog is only looked up while the activity is resumed.
                            // The success toast and finish happen in either case.
                            if (activity.resumed) {
                                DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag("uploading");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                            activity.getToast().show(R.drawable.gradient_nav_icon_check, activity.getString(R.string.compose_share_success));
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                log.warn("Sending message failed: %s", message);

                flipboardManager.postOnMainThread(new Runnable() {
                    @Override public void run() {
                        FlipboardActivity activity = (FlipboardActivity)ComposeFragment.this.getActivity();
                        if (activity != null && activity.resumed) {
                            DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag("uploading");
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // Message choice: with a reference, the share-failure strings are
                            // used, and otherwise the compose-error strings. Within each pair, the
                            // variant depends on whether the network is available.
                            String err =
                                    referenceId != null ?
                                            activity.getString(NetworkManager.instance.isNetworkAvailable() ?
                                                    R.string.generic_share_failure_title : R.string.generic_share_failure_title_no_server) :
                                            activity.getString(NetworkManager.instance.isNetworkAvailable() ?
                                                    R.string.compose_title_error : R.string.compose_title_error_no_server);
                            FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                            dialogFragment.setTitle(referenceId != null ? R.string.generic_share_failure_title_single : R.string.compose_title_error_single);
                            dialogFragment.message = err;
                            dialogFragment.setNeutralText(R.string.ok);
                            dialogFragment.show(getFragmentManager(), "error");
                        }
                    }
                });
            }

            @Override
            public void reloginToService(String serviceName, String serviceId) {
                // After the base relogin handling runs, the progress dialog is dismissed so it
                // does not stay on screen during the relogin.
                super.reloginToService(serviceName, serviceId);

                flipboardManager.postOnMainThread(new Runnable() {
                    @Override public void run() {
                        DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag("uploading");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            protected FlipboardActivity getActivity() {
                return (FlipboardActivity)ComposeFragment.this.getActivity();
            }
        };

        // The progress dialog is tagged "uploading" so the observer callbacks can find and dismiss
        // it. Cancelling it only dismisses the dialog; the send keeps running.
        final FLProgressDialogFragment progressDialogFragment = new FLProgressDialogFragment();
        progressDialogFragment.setMessage(R.string.compose_uploading);
        progressDialogFragment.listener = new FLDialogAdapter() {
            @Override
            public final void onDialogCanceled(DialogFragment dialog) {
                dialog.dismiss();
            }
        };
        progressDialogFragment.show(getFragmentManager(), "uploading");

        final ArrayList<String> finalSelectedShareTargetIds = selectedShareTargetIds;

        // With a photo, the image is uploaded first, and compose runs in onNext on the main thread
        // with the text captured above. An upload error dismisses the progress dialog and shows an
        // alert. Without a photo, compose runs at once.
        if (imageToUpload != null) {
            FlapClient.uploadImage(imageToUpload)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public final void onNext(Object o) {
                            flipboardManager.compose(referenceId, finalText, serviceName, finalSelectedShareTargetIds, shareLink, section, navFrom, reloginObserver);
                        }

                        @Override
                        public final void onError(Throwable e) {
                            log.warn("Uploading image failed: %s", e);
                            progressDialogFragment.dismiss();

                            FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                            dialogFragment.setTitle(R.string.compose_uploading_image_title);
                            dialogFragment.setMessage(R.string.compose_uploading_image_message);
                            dialogFragment.setNeutralText(R.string.ok);
                            dialogFragment.show(getFragmentManager(), "error");
                        }

                        @Override
                        public final void onCompleted() {
                        }
                    });
        } else {
            FlipboardManager.instance.compose(referenceId, text, serviceName, selectedShareTargetIds, shareLink, section, navFrom, reloginObserver);
        }
    }

    /**
     * True when the service uses share targets but none are selected yet. This drives both the
     * fetch in bindAccount and the header text.
     */
    private boolean needsShareTargets(ConfigService configService) {
        return configService.supportsShareTargets && (shareTargets == null || shareTargets.isEmpty());
    }

    /**
     * Makes account the current one and redraws the header, counter, text and preview for it; it
     * must run on the main thread. A null account shows the tap-to-choose state. The share target
     * callbacks call it again with the fetched targets, so one switch can bind twice: once while
     * fetching and once with the results.
     */
    final void bindAccount(final View view, final Account account, FLObject shareTargets) {
        assert flipboardManager.isMainThread();

        if (account == null) {
            // no account chosen, show initial state
            view.findViewById(R.id.user_profile_pic).setBackgroundResource(R.drawable.im_avatar_empty);
            ((FLTextIntf) view.findViewById(R.id.user_service)).setText(getResources().getString(R.string.compose_tap_to_choose_account));
        } else {
            serviceName = account.getService();

            ConfigService configService = flipboardManager.getConfigService(String.valueOf(serviceName));
            // Targets are discarded for services that don't support them; further down, such
            // services get a single placeholder target.
            if (!configService.supportsShareTargets) {
                shareTargets = null;
            }

            // Switching accounts cancels the old account's fetch and clears the failure flag, so
            // the new account can fetch its own targets.
            if (this.account != account) {
                if (shareListRequest != null) {
                    shareListRequest.cancel();
                    shareListRequest = null;
                }
                shareTargetsFailed = false;
            }

            this.account = account;
            this.shareTargets = shareTargets;

            // The selection is saved on the account, so a later bind of the same account, for
            // example from onCreateView, can restore it.
            this.account.metadata.selectedShareTargets = this.shareTargets;
            this.account.save();
            assert flipboardManager.isMainThread();

            // A fetch starts only when targets are missing, no request is pending and the last
            // request didn't fail for this account.
            if (this.needsShareTargets(configService) && shareListRequest == null && !shareTargetsFailed) {
                final Account boundAccount = this.account;
                final ConfigService service = configService;
                shareListRequest = flipboardManager.requestShareList(flipboardManager.user, configService, new Flap$SectionListObserver() {
                    @Override
                    public void notifySuccess(final Object result) {
                        final SectionListResult slr = (SectionListResult) result;
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Results for an account that is no longer bound are dropped; by
                                // then the switch has already cancelled or replaced the request.
                                if (boundAccount != ComposeFragment.this.account) {
                                    return;
                                }
                                shareListRequest = null;

                                // Targets are rebuilt only if they are still needed; otherwise the
                                // current selection is kept. Items flagged default are taken, and
                                // only the first one when the service allows a single target. If
                                // no item is default, the first item is used when it has a name.
                                // For example, defaults x and y with single selection give only x.
                                FLObject newShareTargets = needsShareTargets(service) ? new FLObject() : ComposeFragment.this.shareTargets;
                                if (slr.results != null && slr.results.size() > 0 && needsShareTargets(service)) {
                                    for (SectionListItem item : slr.results) {
                                        if (item._default) {
                                            newShareTargets.put(JavaUtil.asString(item.remoteid), item.getName());
                                            if (!service.supportsMultipleSelectedShareTargets) {
                                                // only ever one share target
                                                break;
                                            }
                                        }
                                    }

                                    if (newShareTargets.size() == 0) {
                                        // still no share targets?  let's just take the first one!
                                        SectionListItem item = slr.results.get(0);
                                        if (item.getName() != null) {
                                            newShareTargets.put(JavaUtil.asString(item.remoteid), item.getName());
                                        }
                                    }
                                }

                                // An empty result marks the fetch as failed, so the rebind below
                                // shows the service without targets and does not fetch again.
                                if (newShareTargets.isEmpty()) {
                                    log.warn("unable to fetch share targets for %s: %s", service.getName(), slr);
                                    shareTargetsFailed = true;
                                }
                                View view = ComposeFragment.this.getView();
                                if (view != null) {
                                    bindAccount(view, ComposeFragment.this.account, newShareTargets);
                                }
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String message) {
                        log.warn("failed to fetch share targets for %s: %s", service.getName(), message);
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (boundAccount != ComposeFragment.this.account) {
                                    return;
                                }

                                shareListRequest = null;
                                shareTargetsFailed = true;
                                View view = ComposeFragment.this.getView();
                                if (view != null) {
                                    // Rebinding with null targets after the request was cleared
                                    // hides the fetching indicator and lets the send button
                                    // re-evaluate.
                                    bindAccount(view, ComposeFragment.this.account, null);
                                }
                            }
                        });
                    }
                });
            }

            // bind account info to UI
            ((FLImageView) view.findViewById(R.id.user_profile_pic)).setImage(account.profile.getProfileImage());
            ((FLTextIntf) view.findViewById(R.id.user_name)).setText(account.getName());
            ((FLTextIntf) view.findViewById(R.id.user_service)).setText(account.getService());
            // Header text is the service display name, plus the compose-to string and either the
            // single target's name or a count with the plural name. For example, 3 targets give "3
            // " followed by the plural display name.
            String serviceName = configService.getName();
            if (configService.supportsShareTargets) {
                if (!needsShareTargets(configService)) {
                    // update service name with selected share target
                    String shareTargetString;
                    if (this.shareTargets.size() == 1) {
                        shareTargetString = null;
                        for (Map.Entry<String, Object> shareTarget : this.shareTargets.entrySet()) {
                            shareTargetString = shareTarget.getValue().toString();
                            break;
                        }
                    } else {
                        shareTargetString = Format.format("%d %s", this.shareTargets.size(), configService.pluralShareTargetDisplayName());
                    }
                    assert shareTargetString != null;

                    serviceName += Format.format("%s%s", this.getResources().getString(R.string.compose_to), shareTargetString);
                }
            } else {
                // the service itself is the only share target
                FLObject selectedShareTargets = new FLObject();
                // Services without share targets use one target keyed and named by the service id,
                // so send still passes a target id list for them.
                selectedShareTargets.put(configService.id, configService.id);
                this.shareTargets = selectedShareTargets;
            }
            ((FLTextIntf) view.findViewById(R.id.user_service)).setText(serviceName);

            View fetchingBoards = view.findViewById(R.id.composer_fetching_boards);
            // The fetching indicator mirrors whether a share target request is pending.
            fetchingBoards.setVisibility((shareListRequest != null) ? View.VISIBLE : View.GONE);

            View charCount = view.findViewById(R.id.char_count);
            // The counter is shown for "twitter", "weibo", "tcweibo" and "qzone", the services
            // that updateSendButton holds to a 140 limit. The 700 ms fade only plays when the
            // visibility actually changes.
            if ("twitter".equals(account.getService()) || "weibo".equals(account.getService()) || "tcweibo".equals(account.getService()) || "qzone".equals(account.getService())) {
                if (charCount.getVisibility() == View.GONE) {
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(700);
                    fadeIn.setFillAfter(true);
                    charCount.startAnimation(fadeIn);
                    charCount.setVisibility(View.VISIBLE);
                }
            } else {
                if (charCount.getVisibility() == View.VISIBLE) {
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(700);
                    fadeOut.setFillAfter(true);
                    charCount.startAnimation(fadeOut);
                    charCount.setVisibility(View.GONE);
                }
            }

            TextView composeText = (TextView)view.findViewById(R.id.compose_text);
            // Unedited text is regenerated for each account: on "twitter" it becomes the reference
            // share text or the link, and elsewhere the shared text. Edited text is kept and only
            // given the link where "twitter" needs it inline. Empty text gets the share text, text
            // without any http(s) link gets referenceLink appended after a space, and without a
            // reference shareLink is appended if it is absent.
            if(!userEdited) {
                if ("twitter".equals(account.getService())) {
                    if (referenceId != null) {
                        composeText.setText(buildShareText());
                    } else if (shareLink != null) {
                        composeText.setText(shareLink);
                    }
                } else {
                    composeText.setText(sharedText);
                }
                userEdited = false;
            } else {
                String txt = String.valueOf(composeText.getText());
                if (referenceId != null) {
                    if ("twitter".equals(account.getService())) {
                        if (txt.length() == 0) {
                            composeText.setText(buildShareText());
                        } else if (referenceLink != null && !txt.contains("http://") && !txt.contains("https://")) {
                            composeText.setText(Format.format(txt.endsWith(" ") ? "%s%s" : "%s %s", composeText.getText(), referenceLink));
                        }
                    }
                } else if (shareLink != null) {
                    if ("twitter".equals(account.getService()) && !txt.contains(shareLink)) {
                        if (!txt.endsWith(" ")) {
                            composeText.append(" ");
                        }
                        composeText.append(shareLink);
                    }
                }
            }
            // The hint comes from the bound account's service config.
            composeText.setHint(flipboardManager.getConfigService(String.valueOf(account.getService())).shareItemPlaceholderString());

            // The counter and preview are redone after the text may have changed, which also
            // refreshes the send button.
            updateCharCount(view);
            updateReferenceView(view);
        }
    }

    private String buildShareText() {
        assert referenceId != null;

        String txt = "";
        if ("twitter".equals(referenceService) && referenceAuthor != null && referenceTitle != null) {
            txt = Format.format("RT @%s: %s", referenceAuthor, referenceTitle);
        } else if (referenceTitle != null && referenceLink != null) {
            txt = referenceTitle;
            // Sometimes the referenceTitle includes the link, sometimes it does not
            if(!txt.contains(referenceLink))
                txt = Format.format(txt.endsWith(" ") ? "%s%s" : "%s %s", txt, referenceLink);
        } else if (referenceLink != null) {
            txt = referenceLink;
        }
        return txt;
    }

    /**
     * Enable rules by service. "twitter", "tcweibo" and "qzone" need 1 to 140 chars, using the
     * Twitter length for "twitter" and the raw length otherwise. "weibo" needs 1 to 140 weighted
     * chars, or any shareLink. Other services need text only when there is no link, so an empty
     * post with a link can be sent. No account, or a pending share target fetch, disables the
     * button.
     */
    private void updateSendButton(View view) {
        Button sendButton = (Button)view.findViewById(R.id.send_button);
        boolean enabled = true;
        TextView composeText = (TextView)view.findViewById(R.id.compose_text);
        int charCount = composeText.getText().length();
        if (account != null && "twitter".equals(account.getService())) {
            charCount = getTwitterLength(composeText.getText().toString());
        }

        if (account == null || account.getService() == null) {
            enabled = false;
        } else if (account.getService().equals("twitter") || account.getService().equals("tcweibo") || account.getService().equals("qzone")) {
            enabled = charCount > 0 && charCount <= 140;
        } else if (account.getService().equals("weibo")) {
            charCount = countWeiboChars(composeText.getText());
            enabled = (charCount > 0 && charCount <= 140) || (shareLink != null);
        } else if (shareLink == null) {
            enabled = charCount > 0;
        }

        sendButton.setEnabled(enabled && shareListRequest == null);
    }

    /**
     * Shows 140 minus the service-adjusted length and turns red above 140, so 150 chars show -10.
     * It then refreshes the send button, which recomputes the length itself.
     */
    final void updateCharCount(View view) {
        TextView composeText = (TextView)view.findViewById(R.id.compose_text);
        CharSequence text = composeText.getText();

        int charCount = text.length();
        TextView charCountTextView = (TextView)view.findViewById(R.id.char_count);

        if (account != null && "twitter".equals(account.getService())) {
            charCount = getTwitterLength(text.toString());
        }

        if (account != null && "weibo".equals(account.getService())) {
            charCount = countWeiboChars(text);
        }
        charCountTextView.setText(String.valueOf(140 - charCount));
        if (charCount > 140) {
            charCountTextView.setTextColor(getResources().getColor(R.color.charCountOverTweetLimit));
        } else {
            charCountTextView.setTextColor(getResources().getColor(R.color.gray889A9C));
        }

        updateSendButton(view);
    }

    /**
     * Link preview with three cases. It is hidden when there is no link, or on "twitter" where the
     * link sits in the text. It fades in with the link when it was hidden. Otherwise it fades out,
     * swaps to the new link when the fade ends and fades back in. It ends by refreshing the send
     * button, because whether a link is present affects enabling.
     */
    final void updateReferenceView(final View view) {
        final FLTextView textView = (FLTextView)view.findViewById(R.id.compose_reference);
        final ImageView imageView = (ImageView)view.findViewById(R.id.compose_reference_image);
        if (shareLink == null || (account != null && account.getService().equals("twitter"))) {
            if (textView.getVisibility() == View.VISIBLE) {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(700);
                fadeOut.setFillAfter(true);
                textView.startAnimation(fadeOut);
                textView.setVisibility(View.GONE);

                imageView.startAnimation(fadeOut);
                imageView.setVisibility(View.GONE);
            }
        } else if (textView.getVisibility() == View.GONE) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(700);
            fadeIn.setFillAfter(true);
            textView.setText(shareLink);
            textView.startAnimation(fadeIn);
            textView.setVisibility(View.VISIBLE);

            imageView.startAnimation(fadeIn);
            imageView.setVisibility(View.VISIBLE);
        } else {
            final String newShareLink = shareLink;
            if (!newShareLink.equals(textView.getText())) {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(700);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textView.setText(newShareLink);
                        Animation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setDuration(700);
                        fadeIn.setFillAfter(true);
                        textView.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                textView.startAnimation(fadeOut);
            }
        }
        updateSendButton(view);
    }

    /**
     * Handles replies from the camera (7802, image written to photoPath), the gallery (7803, URI
     * resolved to a path) and the account chooser (7801). Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String filePath = null;
            if (requestCode == 7802) {
                filePath = photoPath;
            } else if (requestCode == 7803) {
                filePath = FlipboardUtil.getFilePath(data.getData(), getActivity());
                // Gallery picks that can't be resolved, or that lie inside the app data dir, are
                // refused in the same way as shared streams.
                if (filePath == null || isInAppDataDir(filePath)) {
                    final FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        FLToast.showMessage(activity, activity.getString(R.string.compose_photo_file_not_found_title));
                    }
                    return;
                }
            }

            if (filePath != null) {
                uploadImage(filePath);
            }

            /*
             * If we're getting a selection from the account chooser, then act like that just happened.
             */
            if (requestCode == 7801 && data != null) {
                String selectedAccountId = data.getStringExtra("flipboard.extra.selectedAccount");
                FLObject selectedShareTargets = ShareHelper.getShareTargets(data);
                if (selectedAccountId != null) {
                    // Accounts are reloaded before the lookup. The account whose service matches
                    // the returned id is bound with the returned share targets, and an unknown id
                    // binds nothing.
                    this.accounts = loadComposeAccounts();

                    // find the selected account by id
                    for (Account account : accounts) {
                        if (account.getService().equals(selectedAccountId)) {
                            bindAccount(getView(), account, selectedShareTargets);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so a path that reaches the data dir through links or dot segments
     * is still caught. Adding the separator stops a sibling such as /a/bc from matching a data dir
     * of /a/b. If either path can't be resolved, it counts as inside and is refused.
     */
    private boolean isInAppDataDir(String filePath) {
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String canonicalPath = new File(filePath).getCanonicalPath();
            return canonicalPath.equals(dataDir) || canonicalPath.startsWith(dataDir + File.separator);
        } catch (IOException ex) {
            return true;
        }
    }

    /**
     * Starts a photo attachment: it shows the spinner, gets the share text for the file, then asks
     * the server to reserve a URL. On success the reserved URL becomes shareLink and imageToUpload
     * is built, while the actual upload waits for send. A null share text only hides the spinner.
     */
    private void uploadImage(final String filePath) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.compose_image_progress).setVisibility(View.VISIBLE);
        }
        final String shareText = ShareHelper.getShareText(getActivity(), filePath);
        if (shareText == null) {
            if (view != null) {
                view.findViewById(R.id.compose_image_progress).setVisibility(View.GONE);
            }
        } else {
            flipboardManager.reserveUrl(new Flap$TypedResultObserver() {
                @Override
                public void notifySuccess(final Object result) {
                    final FLObject response = (FLObject) result;
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            shareLink = response.getString("result");
                            imageToUpload = new ImageToUpload(shareLink, shareText);
                            View view = getView();
                            if (view != null) {
                                updateReferenceView(view);
                                view.findViewById(R.id.compose_image_progress).setVisibility(View.GONE);
                                TextView text = (TextView) view.findViewById(R.id.compose_text);
                                // On "twitter" the link goes into the text, because the preview is
                                // hidden for that service.
                                if ("twitter".equals(serviceName)) {
                                    text.append(" " + shareLink);
                                }
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.warn("reserve url failed: %s", errorMessage);
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    // The failure alert is only posted while the activity is resumed. The null
                    // check on the fragment manager covers a fragment that has detached by the
                    // time the runnable runs.
                    if (activity != null && activity.resumed) {
                        flipboardManager.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getView();
                                if (view != null) {
                                    view.findViewById(R.id.compose_image_progress).setVisibility(View.GONE);
                                }
                                FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                                dialogFragment.setTitle(R.string.compose_reserve_image_url_title);
                                dialogFragment.setMessage(R.string.compose_reserve_image_url_message);
                                dialogFragment.setNeutralText(R.string.ok);
                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    dialogFragment.show(fragmentManager, "error");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True only when the view exists, the field is non-empty and it holds user edits; text written
     * by bindAccount alone does not count.
     */
    final boolean hasEditedText() {
        View view = getView();
        if (view == null) {
            return false;
        }

        TextView textView = (TextView) view.findViewById(R.id.compose_text);
        CharSequence text = textView.getText();
        return text != null && text.length() > 0 && userEdited;
    }

    /**
     * Counts the reference link at the configured shortened length instead of its real length. For
     * example, 60 chars that include a 40-char link, with a setting of 23, give 60 - 40 + 23 = 43.
     * The adjustment is made once, and any other link counts at its full length.
     */
    private int getTwitterLength(String text) {
        int length = text.length();
        if (referenceLink != null && text.contains(referenceLink)) {
            length = length - referenceLink.length() + FlipboardManager.instance.getConfigSetting().ShortenedURLCharacterCount;
        }
        return length;
    }

    /**
     * Counts chars with codes 1 to 126 as half and all others as one, then rounds half up. For
     * example, "abc" plus one CJK char is 0.5 * 3 + 1 = 2.5, which rounds to 3.
     */
    private static int countWeiboChars(CharSequence cs) {
        double count = 0.0;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if (c > 0 && c < 127) {
                count += 0.5;
            } else {
                count += 1.0;
            }
        }
        return (int) Math.round(count);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The account item reopens the chooser, whose reply is handled under 7801.
        if (item.getItemId() == R.id.menu_account_chooser) {
            openAccountChooser();
            return true;
        } else if (item.getItemId() == R.id.menu_take_picture) {
            // Without a cache path there is nowhere for the camera to write, so a toast shows
            // instead.
            if (photoPath == null) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    FLToast.showMessage(activity, activity.getString(R.string.compose_cant_take_picture_title));
                }
                return true;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Remove an old photo before taking a new one
            File file = new File(photoPath);
            if (file.exists()) {
                file.delete();
            }
            // The camera writes the image to this file URI, and onActivityResult then reads it
            // back through photoPath.
            Uri fileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, 7802);
            return true;
        } else if (item.getItemId() == R.id.menu_choose_from_gallery) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(photoPickerIntent, 7803);
            return true;
        } else if (item.getItemId() == R.id.menu_shorten_all) {
            final TextView textView = (TextView) getView().findViewById(R.id.compose_text);
            // Collects the links in the text (findLinks called with 21) plus shareLink, and
            // returns at once if there are none. Each link is shortened, all replies are gathered
            // into one list, and each long URL is replaced by its short form in the text captured
            // now. The result overwrites the field.
            Set<String> links = AndroidUtil.findLinks(String.valueOf(textView.getText()), 21);
            if(shareLink != null) {
              links.add(shareLink);
            }

            if (links.isEmpty()) {
                return true;
            }

            final String originalText = textView.getText().toString();

            Observable observable = Observable
                    .from(links)
                    .flatMap(new Func1<String, Observable<ShortenURLResponse>>() {
                        @Override
                        public Observable<ShortenURLResponse> call(String longUrl) {
                            return FlapClient.getNetwork().shortenURL(longUrl);
                        }
                    })
                    .toList()
                    .map(new Func1<List<ShortenURLResponse>, String>() {
                        @Override
                        public String call(List<ShortenURLResponse> shortenURLResponses) {
                            String newText = originalText;
                            for (ShortenURLResponse shortUrl : shortenURLResponses) {
                                if (shortUrl.getLongUrl() != null) {
                                    newText = newText.replace(shortUrl.getLongUrl(), shortUrl.result);
                                }
                            }
                            return newText;
                        }
                    })
                    .compose(BindTransformer.forFragment(this))
                    .compose(new SchedulersTransformer<>());
            // The observable, bound to this fragment, runs under a cancelable progress dialog;
            // each emitted text is written to the field.
            FlipboardActivity.ProgressDialogParams params = ((FlipboardActivity) getActivity()).newProgressDialogParams();
            params.cancelable = true;
            observable
                    .compose(params.toLifecycleTransformer())
                    .doOnError(new Action1<Object>() {
                        @Override public void call(Object o) {
                            FlipboardActivity activity = (FlipboardActivity) getActivity();
                            if (activity != null) {
                                FLToast.showMessage(activity, activity.getString(R.string.ids_msg_shortened_url_success));
                            }
                        }
                    })
                    .doOnNext(new Action1<String>() {
                        @Override public void call(String text) {
                            textView.setText(text);
                        }
                    })
                    .subscribe(new ObserverAdapter());

            return true;
        } else if (item.getItemId() == R.id.menu_clear_all) {
            // confirmation
            ComposeActivity activity = (ComposeActivity)getActivity();
            // Clearing runs only after confirmation. It empties the text, resets userEdited and
            // drops both links, so the preview hides and the send rules treat the post as
            // text-only.
            activity.confirm(new Runnable() {
                @Override
                public void run() {
                    final View view = getView();
                    final TextView text = (TextView)view.findViewById(R.id.compose_text);
                    flipboardManager.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            text.setText("");
                            userEdited = false;
                            referenceLink = null;
                            shareLink = null;
                            updateReferenceView(getView());
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }
}
