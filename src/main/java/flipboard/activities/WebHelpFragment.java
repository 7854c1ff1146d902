/*
 * Help page fragment. newInstance stores the URL in the arguments, and onCreateView builds a
 * JavaScript-enabled WebView with FLWebViewClient and loads that URL. onDestroyView destroys the
 * view and clears the field, so each new view of the fragment gets its own web view.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import flipboard.util.FLWebViewClient;

/**
 * Shows a help page (argument "extra_help_url") in a web view.
 */
public class WebHelpFragment extends FlipboardFragment {
    private WebView webView;

    /**
     * Use this instead of the constructor so that the URL is kept in the arguments when the
     * fragment is recreated.
     */
    public static WebHelpFragment newInstance(String url) {
        WebHelpFragment fragment = new WebHelpFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_help_url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FLWebViewClient(getActivity(), null));
        String url = getArguments().getString("extra_help_url");
        // A null URL leaves a blank web view.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
