/*
 * Full-screen dialog fragment that hosts a custom view handed over by a WebChromeClient, and tells
 * the client through its callback when that view is taken down. If no custom view was set before
 * the view is built, the fragment removes itself right away.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import flipboard.app.R;

public class FLVideoDialogFragment extends FLDialogFragment {

    ViewGroup container;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleLongWithNotKeepScreenOn);
        // Unlike its base class, this fragment is not retained, so it is destroyed with its
        // activity and releases the custom view at that point.
        setRetainInstance(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fullscreen_container, container, true);
        this.container = (ViewGroup) view.findViewById(R.id.fullscreen_container);
        if (customView != null) {
            this.container.addView(customView);
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (customView == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public final void removeCustomView() {
        if (customView != null) {
            // customViewCallback must be set whenever customView is. Clearing customView before
            // the callback makes repeated calls do nothing.
            container.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public final void onDestroy() {
        removeCustomView();
        super.onDestroy();
    }
}
