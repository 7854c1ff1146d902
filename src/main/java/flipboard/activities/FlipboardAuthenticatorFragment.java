/*
 * Authorizes a token for the current user, taking the token from a URI that comes from the
 * fragment arguments or from a barcode scan. newInstance puts the URI in the arguments and
 * onCreate copies it into tokenUri. onCreateView uses it once, clearing both the field and the
 * arguments so a recreated view does not authorize again. authorizeFromUri checks the URI's
 * scheme, host and network, sends the token on an IO thread and handles the reply on the main
 * thread. A network error is turned into an empty result instead of an error signal.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlipboardAuthenticatorFragment extends FlipboardFragment {

    private Uri tokenUri;

    public static FlipboardAuthenticatorFragment newInstance(Uri uri) {
        FlipboardAuthenticatorFragment fragment = new FlipboardAuthenticatorFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_token_uri", uri);
        // Arguments must be set before the fragment is attached; the URI is read back in onCreate().
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here, which holds for instances built by newInstance.
        tokenUri = (Uri) args.get("extra_token_uri");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authenticator, container, false);
        ButterKnife.inject(this, view);
        if (tokenUri != null) {
            authorizeFromUri(getActivity(), tokenUri);
            tokenUri = null;
            // Clearing the arguments keeps a restored fragment from finding the same URI again in
            // onCreate.
            getArguments().clear();
        }
        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // results pass through untouched.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String urlString = scanResult.getContents();
            // A scan that yields null or empty contents is ignored.
            if (!JavaUtil.isEmpty(urlString)) {
                authorizeFromUri(getActivity(), Uri.parse(urlString));
                tokenUri = null;
            }
        }
    }

    private static void authorizeFromUri(final Context context, Uri tokenUri) {
        // Only a URI whose scheme and host match these two literals is authorized. For example,
        // <scheme>://authorize?token=abc sends token abc, and any other URI takes the
        // existing-account branch instead.
        if ("flipboard".equals(tokenUri.getScheme()) && "authorize".equals(tokenUri.getHost())) {
            if (!NetworkManager.instance.isNetworkAvailable()) {
                new FLAlertDialog$Builder(context)
                        .setTitle(R.string.authenticator_error_title)
                        .setMessage(R.string.authenticator_no_network_message)
                        .setPositiveButton(R.string.ok_button, null)
                        .create();
            } else {
                // getQueryParameter returns null when the URI has no token parameter, and that
                // null is passed on unchanged.
                String token = tokenUri.getQueryParameter("token");
                FlapClient.getNetwork().authorizeToken(FlipboardManager.instance.user.uid, token)
                        .subscribeOn(Schedulers.io())
                        // the callback needs to run on the UI thread because it updates the UI
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new EmptyResultOnError())
                        .subscribe(new AuthorizeResultAction(context));
            }
        } else {
            new FLAlertDialog$Builder(context)
                    .setTitle(R.string.authenticator_existing_account_title)
                    .setMessage(R.string.authenticator_existing_account_message)
                    .setPositiveButton(R.string.ok_button, null)
                    .create();
        }
    }

    public static boolean isAuthorizationCodeCaptureEnabled() {
        // Capture is enabled in debug mode or when the server config turns it on.
        return FlipboardManager.instance.debugMode ||
                FlipboardManager.instance.getConfig().EnableAuthorizationCodeCapture;
    }

    /**
     * Receives the authorization reply on the main thread and picks the success or failure dialog
     * from the result's success flag.
     */
    static final class AuthorizeResultAction implements Action1 {
        final Context context;

        AuthorizeResultAction(Context context) {
            this.context = context;
        }

        @Override
        public final void call(Object o) {
            FlapObjectResult response = (FlapObjectResult) o;
            if (response.success) {
                new FLAlertDialog$Builder(context)
                        .setTitle(R.string.authenticator_added_title)
                        .setPositiveButton(R.string.ok_button, null)
                        .create();
            } else {
                new FLAlertDialog$Builder(context)
                        .setTitle(R.string.authenticator_error_title)
                        .setMessage(R.string.authenticator_failed_message)
                        .setPositiveButton(R.string.ok_button, null)
                        .create();
            }
        }
    }

    static final class EmptyResultOnError implements Func1 {
        @Override
        public final Object call(Object param) {
            return new FlapObjectResult<>();
        }
    }
}
