/*
 * Runs a service's server-side login page in a web view and turns its completion redirect into an
 * activity result. onCreate builds the login URL from the service id and intent extras, and the
 * web view client catches the done URL and hands it to onLoginDone. On success onLoginDone
 * refreshes the user's info from the server and, whether that refresh succeeds or fails, continues
 * on the main thread in finishWithAccount, which decides the result by whether an account for the
 * service now exists. The done flag makes this sequence run at most once.
 */
package flipboard.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section;

/**
 * Connects an account of another service (extra "service": its id) to the user. The server's
 * login page for that service runs in a web view; when it is done it sends the web view to
 * "flipboard://serviceLoginDone?success=true" (or false, with "message"). The user's accounts are
 * then read again from the server and the screen returns RESULT_OK. With "subscribe" the page
 * offers the service's subscription instead of only a sign-in. Unless "viewSectionAfterSuccess"
 * is false, the service's section is opened afterwards.
 */
public class ServiceLoginActivity extends WebViewActivity {
    static final String LOGIN_PATH = "/v1/flipboard/serviceLogin";
    static final String DONE_HOST = "serviceLoginDone";

    private String serviceId;
    private ProgressBar progress;
    /**
     * Set by the first onLoginDone call; any later call returns at once, so the refresh and finish
     * run only once.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceId = getIntent().getStringExtra("service");
        ConfigService service = serviceId != null ? flipboardManager.getConfigService(serviceId) : null;
        // A missing or unknown service id leaves nothing to log into, so the screen closes before
        // any view is built.
        if (service == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(service.getName());

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar shows until the first page finishes or fails, and again while the accounts are
        // refreshed after a success.
        progress.setIndeterminate(true);
        content.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // The login page needs script; its completion still arrives as a navigation, caught by the
        // client below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only scheme flipboard with host serviceLoginDone counts; success requires the
                // exact string "true", so a missing or other value is a failure. Returning true
                // keeps the web view from loading the custom URL itself.
                if ("flipboard".equals(uri.getScheme()) && DONE_HOST.equals(uri.getHost())) {
                    onLoginDone("true".equals(uri.getQueryParameter("success")), uri.getQueryParameter("message"));
                    return true;
                }
                // Every other URL loads normally inside the web view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden once any page finishes, so later page loads in the flow show no bar.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load shows a toast but leaves the screen open.
                progress.setVisibility(View.GONE);
                FLToast.showError(ServiceLoginActivity.this, getString(R.string.login_failed_title));
            }
        });
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((android.view.ViewGroup) findViewById(R.id.content_frame)).addView(content);

        boolean subscribe = getIntent().getBooleanExtra("subscribe", false);
        // subscribe is passed as "true" or null, and from carries the discovery source extra,
        // which may itself be null.
        String url = flipboardManager.getFlap().buildUrl(LOGIN_PATH, flipboardManager.user,
                "service", serviceId,
                "subscribe", subscribe ? "true" : null,
                "from", getIntent().getStringExtra("extra_content_discovery_from_source"));
        webView.loadUrl(url);
    }

    /**
     * The login page finished: on success the accounts are read again before the screen closes.
     */
    final void onLoginDone(boolean success, String message) {
        if (done) {
            return;
        }
        done = true;
        // A failure shows the page's own message, or the generic login-failed text when none came,
        // and closes with RESULT_CANCELED.
        if (!success) {
            FLToast.showError(this, message != null ? message : getString(R.string.login_failed_title));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        final Runnable finishWithAccount = new Runnable() {
            @Override
            public void run() {
                finishWithAccount();
            }
        };
        // Both callbacks continue to finishWithAccount because the outcome is judged from the
        // accounts, not from the refresh; posting moves that step onto the main thread.
        flipboardManager.user.refreshUserInfo(new Flap$TypedResultObserver<Object>() {
            @Override
            public void notifySuccess(Object result) {
                flipboardManager.postOnMainThread(finishWithAccount);
            }

            @Override
            public void notifyFailure(String failure) {
                flipboardManager.postOnMainThread(finishWithAccount);
            }
        });
    }

    final void finishWithAccount() {
        // RESULT_OK only when the refreshed user really holds an account for the service, so a
        // success redirect without an account still returns RESULT_CANCELED.
        boolean connected = flipboardManager.user.getAccountForService(serviceId) != null;
        setResult(connected ? RESULT_OK : RESULT_CANCELED);
        if (connected && getIntent().getBooleanExtra("viewSectionAfterSuccess", true)) {
            // Opens the first of the user's sections that belongs to this service, passing the
            // discovery source on; if none matches, the screen just closes.
            for (Section section : flipboardManager.user.sections) {
                if (serviceId.equals(section.tocSection.service)) {
                    Bundle extras = new Bundle();
                    extras.putString("source", getIntent().getStringExtra("extra_content_discovery_from_source"));
                    startActivity(section.buildIntent(this, extras));
                    break;
                }
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the login page's history and only leaves the screen when there
        // is none left.
        if (!goBackInWebView()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "service_login";
    }
}
