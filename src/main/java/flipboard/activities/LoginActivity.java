/*
 * Drives the sign-in screen, where a user signs in with a username and password or through an
 * outside service, and it records usage events on entry and exit. onCreate sets up the form and a
 * button per service, showing each only when the build, the config and the device allow it.
 * Password sign-in goes through submitLogin and an observer on the manager's login messages.
 * Service sign-ins (Twitter, Google+, Samsung) end in loginWithService, which sends the service
 * token to the server. The Facebook result comes back through onActivityResult. The inProgress
 * flag, shared by all these paths, decides whether onResume and onPause log an entry or an exit.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTwitterLoginButton;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.Flap$FlapRequest;
import flipboard.service.Flap$LoginOrCreateRequestWithServiceWithTokenRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.SamsungHelper;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.GooglePlusSignInClient$GooglePlusSignInListener;
import flipboard.util.Log;
import flipboard.util.TOCBuilder;
import flipboard.util.TOCBuilder$TOCBuilderObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The activity is also the Google+ sign-in listener, so the client it creates reports success,
 * failure and progress back to the three callbacks near the end.
 */
public class LoginActivity extends FlipboardActivity implements GooglePlusSignInClient$GooglePlusSignInListener {
    /**
     * Points to the live screen from the end of onCreate until onDestroy clears it, so other code
     * can reach the current login screen while it exists.
     */
    public static LoginActivity instance = null;
    Log log = Log.getLogger("login");
    /**
     * While true, onResume skips the entry event and onPause skips the failed-exit event. It is
     * set before handing off to Google or Facebook, so leaving for their screens is not logged as
     * abandoning sign-in. It is set again after a success, so finishing does not log a second,
     * failed exit.
     */
    boolean inProgress;
    Button loginButton;
    TextView usernameField;
    TextView passwordField;
    /**
     * Kept in a field because the retry in the SWITCHAROO branch passes the same observer to the
     * second login call.
     */
    Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> loginObserver;
    FacebookAuthenticateFragment facebookFragment;
    /**
     * One dialog shared by the password and service paths. Each path replaces it with a fresh
     * dialog, and hideProgressDialog dismisses whichever one is current.
     */
    FLProgressDialogFragment progressDialog;
    GooglePlusSignInClient googlePlusSignInClient;
    WeChatServiceManager weChatServiceManager;
    /**
     * Set in onActivityResult when the Google screens come back cancelled. onResume consumes it:
     * it closes the connecting dialog and clears inProgress.
     */
    private boolean googleCanceled = false;
    /**
     * Set when the Facebook result is not RESULT_OK. onResume resets it together with inProgress,
     * so the next resume logs entry again.
     */
    private boolean facebookFailed;
    private boolean weChatAvailable;
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;
    /**
     * Records whether the screen was opened from the briefing flow. That choice changes which
     * buttons show, which usage fields are set, and how a success finishes.
     */
    LoginActivity$LoginInitFrom initFrom;
    private FLTwitterLoginButton twitterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to finish, so no views are built in that case.
        if (isFinishing()) {
            return;
        }
        this.weChatServiceManager = null;
        if (this.weChatServiceManager != null) {
            this.weChatAvailable = this.weChatServiceManager.isWeChatInstalled();
        }
        Intent intent = getIntent();
        // An intent extra picks the usage category. With no extra, the default is false, so the
        // category is app.
        this.eventCategory = intent.getBooleanExtra("in_first_launch", false) ? UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;
        if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
            this.initFrom = LoginActivity$LoginInitFrom.briefing;
        } else {
            this.initFrom = LoginActivity$LoginInitFrom.flipboard;
        }
        setContentView(R.layout.activity_login);
        String title = intent.getStringExtra("extra_flipboard_login_screen_title");
        if (title != null) {
            getToolbar().setTitle(title);
        }
        // Facebook sign-in is dropped for China builds and for the briefing entry point.
        if (FlipboardManager.isChinaBuild || this.initFrom == LoginActivity$LoginInitFrom.briefing) {
            findViewById(R.id.login_facebook_button).setVisibility(8);
        }
        // The Samsung button appears only when all three hold: opened from briefing, the helper is
        // enabled, and the sign-in package is installed. Its token comes back as request code 200.
        if (this.initFrom == LoginActivity$LoginInitFrom.briefing && SamsungHelper.enabled && AndroidUtil.isPackageInstalled(this, "com.osp.app.signin")) {
            Button button = (Button) findViewById(R.id.login_samsung_button);
            SpannableString spannableString = new SpannableString("   " + getString(R.string.samsung_sign_in_button));
            // The image span replaces the first of the three leading spaces (range 0 to 1) with
            // the Samsung icon. The same pattern is used for every service button below.
            spannableString.setSpan(new ImageSpan(getApplicationContext(), R.drawable.login_icon_samsung, 0), 0, 1, 33);
            button.setText(spannableString);
            button.setVisibility(0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SamsungHelper.requestAccessToken(LoginActivity.this);
                }
            });
        }
        this.loginButton = (Button) findViewById(R.id.login_action);
        // One watcher is attached to both fields, so a change in either one re-checks both
        // lengths.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only when both fields hold at least one character. For
                // example, typing into the username while the password is empty keeps it disabled
                // and gives it the disabled background and text style.
                loginButton.setEnabled(usernameField.length() > 0 && passwordField.length() > 0);
                if (loginButton.isEnabled()) {
                    loginButton.setBackgroundResource(R.drawable.login_button_enabled);
                    loginButton.setTextAppearance(LoginActivity.this, R.style.TextAppearance_LoginButton_Enabled);
                    loginButton.setTypeface(FlipboardManager.instance.typeface);
                    return;
                }
                loginButton.setBackgroundResource(R.drawable.login_button_disabled);
                loginButton.setTextAppearance(LoginActivity.this, R.style.TextAppearance_LoginButton_Disabled);
                loginButton.setTypeface(FlipboardManager.instance.typeface);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };
        this.usernameField = (TextView) findViewById(R.id.login_username);
        this.usernameField.addTextChangedListener(watcher);
        this.passwordField = (TextView) findViewById(R.id.login_password);
        this.passwordField.addTextChangedListener(watcher);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's done action (6) or any hardware key event. The event is
                // consumed even when the button is disabled, so nothing else handles it. Any other
                // action returns false and is passed on.
                if (actionId == 6 || event != null) {
                    if (loginButton.isEnabled()) {
                        // Calls submitLogin directly, which skips the pending-request and
                        // build-date checks that the button's click listener makes.
                        submitLogin();
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        // The watcher only runs on text changes, so the button starts disabled until the user
        // types into both fields.
        this.loginButton.setEnabled(false);
        ConfigSetting config = this.flipboardManager.getConfigSetting();
        // The help link appears only when the config supplies a help URL. The URL is resolved
        // through the manager before it is put into the anchor.
        if (config.AccountHelpURLString != null) {
            TextView help = (TextView) findViewById(R.id.login_help);
            FlipboardUtil.setHtmlText(help, Format.format("<a href=%s>%s</a>", this.flipboardManager.resolveUrl(config.AccountHelpURLString), getResources().getString(R.string.account_help_link)));
        }
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while another account request is pending. When the app's
                // build-date check fails, a dialog is shown instead of signing in.
                if (!LoginActivity.this.flipboardManager.isAccountRequestPending()) {
                    if (!FlipboardApplication.instance.isAfterBuildDate()) {
                        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                        fragment.setPositiveText(R.string.ok_button);
                        fragment.setMessage(R.string.invalid_date_message);
                        fragment.show(LoginActivity.this.getSupportFragmentManager(), "date");
                    } else {
                        LoginActivity.this.submitLogin();
                    }
                }
            }
        });
        final FLButton googleLoginButton = (FLButton) findViewById(R.id.login_google_button);
        googleLoginButton.setEnabled(true);
        String google = getString(R.string.google_service_name);
        String googleLogin = Format.format(getString(R.string.sign_in_with_format), google);
        // The leading spaces leave room for the service icon drawn over the first character.
        SpannableString googleText = new SpannableString("   " + googleLogin);
        googleText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.login_icon_google, 0), 0, 1, 33);
        googleLoginButton.setText(googleText);
        if (FlipboardManager.isChinaBuild) {
            googleLoginButton.setVisibility(8);
        }
        final FLButton facebookLoginButton = (FLButton) findViewById(R.id.login_facebook_button);
        ConfigService facebookService = this.flipboardManager.getConfigService("facebook");
        // Uses the configured display name when there is one, and falls back to the plain service
        // name otherwise. The Twitter button below follows the same rule.
        String facebook = (facebookService == null || facebookService.displayName() == null) ? "facebook" : facebookService.displayName();
        String facebookLogin = Format.format(getString(R.string.sign_in_with_format), facebook);
        SpannableString facebookText = new SpannableString("   " + facebookLogin);
        facebookText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.login_icon_facebook, 0), 0, 1, 33);
        facebookLoginButton.setText(facebookText);
        this.twitterButton = (FLTwitterLoginButton) findViewById(R.id.login_twitter_button);
        this.twitterButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public final void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = result.data;
                TwitterAuthToken twitterAuthToken = twitterSession.authToken;
                // Packs the Twitter token, secret, numeric user id and screen name into one
                // query-style string. That string is sent to the server as the access token for
                // the twitter service, with no server URL.
                loginWithService("twitter", String.format("oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s", twitterAuthToken.token, twitterAuthToken.secret, Long.valueOf(twitterSession.userId), twitterSession.userName), null);
            }

            @Override
            public final void failure(TwitterException exception) {
            }
        });
        ConfigService twitterService = this.flipboardManager.getConfigService("twitter");
        String twitter = (twitterService == null || twitterService.displayName() == null) ? "twitter" : twitterService.displayName();
        String twitterLogin = Format.format(getString(R.string.sign_in_with_format), twitter);
        SpannableString twitterText = new SpannableString("   " + twitterLogin);
        twitterText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.login_icon_twitter, 0), 0, 1, 33);
        this.twitterButton.setText(twitterText);
        // Twitter is shown outside China builds when either the manager flag or the config's SSO
        // setting turns it on. It is hidden in every other case.
        if (FlipboardManager.isChinaBuild || !(FlipboardManager.instance.twitterLoginEnabled || FlipboardManager.instance.getConfigSetting().TwitterSSOEnabled)) {
            this.twitterButton.setVisibility(8);
        } else {
            this.twitterButton.setVisibility(0);
        }
        final FLButton weChatButton = (FLButton) findViewById(R.id.login_wechat_button);
        String wechat = getString(R.string.wechat_service_name);
        String wechatLogin = Format.format(getString(R.string.sign_in_with_format), wechat);
        SpannableString wechatText = new SpannableString("   " + wechatLogin);
        wechatText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.login_icon_wechat, 0), 0, 1, 33);
        weChatButton.setText(wechatText);
        weChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginActivity.this.weChatServiceManager != null) {
                }
            }
        });
        // WeChat is offered only in China builds, and only when weChatAvailable is true.
        if (!FlipboardManager.isChinaBuild || !this.weChatAvailable) {
            weChatButton.setVisibility(8);
        }
        // The whole services area is hidden when the Facebook, Google, Twitter and WeChat buttons
        // have all been hidden by the checks above.
        if (facebookLoginButton.getVisibility() == 8 && googleLoginButton.getVisibility() == 8 && this.twitterButton.getVisibility() == 8 && weChatButton.getVisibility() == 8) {
            findViewById(R.id.login_services_container).setVisibility(8);
        }
        // A result of 0 is the Play Services success code. Only then does the Google button get a
        // click handler; otherwise it is hidden.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == 0) {
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked in progress before the Google screens cover this one, so the pause
                    // that follows does not log an exit.
                    LoginActivity.this.inProgress = true;
                    if (LoginActivity.this.googlePlusSignInClient == null) {
                        // The client is created on the first click and reused afterwards. This
                        // activity is passed as its listener.
                        LoginActivity.this.googlePlusSignInClient = new GooglePlusSignInClient(LoginActivity.this, 1, LoginActivity.this);
                    }
                    // The tag connecting_google lets onGooglePlusProgressFinished and onResume
                    // close this same dialog later.
                    DialogHandler.showProgressDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.connecting_google_message), "connecting_google");
                    LoginActivity.this.googlePlusSignInClient.signIn();
                }
            });
        } else {
            googleLoginButton.setVisibility(8);
        }
        getWindow().setSoftInputMode(3);
        // On a fresh start a new Facebook fragment is set up with its arguments and added. After
        // recreation the existing fragment is fetched from the same container instead, so a second
        // one is not added.
        if (savedInstanceState == null) {
            this.facebookFragment = new FacebookAuthenticateFragment();
            FacebookAuthenticateFragment facebookAuthenticateFragment = this.facebookFragment;
            UsageEvent.EventCategory eventCategory = this.eventCategory;
            facebookAuthenticateFragment.eventCategory = eventCategory;
            Bundle args = new Bundle();
            // Tells the fragment that this sign-in logs into the app itself. The usage category
            // and entry point are copied in so its events match this screen's.
            args.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD);
            facebookAuthenticateFragment.setArguments(args);
            facebookAuthenticateFragment.initFrom = this.initFrom;
            getSupportFragmentManager().beginTransaction().add(16908290, this.facebookFragment).commit();
        } else {
            this.facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(16908290);
        }
        // Same build-date check as the password button. Only after it passes is the flow marked in
        // progress and handed to the fragment, whose result returns as request code 7738.
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FlipboardApplication.instance.isAfterBuildDate()) {
                    FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                    fragment.setPositiveText(R.string.ok_button);
                    fragment.setMessage(R.string.invalid_date_message);
                    fragment.show(LoginActivity.this.getSupportFragmentManager(), "date");
                    return;
                }
                LoginActivity.this.inProgress = true;
                LoginActivity.this.facebookFragment.startLogin();
            }
        });
        // If the user cancels inside the Facebook flow, inProgress is cleared so normal entry and
        // exit logging resumes.
        this.facebookFragment.cancelListener = new FacebookAuthenticateFragment$CancelListener() {
            @Override
            public final void onCancel() {
                LoginActivity.this.inProgress = false;
            }
        };
        if (FlipboardUtil.isRtl()) {
            // In right-to-left layouts both fields align their text to the other side.
            this.usernameField.setGravity(5);
            this.passwordField.setGravity(5);
        }
        // Published only after all setup is done, so anyone reading the static field sees a fully
        // built screen.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen entry unless an outside sign-in is underway. First-launch uses the
        // generic enter action with type signin, while other categories use enter_signin. The
        // briefing origin is added when it applies.
        if (!this.inProgress) {
            UsageEvent usageEvent;
            if (this.eventCategory == UsageEvent.EventCategory.firstlaunch) {
                usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, this.eventCategory);
                usageEvent.set(UsageEvent.CommonEventData.type, "signin");
            } else {
                usageEvent = UsageEvent.create(UsageEvent.EventAction.enter_signin, this.eventCategory);
            }
            if (this.initFrom == LoginActivity$LoginInitFrom.briefing) {
                usageEvent.set(UsageEvent.CommonEventData.nav_from, this.initFrom);
            }
            usageEvent.submit();
        }
        // The flags are read after the entry check above. So the resume right after a failed
        // Facebook or cancelled Google attempt still skips the entry event, and only later resumes
        // log it.
        if (this.facebookFailed) {
            this.inProgress = false;
            this.facebookFailed = false;
        }
        if (this.googleCanceled) {
            DialogHandler.dismissDialog(this, "connecting_google");
            this.googleCanceled = false;
            this.inProgress = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen without any flow underway is logged as an exit with success 0 and no
        // method.
        if (!this.inProgress) {
            logSignInExit(0, null, this.eventCategory, this.initFrom);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search turns off the search key here.
        return true;
    }

    // Request codes: 7738 Facebook, 7737 and 9000 Google+, 100 Samsung disclaimer, 200 Samsung sign-in.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The Facebook flow reports here. RESULT_OK logs a successful exit, restarts at the root
        // screen with fresh task flags and closes this screen. Any other result marks it failed,
        // for onResume to clean up.
        if (requestCode == 7738) {
            if (resultCode == -1) {
                logSignInExit(1, LoginActivity$SignInMethod.facebook, this.eventCategory, this.initFrom);
                Intent rootIntent = LaunchActivity.getRootIntent(this);
                rootIntent.addFlags(335577088);
                startActivity(rootIntent);
                finish();
            } else {
                this.facebookFailed = true;
            }
        } else if (requestCode == 7737 && resultCode == -1) {
            if (this.googlePlusSignInClient != null) {
                // Fetching the Google token runs on a background thread through the manager.
                // Success or failure comes back through the listener methods.
                FlipboardManager.instance.runInBackground("LoginActivity:onActivityResult", new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.googlePlusSignInClient.fetchToken();
                    }
                });
            }
        } else if (requestCode == 9000 && resultCode == -1) {
            if (this.googlePlusSignInClient != null) {
                // Code 9000 with RESULT_OK means the Google sign-in can proceed, so the client
                // connects again.
                this.googlePlusSignInClient.connect();
            }
        } else if (requestCode == 9000 && resultCode == 0) {
            // A cancelled result on either Google code only sets a flag. The dialog is closed and
            // the state reset in the next onResume.
            this.googleCanceled = true;
        } else if (requestCode == 7737 && resultCode == 0) {
            this.googleCanceled = true;
        } else if (requestCode == 100) {
            if (resultCode == -1) {
                // Code 100 carries the disclaimer answer. The Samsung token is requested only when
                // the result is OK and the extra confirms agreement. A missing intent or a refusal
                // shows an error toast instead.
                if (intent == null || !intent.getBooleanExtra("is_agree_to_disclaimer", false)) {
                    getToast().show(R.drawable.toast_icon_error, getResources().getString(R.string.disclaimer_required_message));
                } else {
                    SamsungHelper.requestAccessToken(this);
                }
            } else {
                getToast().show(R.drawable.toast_icon_error, getResources().getString(R.string.samsung_sign_in_unavailable));
            }
        } else if (requestCode == 200) {
            if (resultCode == -1) {
                String id = intent.getStringExtra("access_token");
                String server = intent.getStringExtra("api_server_url");
                if (server != null && !server.startsWith("http")) {
                    server = "https://" + server;
                }
                // These three extras are read but their values are not used. Only the token and
                // the server URL go to loginWithService.
                intent.getStringExtra("auth_server_url");
                intent.getStringExtra("login_id");
                intent.getStringExtra("login_id_type");
                loginWithService("samsung", id, server);
            }
        } else {
            // Any other request code goes to the Twitter button, which finishes its own OAuth flow
            // and then calls the Twitter callback set in onCreate.
            this.twitterButton.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final String getScreenName() {
        return "login";
    }

    /**
     * Password sign-in. It shows a cancellable progress dialog, installs an observer for login
     * messages and starts the login request. The observer may be called off the UI thread, so its
     * UI work is posted to the UI thread.
     */
    private void submitLogin() {
        // Only the username is trimmed. The password is sent exactly as typed.
        final String username = this.usernameField.getText().toString().trim();
        final String password = this.passwordField.getText().toString();
        this.usernameField.clearFocus();
        this.passwordField.clearFocus();
        // Holds the current request. The dialog's cancel reaches the retry issued in the
        // SWITCHAROO branch as well as the first request. It is still null if cancel comes before
        // the first request is stored.
        final AtomicReference<Flap$FlapRequest> activeFlapRequest = new AtomicReference<>();
        this.progressDialog = new FLProgressDialogFragment();
        this.progressDialog.setMessage(R.string.signing_in_message);
        this.progressDialog.listener = new FLDialogAdapter() {
            @Override
            public final void onDialogCanceled(DialogFragment dialogFragment) {
                Flap$FlapRequest request = activeFlapRequest.get();
                if (request != null) {
                    request.cancel();
                }
                dialogFragment.dismiss();
            }
        };
        this.progressDialog.show(getSupportFragmentManager(), "progress");
        this.loginObserver = new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
            @Override
            public void update(FlipboardManager flipboardManager, FlipboardManager$LoginMessage loginMessage, Object obj) {
                final FlipboardManager flipboardManager2 = flipboardManager;
                FlipboardManager$LoginMessage loginMessage2 = loginMessage;
                // SUCCEEDED finishes the login and leaves the screen. FAILED shows the server's
                // message. SWITCHAROO asks before replacing the current account. CANCELED only
                // closes the progress dialog.
                switch (loginMessage2) {
                    case SUCCEEDED:
                        flipboardManager2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent rootIntent = null;
                                // The manager finishes the login before the result is set, the
                                // exit is logged and the screen closes.
                                flipboardManager2.finishLogin();
                                LoginActivity.this.setResult(-1);
                                LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.flipboard, LoginActivity.this.eventCategory, LoginActivity.this.initFrom);
                                // Set before finish, so the onPause that follows does not log a
                                // second, failed exit.
                                LoginActivity.this.inProgress = true;
                                // Briefing callers get the result back through setResult and no
                                // screen is started. Any other caller is sent to the root screen,
                                // opened at page 1 when the app asks for that.
                                if (LoginActivity.this.initFrom == LoginActivity$LoginInitFrom.briefing) {
                                    // The briefing caller receives the signed-in user's name and profile image.
                                    Account account = FlipboardManager.instance.user.getAccountForService("flipboard");
                                    String name = account.getName();
                                    String profileImage = account.profile != null ? account.profile.getProfileImage() : null;
                                    Intent result = new Intent();
                                    result.putExtra("name", name);
                                    result.putExtra("profile", profileImage);
                                    LoginActivity.this.setResult(-1, result);
                                } else {
                                    rootIntent = LaunchActivity.getRootIntent(LoginActivity.this);
                                    if (FlipboardApplication.instance.openAtPageOne) {
                                        rootIntent.putExtra("page", 1);
                                    }
                                }
                                LoginActivity.this.finish();
                                LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                                if (rootIntent != null) {
                                    rootIntent.addFlags(335577088);
                                    LoginActivity.this.startActivity(rootIntent);
                                }
                            }
                        });
                        return;
                    case FAILED:
                        // For FAILED, the third observer argument carries the message that is
                        // shown in the dialog.
                        final String message = (String) obj;
                        LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                        flipboardManager2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(LoginActivity.this).setTitle(LoginActivity.this.getString(R.string.login_failed_title)).setPositiveButton(R.string.ok_button, (DialogInterface.OnClickListener) null);
                                final String str = flipboardManager2.getConfigSetting().AccountHelpURLString;
                                if (str != null) {
                                    builder.setNeutralButton(R.string.account_help_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FlipboardUtil.openUrl(LoginActivity.this, flipboardManager2.resolveUrl(str));
                                        }
                                    });
                                }
                                builder.setMessage(message);
                                builder.create();
                            }
                        });
                        return;
                    // The server reports that these credentials belong to a different account. If
                    // the current user has just one account, login is retried at once with the
                    // third argument true. Otherwise the user confirms first. Either way the
                    // shared dialog is shown again.
                    case SWITCHAROO:
                        LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                        flipboardManager2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flipboardManager2.user.accounts.size() == 1) {
                                    // The new request replaces the stored one, so cancelling the
                                    // dialog now cancels this retry.
                                    activeFlapRequest.set(flipboardManager2.login(username, password, true, LoginActivity.this.loginObserver));
                                    LoginActivity.this.progressDialog.show(LoginActivity.this.getSupportFragmentManager(), "progress");
                                    return;
                                }
                                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(LoginActivity.this).setTitle(LoginActivity.this.getString(R.string.replace_account_title)).setMessage(LoginActivity.this.getString(R.string.replace_account_message));
                                builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        activeFlapRequest.set(flipboardManager2.login(username, password, true, LoginActivity.this.loginObserver));
                                        LoginActivity.this.progressDialog.show(LoginActivity.this.getSupportFragmentManager(), "progress");
                                    }
                                });
                                final String str = flipboardManager2.getConfigSetting().AccountHelpURLString;
                                if (str != null) {
                                    builder.setNeutralButton(R.string.account_help_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FlipboardUtil.openUrl(LoginActivity.this, flipboardManager2.resolveUrl(str), null);
                                        }
                                    });
                                }
                                builder.create();
                            }
                        });
                        return;
                    // CANCELED only closes the dialog. inProgress is left as it was.
                    case CANCELED:
                        LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                        return;
                    default:
                        return;
                }
            }
        };
        // The first attempt passes false as the third argument. Only the SWITCHAROO retries pass
        // true.
        activeFlapRequest.set(this.flipboardManager.login(username, password, false, this.loginObserver));
    }

    /**
     * Signs in with a token from an outside service. The service name, the token and an optional
     * server URL are sent to the SSO endpoint. The result observer closes the dialog and then
     * either activates the user or shows an error.
     */
    private void loginWithService(final String service, final String accessToken, final String serverUrl) {
        // Posted to the manager, so the dialog is created after the current call returns. It is
        // shown only if the activity and its fragments are resumed at that point. Otherwise no new
        // dialog is made and the older field value stays in place.
        FlipboardManager.instance.post(new Runnable() {
            @Override
            public void run() {
                if (resumed && fragmentsResumed) {
                    LoginActivity.this.progressDialog = new FLProgressDialogFragment();
                    LoginActivity.this.progressDialog.setMessage(R.string.signing_in_message);
                    LoginActivity.this.progressDialog.show(LoginActivity.this.getSupportFragmentManager(), "progress");
                }
            }
        });
        final Flap flap = FlipboardManager.instance;
        final String str = service;
        final String str2 = accessToken;
        Flap$TypedResultObserver resultObserver = new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object obj) {
                final UserInfo userInfo = (UserInfo) obj;
                LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                // A Google+ token is cleared after it is used, on success and on failure alike. A
                // later attempt then fetches a fresh token.
                if (service.equals("googleplus")) {
                    LoginActivity.this.googlePlusSignInClient.clearToken(accessToken);
                }
                // The request itself can succeed while the answer is a refusal. In that case the
                // server's error message is shown, or a generic message when it sends none, but
                // only while the screen is resumed.
                if (userInfo.success) {
                    // The user is activated first. The observer then moves to the UI thread to
                    // finish based on where the screen was opened and whether a table of contents
                    // exists.
                    FlipboardManager.instance.activateUser(userInfo, new Observer() {
                        @Override
                        public void update(Object sender, Object message, Object data) {
                            LoginActivity.this.flipboardManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (LoginActivity.this != null) {
                                        LoginActivity.this.setResult(-1);
                                        // A user without a table of contents has one built before continuing.
                                        boolean needsToc = !userInfo.hasToc;
                                        // Briefing callers just finish with the result set. A user
                                        // without a table of contents goes to showTableOfContents
                                        // and login is not finished here. Anyone else finishes
                                        // login and restarts at the root screen.
                                        if (LoginActivity.this.initFrom == LoginActivity$LoginInitFrom.briefing) {
                                            LoginActivity.this.flipboardManager.finishLogin();
                                            LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.google, LoginActivity.this.eventCategory, LoginActivity.this.initFrom);
                                            LoginActivity.this.inProgress = true;
                                            LoginActivity.this.finish();
                                        } else if (needsToc) {
                                            LoginActivity.this.showTableOfContents();
                                        } else {
                                            LoginActivity.this.flipboardManager.finishLogin();
                                            Intent rootIntent = LaunchActivity.getRootIntent(LoginActivity.this);
                                            rootIntent.addFlags(335577088);
                                            LoginActivity.this.startActivity(rootIntent);
                                            LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.google, LoginActivity.this.eventCategory, LoginActivity.this.initFrom);
                                            LoginActivity.this.inProgress = true;
                                            LoginActivity.this.finish();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (LoginActivity.this != null && LoginActivity.this.resumed) {
                    String str = userInfo.errormessage;
                    if (str == null) {
                        str = LoginActivity.this.getString(R.string.login_failed_message);
                    }
                    LoginActivity.this.log.warn("Login to flipboard failed after obtaining Google plus sign-in token: %s", str);
                    DialogHandler.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.login_failed_title), str, false);
                }
            }

            @Override
            public void notifyFailure(String str) {
                LoginActivity.this.hideProgressDialog(LoginActivity.this.progressDialog);
                if (service.equals("googleplus")) {
                    LoginActivity.this.googlePlusSignInClient.clearToken(accessToken);
                }
                // A failure code of 418 gets the generic error dialog, even when the screen is not
                // resumed. Any other code gets the login-failed message, and only while resumed.
                if (str.equals("418")) {
                    DialogHandler.showErrorDialog(LoginActivity.this);
                } else if (LoginActivity.this != null && LoginActivity.this.resumed) {
                    String string = LoginActivity.this.getString(R.string.login_failed_message);
                    DialogHandler.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.login_failed_title), string, false);
                }
            }
        };
        // The request is built for the manager's current user and sends the service, token and
        // server URL to the connectWithSSOWithToken endpoint.
        new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(flap, flap.manager.user).login(str, str2, serverUrl, "/v1/flipboard/connectWithSSOWithToken", resultObserver);
    }

    /**
     * Dismisses on the UI thread, so it can be called from network callbacks. A null dialog, such
     * as when none was ever shown, is skipped.
     */
    private void hideProgressDialog(final FLProgressDialogFragment progressDialogFragment) {
        this.flipboardManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialogFragment != null) {
                    progressDialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * Builds the new user's table of contents, and the observer is given this activity. Any
     * exception while starting the build shows the generic error dialog instead.
     */
    private void showTableOfContents() {
        try {
            TOCBuilder.build(this, FlipboardManager.instance.user, new TOCBuilder$TOCBuilderObserver(this));
        } catch (Exception e) {
            DialogHandler.showErrorDialog(this);
        }
    }

    @Override
    public final void onGooglePlusSignInSucceeded(int errorCode, String token) {
        // The Google+ token goes through the same SSO path as other services, under the name
        // googleplus, with no server URL.
        loginWithService("googleplus", token, null);
    }

    @Override
    public final void onGooglePlusSignInFailed(String message) {
        String title = getString(R.string.login_failed_title);
        // The failure dialog is shown only while the screen is resumed. inProgress is cleared
        // either way, so logging starts again.
        if (!(this == null || !this.resumed)) {
            DialogHandler.showMessageDialog(this, title, message, false);
        }
        this.inProgress = false;
    }

    @Override
    public final void onGooglePlusProgressFinished() {
        // Closes the dialog opened with the connecting_google tag when the Google button was
        // clicked.
        DialogHandler.dismissDialog(this, "connecting_google");
    }

    /**
     * Builds the sign-in exit event, with success 1 or 0. It follows the same split as onResume:
     * first-launch uses exit with type signin, while other categories use exit_signin. The
     * briefing origin and the method are added only when present, so the failure call from
     * onPause, which passes a null method, omits it.
     */
    public static void logSignInExit(int success, LoginActivity$SignInMethod method, UsageEvent.EventCategory category, LoginActivity$LoginInitFrom initFrom) {
        UsageEvent usageEvent;
        if (category == UsageEvent.EventCategory.firstlaunch) {
            usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, category);
            usageEvent.set(UsageEvent.CommonEventData.type, "signin");
        } else {
            usageEvent = UsageEvent.create(UsageEvent.EventAction.exit_signin, category);
        }
        usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(success));
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            usageEvent.set(UsageEvent.CommonEventData.nav_from, initFrom);
        }
        if (method != null) {
            usageEvent.set(UsageEvent.CommonEventData.method, method);
        }
        usageEvent.submit();
    }
}
