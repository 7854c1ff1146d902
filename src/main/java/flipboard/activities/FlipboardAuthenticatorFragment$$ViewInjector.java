/*
 * Connects the fragment's anchor view to a debounced click listener that starts a barcode scan for
 * an authorization code. inject stores nothing on the target, so reset has nothing to undo.
 */
package flipboard.activities;

import flipboard.app.R;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.integration.android.IntentIntegrator;

public class FlipboardAuthenticatorFragment$$ViewInjector<T extends FlipboardAuthenticatorFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the layout has no R.id.anchor view. The description string
        // names the method in that failure message.
        View view = (View) finder.findRequiredView(source, R.id.anchor, "method 'onClickScanQrCode'");
        view.setOnClickListener(new ScanQrCodeClickListener(this, target));
    }

    @Override
    public void reset(T target) {
    }

    /**
     * DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts only one scan.
     */
    static class ScanQrCodeClickListener extends DebouncingOnClickListener {
        final FlipboardAuthenticatorFragment$$ViewInjector injector;
        final FlipboardAuthenticatorFragment fragment;

        ScanQrCodeClickListener(FlipboardAuthenticatorFragment$$ViewInjector injector, FlipboardAuthenticatorFragment fragment) {
            super();
            this.injector = injector;
            this.fragment = fragment;
        }

        @Override // butterknife.internal.DebouncingOnClickListener
        public final void doClick(View view) {
            // launch a barcode scanner app to read the authorization code
            Fragment fragment = this.fragment;
            // The scan is started on the host activity, so the fragment must be attached for
            // getActivity to be non-null.
            new IntentIntegrator(fragment.getActivity()).initiateScan();
        }
    }
}
