package flipboard.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Click handler for the scan button; starts a barcode scanner for the authorization code.
 */
class FlipboardAuthenticatorFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final FlipboardAuthenticatorFragment$$ViewInjector injector;
    final FlipboardAuthenticatorFragment fragment;

    FlipboardAuthenticatorFragment$$ViewInjector$1(FlipboardAuthenticatorFragment$$ViewInjector injector, FlipboardAuthenticatorFragment fragment) {
        super();
        this.injector = injector;
        this.fragment = fragment;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public final void doClick(View view) {
        // launch a barcode scanner app to read the authorization code
        Fragment fragment = this.fragment;
        new IntentIntegrator(fragment.getActivity()).initiateScan();
    }
}
