/*
 * Shows the bundled licenses page in a WebView built in code, with no layout file.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;

public class LicensesFragment extends FlipboardFragment {
    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view is not used; the WebView returned below is the fragment's whole view.
        super.onCreateView(inflater, container, savedInstanceState);

        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/licenses.html");
        return webView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
