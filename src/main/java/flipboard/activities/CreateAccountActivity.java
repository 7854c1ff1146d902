/*
 * Runs the sign-up screen. It validates the full name, email and password fields as the user
 * types, and enables both create buttons only when all three pass. It then sends the form to
 * FlipboardManager.createAccount, or signs in through Google+, Facebook, Twitter or Samsung by way
 * of signInWithService. Each path shows a progress dialog and receives an Observer callback that
 * re-posts to the main thread. On success it sets an activity result that depends on initFrom,
 * either flipboard or briefing, and finishes. The authInProgress flag ties the lifecycle together:
 * while it is true, onResume skips the enter usage event and onPause skips the unsuccessful exit
 * event.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.FLTwitterLoginButton;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.SamsungHelper;
import flipboard.service.User;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.GooglePlusSignInClient$GooglePlusSignInListener;
import flipboard.util.Log;
import flipboard.util.ObserverAdapter;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.functions.Action1;
import rx.functions.Func1;
import flipboard.service.Flap$FlapRequest;

/**
 * Collects all required info to create a Flipboard account.
 */
public class CreateAccountActivity extends ChooseAvatarActivity implements GooglePlusSignInClient$GooglePlusSignInListener {
    /**
     * When true, onCreate fills all three fields with a throwaway test account, so the form
     * validates without typing.
     */
    public static boolean useTestAccount = false;
    Log log = Log.getLogger("create account");

    Button createButton;
    Button actionBarButton;
    FLEditText fullnameEdit, emailEdit, passwordEdit;
    View signInView;
    /**
     * Each flag starts false and is only ever set to true, the first time its field gains focus.
     * refreshFieldFocusState passes it to validate for fields that are not focused.
     */
    boolean fullnameError, emailError, passwordError;
    String inviteCode;
    private String navFrom;
    /**
     * Either flipboard or briefing. It chooses which extra SSO buttons are shown, what result is
     * returned on success, and the nav_from value in usage events.
     */
    LoginActivity$LoginInitFrom initFrom;
    /**
     * True while control has left for an auth flow or after a successful finish. onResume then
     * logs no enter event and onPause logs no failed exit. It is cleared on Facebook cancel,
     * Google cancel or failure, and by the Facebook fragment's cancel listener.
     */
    boolean authInProgress;
    private FacebookAuthenticateFragment facebookFragment;
    FLProgressDialogFragment progressDialog;
    GooglePlusSignInClient googlePlusClient;
    /**
     * Set in onActivityResult when a Google request comes back cancelled. onResume then dismisses
     * the "connecting_google" progress dialog and clears authInProgress.
     */
    private boolean pendingGoogleConnect = false;
    private FLTwitterLoginButton twitterLoginButton;
    WeChatServiceManager weChatManager;
    /**
     * Set in onActivityResult when the Facebook request does not return OK. onResume consumes it,
     * because onActivityResult is delivered before onResume.
     */
    private boolean facebookCancelled;
    private boolean weChatInstalled;
    UsageEvent.EventCategory eventCategory = UsageEvent.EventCategory.app;

    /**
     * Points at the most recently created instance, assigned as the last step of onCreate. Nothing
     * in this class clears it.
     */
    public static CreateAccountActivity currentInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the parent's onCreate already finished the activity, all of the view setup below is
        // skipped.
        if(isFinishing()) {
            return;
        }

        weChatManager = null;
        if (weChatManager != null) {
            weChatInstalled = weChatManager.isWeChatInstalled();
        }

        setContentView(R.layout.create_account);
        // Binds the buttons, the three fields and signInView. Every later statement that touches
        // those fields depends on this running after setContentView.
        ButterKnife.inject(this);

        // Check for invite code and first-launch
        initFrom = LoginActivity$LoginInitFrom.flipboard;
        Intent intent = getIntent();
        if (intent != null) {
            inviteCode = intent.getStringExtra("extra_invite");
            // The in_first_launch extra switches all usage events to the firstlaunch category.
            // Otherwise they use app.
            eventCategory = intent.getBooleanExtra("in_first_launch", false) ? UsageEvent.EventCategory.firstlaunch : UsageEvent.EventCategory.app;
            if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
                initFrom = LoginActivity$LoginInitFrom.briefing;
            }else{
                initFrom = LoginActivity$LoginInitFrom.flipboard;
            }
            navFrom = intent.getStringExtra("extra_nav_from");
        }

        // Custom title
        String title = intent.getStringExtra("extra_flipboard_signup_screen_title");
        if (title != null) {
            getToolbar().setTitle(title);
        }
        // An optional extra replaces only the content create button's label; the toolbar button
        // keeps its own text.
        String buttonText = intent.getStringExtra("extra_flipboard_signup_screen_button_text");
        if (buttonText != null) {
            createButton.setText(buttonText);
        }
        // Hide facebook sign-in button for China builds and when started from briefing
        if (FlipboardManager.isChinaBuild || initFrom== LoginActivity$LoginInitFrom.briefing) {
            findViewById(R.id.sso_facebook).setVisibility(View.GONE);
        }
        signInView.setVisibility(View.VISIBLE);
        // From briefing, the activity returns result code 102 to its caller instead of opening
        // LoginActivity. Both paths finish with a fade.
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (initFrom == LoginActivity$LoginInitFrom.briefing) {
                    setResult(102);
                } else {
                    Intent intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The Samsung button appears only in the briefing flow, on a Samsung device that has the
        // "com.osp.app.signin" package installed.
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            if (SamsungHelper.isSamsungDevice && AndroidUtil.isPackageInstalled(this, "com.osp.app.signin")) {
                final Button samsungButton = (Button) findViewById(R.id.sso_samsung);
                String title2 = getString(R.string.continue_with_samsung);
                // Three leading spaces are added, and the ImageSpan replaces only the first of
                // them (range 0 to 1). This leaves the icon followed by two spaces before the
                // label. The same pattern is used for every SSO button below.
                Spannable spannable = new SpannableString("   " + title2);
                spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ico_samsung, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                samsungButton.setText(spannable);
                samsungButton.setVisibility(View.VISIBLE);
                samsungButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SamsungHelper.requestAccessToken(CreateAccountActivity.this);
                    }
                });
            }
        }

        // update create button gravity if this is a rtl layout
        Toolbar.LayoutParams params = (Toolbar.LayoutParams)actionBarButton.getLayoutParams();
        // In right-to-left layouts the toolbar create button is moved to the left edge of the
        // Toolbar.
        if (FlipboardUtil.isRtl()) {
            params.gravity = Gravity.LEFT;
            actionBarButton.setLayoutParams(params);
        }

        // Pre-fill e-mail if we have it
        String email = FlipboardUtil.getDeviceEmail(this);
        if (email != null) {
            emailEdit.setText(email);
        }

        // One watcher serves all three fields. Any edit revalidates the fields that are not
        // focused, then recomputes whether the create buttons are enabled.
        TextWatcher watcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshFieldFocusState();
                updateSubmitState();
            }
        };
        emailEdit.addTextChangedListener(watcher);
        emailEdit.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmptyAllowed) {
                // An empty field fails with the blank message before the format check runs.
                if (text.length() == 0) {
                    errorMessage = getString(R.string.bad_email_blank);
                    return false;
                } else {
                    String string = text.toString().trim();
                    int iat = string.indexOf('@');
                    if (iat > 0) {
                        int idot = string.lastIndexOf('.');
                        if (idot > iat + 1 && idot < string.length() - 2) {
                            return true;
                        }
                    }
                    errorMessage = getString(R.string.bad_email);
                    return false;
                }
            }
        });
        passwordEdit.addTextChangedListener(watcher);
        passwordEdit.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmptyAllowed) {
                if (text.length() == 0) {
                    errorMessage = getString(R.string.bad_email_blank);
                    return false;
                } else if (text.length() < 6) {
                    errorMessage = getString(R.string.bad_password);
                    return false;
                } else {
                    return true;
                }
            }
        });
        fullnameEdit.addTextChangedListener(watcher);
        fullnameEdit.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmptyAllowed) {
                if (text.length() == 0) {
                    errorMessage = getString(R.string.bad_email_blank);
                    return false;
                } else if (text.length() > 64) {
                    errorMessage = getString(R.string.bad_fullname_too_long);
                    return false;
                } else {
                    return true;
                }
            }
        });

        FLButton googlePlusSso = (FLButton) findViewById(R.id.sso_googleplus);
        googlePlusSso.setEnabled(true);
        String signInText = getString(R.string.continue_with_service);
        String signInServiceText = getString(R.string.googleplus);
        // Format.format fills the shared "continue with" template with a service name. signInText
        // is reused below for Facebook, Twitter and WeChat.
        String signInText1 = Format.format(signInText, signInServiceText);

        Spannable spannable = new SpannableString("   " + signInText1);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ico_googleplus, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        googlePlusSso.setText(spannable);
        if (FlipboardManager.isChinaBuild)
            googlePlusSso.setVisibility(View.GONE);


        FLButton facebookSso = (FLButton) findViewById(R.id.sso_facebook);

        String facebookDisplay = "facebook";
        // The config service's display name is used when present. Otherwise the literal "facebook"
        // is used; Twitter below follows the same fallback.
        ConfigService facebookService = flipboardManager.getConfigService("facebook");
        if (facebookService != null && facebookService.displayName() != null) {
            facebookDisplay = facebookService.displayName();
        }
        signInText1 = Format.format(signInText, facebookDisplay);
        spannable = new SpannableString("   " + signInText1);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ico_facebook, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookSso.setText(spannable);

        // twitter login button
        twitterLoginButton = (FLTwitterLoginButton) findViewById(R.id.sso_twitter);
        twitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                TwitterAuthToken authToken = session.authToken;
                // The Twitter session is packed into a query-style string, for example
                // "oauth_token=T&oauth_token_secret=S&user_id=42&screen_name=N", and passed as the
                // credentials for service "twitter".
                String token = String.format("oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s", authToken.token, authToken.secret, session.userId, session.userName);
                signInWithService("twitter", token, null);
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });
        String twitterDisplay = "twitter";
        ConfigService twitterService = flipboardManager.getConfigService("twitter");
        if (twitterService != null && twitterService.displayName() != null) {
            twitterDisplay = twitterService.displayName();
        }
        String signInTextTwitter1 = Format.format(signInText, twitterDisplay);
        spannable = new SpannableString("   " + signInTextTwitter1);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ico_twitter, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        twitterLoginButton.setText(spannable);
        // Twitter is shown outside China builds when either the manager flag or the
        // TwitterSSOEnabled config setting is on.
        if (!FlipboardManager.isChinaBuild && (FlipboardManager.instance.twitterLoginEnabled ||
                FlipboardManager.instance.getConfigSetting().TwitterSSOEnabled)) {
            twitterLoginButton.setVisibility(View.VISIBLE);
        } else {
            twitterLoginButton.setVisibility(View.GONE);
        }

        FLButton weChatSso = (FLButton) findViewById(R.id.sso_wechat);
        String signInTextWeChat = getString(R.string.wechat);
        signInText1 = Format.format(signInText, signInTextWeChat);
        spannable = new SpannableString("   " + signInText1);
        spannable.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ico_wechat, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        weChatSso.setText(spannable);
        weChatSso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatServiceManager manager = weChatManager;
            }
        });
        // WeChat is shown only when this is a China build and weChatInstalled is true; in every
        // other case it is hidden.
        if (!FlipboardManager.isChinaBuild || !weChatInstalled) {
            weChatSso.setVisibility(View.GONE);
        }
        // hide sso area if all views are in hidden state
        if (facebookSso.getVisibility() == View.GONE &&
                googlePlusSso.getVisibility() == View.GONE &&
                twitterLoginButton.getVisibility() == View.GONE &&
                weChatSso.getVisibility() == View.GONE) {
            View ssoArea = findViewById(R.id.sso_area);
            ssoArea.setVisibility(View.GONE);
        }

        // google play services are not always available.  Make sure it's available
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != (ConnectionResult.SUCCESS))
            googlePlusSso.setVisibility(View.GONE);

        // Facebook login fragment
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On a fresh start a new Facebook fragment is added over android.R.id.content with the
        // invite code and the create-account action. After recreation the fragment restored by the
        // FragmentManager is looked up by that same container id.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.CREATE_FLIPBOARD_ACCOUNT);
            args.putString("invteString", inviteCode);
            facebookFragment = new FacebookAuthenticateFragment();
            facebookFragment.setArguments(args);
            facebookFragment.eventCategory = eventCategory;
            facebookFragment.initFrom = initFrom;
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, facebookFragment)
                    .commit();
        } else {
            facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // The cancel listener is assigned on both paths, so a restored fragment also clears this
        // instance's authInProgress.
        facebookFragment.cancelListener = new FacebookAuthenticateFragment$CancelListener() {
            @Override
            public void onCancel() {
                authInProgress = false;
            }
        };

        if (useTestAccount) {
            emailEdit.setText("null+" + randomDigits() + "@testaccount.example");
            passwordEdit.setText("password");
            fullnameEdit.setText("Test Account");
        }

        if (FlipboardUtil.isRtl()) {
            // right-align text in rtl layouts
            passwordEdit.setGravity(Gravity.RIGHT);
            emailEdit.setGravity(Gravity.RIGHT);
            fullnameEdit.setGravity(Gravity.RIGHT);
        }
        // Recommended-topic preference is enabled only on devices that are not low-memory and are
        // connected over Wi-Fi.
        if(!FlipboardUtil.isLowMemoryDevice() && NetworkManager.instance.isConnectedWifi()) {
            enableRecommendedTopicPreference();
        }

        // Throttle sso button clicks by 500 ms.
        Observable.from(new View[]{googlePlusSso, facebookSso, twitterLoginButton})
                .flatMap(new Func1<View, Observable<OnClickEvent>>() {
                    @Override
                    public Observable<OnClickEvent> call(View v) {
                        return ViewObservable.clicks(v);
                    }
                })
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<OnClickEvent>() {
                    @Override
                    public void call(OnClickEvent onClickEvent) {
                        ssoLogin(onClickEvent.view());
                    }
                })
                .subscribe(new ObserverAdapter());

        currentInstance = this;
    }

    /**
     * Acts only on the Google+ and Facebook ids. Any other view, such as the Twitter button,
     * leaves this method without effect.
     */
    public void ssoLogin(final View view) {
        if (view.getId() == R.id.sso_googleplus) {
            authInProgress = true;
            // The Google client is created lazily and then kept, so later onActivityResult
            // branches and clearToken reuse the same instance.
            if (googlePlusClient == null) {
                googlePlusClient = new GooglePlusSignInClient(this, 1, this);
            }
            // The tagged "connecting_google" dialog is dismissed by onGooglePlusProgressFinished,
            // or by onResume after a cancelled Google request.
            DialogHandler.showProgressDialog(this, getResources().getString(R.string.sign_in_progress), "connecting_google");
            googlePlusClient.signIn();
        } else if (view.getId() == R.id.sso_facebook) {
            // Before the build date, Facebook login is refused with an alert and authInProgress
            // stays false.
            if(!FlipboardApplication.instance.isAfterBuildDate()) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setPositiveText(R.string.ok);
                fragment.setMessage(R.string.bad_date);
                fragment.show(getSupportFragmentManager(), "date");
            } else {
                authInProgress = true;
                facebookFragment.startLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateSubmitState();
    }

    /**
     * Only focus gain is handled. It marks the field as having been visited so later validation
     * shows its state, and for the password it also clears the helper text. Losing focus changes
     * nothing here.
     */
    final void onEditTextFocusChanged(FLEditText field, boolean hasFocus) {
        if (hasFocus) {
            switch (field.getId()) {
                case R.id.edit_fullname: {
                    fullnameError = true;
                    break;
                }

                case R.id.edit_email: {
                    emailError = true;
                    break;
                }

                case R.id.edit_password: {
                    passwordEdit.setHelperText(null);
                    passwordError = true;
                    break;
                }
            }
            refreshFieldFocusState();
        }
    }

    /**
     * Creates an account from the form. It shows a cancellable progress dialog, calls
     * FlipboardManager.createAccount, and handles the reported CreateAccountMessage on the main
     * thread.
     */
    final void createAccount() {
        // Returns early while another account request is still pending, so repeated taps send
        // nothing more.
        if (flipboardManager.isAccountRequestPending())
            return;
        // The password is sent as typed. Email and name are trimmed, and an empty result becomes
        // null.
        String password = passwordEdit.getText().toString();
        String email = emailEdit.getText().toString().trim();
        String fullname = fullnameEdit.getText().toString().trim();
        if (email.isEmpty())
            email = null;
        if (fullname.isEmpty())
            fullname = null;
        // The request exists only after createAccount returns, so the cancel handler reads it
        // through this reference. If the dialog is cancelled before the reference is set, the
        // dialog is only dismissed.
        final AtomicReference<Flap$FlapRequest> requestReferece = new AtomicReference<Flap$FlapRequest>();
        progressDialog = new FLProgressDialogFragment();
        progressDialog.setMessage(R.string.create_account_now);
        progressDialog.listener = new FLDialogAdapter() {
            @Override
            public final void onDialogCanceled(DialogFragment dialog) {
                if (requestReferece.get() != null)
                    requestReferece.get().cancel();
                dialog.dismiss();
            }
        };
        progressDialog.show(getSupportFragmentManager(), "progress");

        // The manager calls update with itself as source and a CreateAccountMessage. All UI work
        // is re-posted to the main thread.
        final Observer finished = new Observer() {
            @Override
            public final void update(final Object source, Object message0, final Object data) {
                final FlipboardManager manager = (FlipboardManager) source;
                final FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage) message0;
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (message) {
                            case FAILED:
                            case FAILED_WITH_MESSAGE: {
                                String errorMessage = (String) data;
                                // The progress dialog is found again by its "progress" tag rather
                                // than through the field, so only the fragment currently shown is
                                // dismissed.
                                DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The server's text is shown only for FAILED_WITH_MESSAGE with
                                // non-null data. FAILED, or a missing message, shows the general
                                // failure string.
                                if (errorMessage != null && message == FlipboardManager.CreateAccountMessage.FAILED_WITH_MESSAGE) {
                                    getToast().show(R.drawable.toast_icon_no, errorMessage);
                                } else {
                                    getToast().show(R.drawable.toast_icon_no, getResources().getString(R.string.bad_fail_general));
                                }
                                break;
                            }
                            case SUCCEEDED: {
                                DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // From flipboard, the caller gets RESULT_OK with the invite code.
                                // From briefing, sign-up completion is reported, default first-run
                                // sections are added, and the caller gets the new flipboard
                                // account's name and avatar.
                                if (initFrom == LoginActivity$LoginInitFrom.flipboard) {
                                    setResult(RESULT_OK, new Intent().putExtra("extra_invite", inviteCode));
                                } else if (initFrom == LoginActivity$LoginInitFrom.briefing) {
                                    manager.onSignUpCompleted();
                                    // add default section
                                    User user = FlipboardManager.instance.user;
                                    // An IOException while adding sections is only logged; the
                                    // success result is still set.
                                    try {
                                        user.addFirstRunSections(FlipboardManager.instance.getFirstRunSections(), 0, "briefing_default");
                                    } catch (IOException e) {
                                        Log.mainLog.error(e);
                                    }
                                    Account account = FlipboardManager.instance.user.getAccountForService("flipboard");
                                    String name = account.getName();
                                    String avatar = account.userService == null ? null : account.userService.getProfileImage();
                                    Intent i = new Intent();
                                    i.putExtra("name", name);
                                    i.putExtra("avatar", avatar);
                                    setResult(RESULT_OK, i);
                                }
                                logExitEvent(1, LoginActivity$SignInMethod.flipboard, eventCategory, initFrom);
                                // Set before finish so that onPause does not also log an
                                // unsuccessful exit after the success event.
                                authInProgress = true;
                                finish();
                                break;
                            }
                        }
                    }
                });
            }
        };
        // Uses the first entry of avatarPaths as the profile photo sent with the request.
        String photo = avatarPaths[0];
        requestReferece.set(flipboardManager.createAccount(password, email, fullname, photo, initFrom.name(), finished));
    }

    /**
     * Both create buttons are enabled only if all three fields validate. The content button
     * switches between red and gray styles, and the toolbar button between red and title-colored
     * text. The typeface is reapplied after setTextAppearance.
     */
    final void updateSubmitState() {
        boolean enabled = passwordEdit.validate(false) && emailEdit.validate(false) && fullnameEdit.validate(false);
        createButton.setEnabled(enabled);
        actionBarButton.setEnabled(enabled);
        if (enabled) {
            createButton.setBackgroundResource(R.drawable.button_bg_dark);
            createButton.setTextAppearance(this, R.style.Button_Regular_ToolbarButtonRed);
            createButton.setTypeface(FlipboardManager.instance.typeface);
            actionBarButton.setTextColor(getResources().getColor(R.color.bg_red));
        } else {
            createButton.setBackgroundResource(R.drawable.dark_button_disabled_bg);
            createButton.setTextAppearance(this, R.style.Button_Regular_ToolbarButtonGray);
            createButton.setTypeface(FlipboardManager.instance.typeface);
            actionBarButton.setTextColor(getResources().getColor(R.color.text_title));
        }
    }

    /**
     * The focused field is skipped so it is not validated while the user is still typing in it.
     * Each other field is validated with its visited flag.
     */
    final void refreshFieldFocusState() {
        if (!fullnameEdit.isFocused()) {
            fullnameEdit.validate(fullnameError);
        }
        if (!emailEdit.isFocused()) {
            emailEdit.validate(emailError);
        }
        if (!passwordEdit.isFocused()) {
            passwordEdit.validate(passwordError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enter event is logged only when not returning from an auth flow. First launch uses a
        // generic enter action with type "signup". nav_from is "briefing" in the briefing flow and
        // the intent's extra_nav_from value otherwise.
        if (!authInProgress) {
            UsageEvent enter;
            if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
                enter = UsageEvent.create(UsageEvent.EventAction.enter, eventCategory);
                enter.set(UsageEvent.CommonEventData.type, "signup");
            } else {
                enter = UsageEvent.create(UsageEvent.EventAction.enter_signup, eventCategory);
            }
            // nav_from
            String nav_from;
            if (initFrom == LoginActivity$LoginInitFrom.briefing) {
                nav_from = initFrom.name();
            } else {
                nav_from = navFrom;
            }
            enter.set(UsageEvent.CommonEventData.nav_from, nav_from);
            enter.submit();
        }
        // After a cancelled Facebook login, authInProgress is cleared so that leaving the screen
        // is logged again.
        if (facebookCancelled) {
            // Clear authInProgress when back from Facebook SSO.
            authInProgress = false;
            facebookCancelled = false;
        }
        // After a cancelled Google request, the connecting dialog shown by ssoLogin is removed
        // here.
        if (pendingGoogleConnect) {
            DialogHandler.dismissDialog(this, "connecting_google");
            pendingGoogleConnect = false;
            authInProgress = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs an exit with success 0 and no method unless an auth flow or success is in progress.
        if(!authInProgress) {
            logExitEvent(0, null, eventCategory, initFrom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 7738, a RESULT_OK reads the stored facebook account and logs into
        // Flipboard with its user id. Any other result marks the login as cancelled.
        if (requestCode == 7738) {
            if (resultCode == RESULT_OK) {
                Account account = flipboardManager.user.getAccountForService("facebook");
                // Without a facebook account the activity finishes at once, without setting a
                // result.
                if (account == null) {
                    finish();
                    return;
                }
                final String userid = account.userService.userid;
                // Log in to Flipboard with that user ID
                final Observer finished = new Observer() {
                    @Override
                    public final void update(Object source, Object message0, final Object data) {
                        final FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage) message0;
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, the caller gets RESULT_OK with the invite code and
                                // an exit event with the facebook method. Otherwise a dialog shows
                                // the returned text, or the login-failed string if that text is
                                // null.
                                if (message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
                                    setResult(RESULT_OK, new Intent().putExtra("extra_invite", inviteCode));
                                    LoginActivity$SignInMethod signInMethod = signInMethodFromName("facebook");
                                    logExitEvent(1, signInMethod, eventCategory, initFrom);
                                    authInProgress = true;
                                    finish();
                                } else {
                                    String str = (String) data;
                                    if (str == null) {
                                        str = CreateAccountActivity.this.getString(R.string.bad_login_failed);
                                    }
                                    String title = CreateAccountActivity.this.getString(R.string.bad_fail_general);
                                    DialogHandler.showMessageDialog(CreateAccountActivity.this, title, str, true);
                                }
                            }
                        });
                    }
                };
                if ("facebook".equals("facebook")) {
                    FlipboardManager.instance.loginWithFacebook(userid, initFrom.name(), finished);
                } else {
                    FlipboardManager.instance.loginWithService("facebook", null, null, initFrom.name(), finished);
                }
            } else {
                facebookCancelled = true;
            }
        } else if (requestCode == 7737 && resultCode == RESULT_OK) {
            if (googlePlusClient != null)
                FlipboardManager.instance.runInBackground("CreateAccountActivity:onActivityResult", new Runnable() {
                    @Override
                    public void run() {
                        googlePlusClient.fetchToken();
                    }
                });

        } else if (requestCode == 9000 && resultCode == RESULT_OK) {
            if (googlePlusClient != null) {
                googlePlusClient.connect();
            }
        } else if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            pendingGoogleConnect = true;
        } else if (requestCode == 7737 && resultCode == RESULT_CANCELED) {
            pendingGoogleConnect = true;
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK && intent != null) {
                if (intent.getBooleanExtra("is_agree_to_disclaimer", false)) {
                    SamsungHelper.requestAccessToken(this);
                }
            }
        } else if (requestCode == 200) {
            String access_token = null;
            if (resultCode == RESULT_OK) {

                access_token = intent.getStringExtra("access_token");
                String api_server_url = intent.getStringExtra("api_server_url");
                String redirect_url = null;
                if (api_server_url != null && !api_server_url.startsWith("http")) {
                    redirect_url = "https://" + api_server_url;
                } else {
                    redirect_url = api_server_url;
                }
                intent.getStringExtra("auth_server_url");
                intent.getStringExtra("login_id");
                intent.getStringExtra("login_id_type");
                signInWithService("samsung", access_token, redirect_url);
            }
        } else {
            twitterLoginButton.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Maps a service nickname to the sign-in method used in usage events: "googleplus" becomes
     * google, for example. Any unknown name falls back to flipboard.
     */
    static LoginActivity$SignInMethod signInMethodFromName(String service) {
        LoginActivity$SignInMethod signInMethod;
        if (service.equals("facebook")) {
            signInMethod = LoginActivity$SignInMethod.facebook;
        } else if (service.equals("googleplus")) {
            signInMethod = LoginActivity$SignInMethod.google;
        } else if (service.equals("twitter")) {
            signInMethod = LoginActivity$SignInMethod.twitter;
        } else if (service.equals("samsung")) {
            signInMethod = LoginActivity$SignInMethod.samsung;
        } else if (service.equals("wechat")) {
            signInMethod = LoginActivity$SignInMethod.wechat;
        } else {
            signInMethod = LoginActivity$SignInMethod.flipboard;
        }
        return signInMethod;
    }

    /**
     * Log in to Flipboard with an account we got from a third-party service.
     *
     * @param service      Service nickname (for example, "facebook")
     * @param credentials  Credentials obtained from the service.
     * @param redirect     Server url returned by the service.  May be null.
     */
    private void signInWithService(final String service, final String credentials, String redirect) {
        // As in createAccount, the reference lets the dialog's cancel handler cancel a request
        // that has not been set yet.
        final AtomicReference<Flap$FlapRequest> requestReferece = new AtomicReference<Flap$FlapRequest>();
        progressDialog = new FLProgressDialogFragment();
        progressDialog.setMessage(R.string.create_account_now);
        progressDialog.listener = new FLDialogAdapter() {
            @Override
            public final void onDialogCanceled(DialogFragment dialog) {
                if (requestReferece.get() != null)
                    requestReferece.get().cancel();
                dialog.dismiss();
            }
        };
        progressDialog.show(getSupportFragmentManager(), "progress");
        final Observer finished = new Observer() {
            @Override
            public final void update(Object source, Object message0, final Object data) {
                final FlipboardManager.CreateAccountMessage message = (FlipboardManager.CreateAccountMessage) message0;
                // The progress dialog is dismissed for every outcome. A Google token is cleared
                // right after use, whether or not the login succeeded.
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                if (service.equals("googleplus")) {
                    googlePlusClient.clearToken(credentials);
                }
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
                            // The success results match createAccount, except that the briefing
                            // path adds no first-run sections. The exit event records the method
                            // derived from the service name.
                            if (initFrom == LoginActivity$LoginInitFrom.flipboard) {
                                setResult(RESULT_OK, new Intent().putExtra("extra_invite", inviteCode));
                            } else if (initFrom == LoginActivity$LoginInitFrom.briefing) {
                                // sign up done
                                flipboardManager.onSignUpCompleted();
                                Account account = FlipboardManager.instance.user.getAccountForService("flipboard");
                                String name = account.getName();
                                String avatar = account.userService == null ? null : account.userService.getProfileImage();
                                Intent i = new Intent();
                                i.putExtra("name", name);
                                i.putExtra("avatar", avatar);
                                setResult(RESULT_OK, i);
                            }
                            LoginActivity$SignInMethod signInMethod = signInMethodFromName(service);
                            logExitEvent(1, signInMethod, eventCategory, initFrom);
                            authInProgress = true;
                            finish();
                        } else {
                            final Flap.ErrorData errorData = (Flap.ErrorData) data;
                            final String title = CreateAccountActivity.this.getString(R.string.bad_fail_general);
                            if (errorData != null && errorData.errorMessage != null) {
                                // Error code 1101 gets an alert with OK and Cancel instead of a
                                // plain message. Any earlier "tag_error" alert is dismissed first,
                                // so only one is shown.
                                if (errorData.errorCode == 1101) {
                                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The alert is shown only while the activity is
                                            // resumed. Otherwise the error is dropped.
                                            if (CreateAccountActivity.this.resumed) {
                                                DialogFragment errorDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("tag_error");
                                                if (errorDialog != null) {
                                                    errorDialog.dismiss();
                                                }
                                                FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                                                dialogFragment.title = title;
                                                dialogFragment.message = errorData.errorMessage;
                                                dialogFragment.setPositiveText(R.string.dialog_ok_button);
                                                dialogFragment.setNegativeText(R.string.cancel_button);
                                                dialogFragment.listener = new FLDialogAdapter() {
                                                    @Override
                                                    public final void onPositiveClicked(DialogFragment dialog) {
                                                        Activity activity = dialog.getActivity();
                                                        if (activity != null) {
                                                            Intent intent = new Intent();
                                                            intent.putExtra("result", 101);
                                                            setResult(102, intent);
                                                            activity.finish();
                                                        }
                                                    }
                                                };
                                                dialogFragment.show(getSupportFragmentManager(), "tag_error");
                                            }
                                        }
                                    });
                                } else {
                                    DialogHandler.showMessageDialog(CreateAccountActivity.this, title, errorData.errorMessage, true);
                                }
                            } else {
                                String error = CreateAccountActivity.this.getString(R.string.bad_login_failed);
                                DialogHandler.showMessageDialog(CreateAccountActivity.this, title, error, true);
                            }
                        }
                    }
                });
            }
        };

        FlipboardManager.instance.loginWithService(service, credentials, redirect, initFrom.name(), finished);
    }

    @Override
    public final void onGooglePlusSignInSucceeded(int responseCode, String credentials) {
        signInWithService("googleplus", credentials, null);
    }

    @Override
    public final void onGooglePlusSignInFailed(String message) {
        String title = CreateAccountActivity.this.getString(R.string.bad_fail_general);
        // The failure dialog is shown only while resumed, but authInProgress is always cleared so
        // that exit logging resumes.
        if (resumed) {
            DialogHandler.showMessageDialog(this, title, message, true);
        }
        authInProgress = false;
    }

    @Override
    public final void onGooglePlusProgressFinished() {
        DialogHandler.dismissDialog(this, "connecting_google");
    }

    /**
     * Builds a seven-character string from nextInt(9), so each digit is in the range 0 to 8.
     */
    private static String randomDigits() {
        String digits = "";
        Random random = new Random();
        for (int i = 0; i < 7; ++i)
            digits += random.nextInt(9);
        return digits;
    }

    @Override
    public final String getScreenName() {
        return "account_create";
    }

    /**
     * Mirrors the enter event in onResume: first launch uses exit with type "signup", and other
     * categories use exit_signup. success is 1 or 0. The method is added only when non-null;
     * onPause passes null.
     */
    public final void logExitEvent(int success, LoginActivity$SignInMethod method, UsageEvent.EventCategory eventCategory,
                             LoginActivity$LoginInitFrom initFrom) {
        UsageEvent exit;
        if (eventCategory == UsageEvent.EventCategory.firstlaunch) {
            exit = UsageEvent.create(UsageEvent.EventAction.exit, eventCategory);
            exit.set(UsageEvent.CommonEventData.type, "signup");
        } else {
            exit = UsageEvent.create(UsageEvent.EventAction.exit_signup, eventCategory);
        }
        exit.set(UsageEvent.CommonEventData.success, success);
        // nav_from
        String nav_from;
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            nav_from = initFrom.name();
        }else{
            nav_from = navFrom;
        }
        exit.set(UsageEvent.CommonEventData.nav_from, nav_from);
        if (method != null) {
            exit.set(UsageEvent.CommonEventData.method, method);
        }
        exit.submit();
    }
}
