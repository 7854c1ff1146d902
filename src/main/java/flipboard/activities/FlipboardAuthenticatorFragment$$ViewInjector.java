package flipboard.activities;

import flipboard.app.R;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Wires the anchor view's click to the scan handler; reset has nothing to unbind.
 */
public class FlipboardAuthenticatorFragment$$ViewInjector<T extends FlipboardAuthenticatorFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Looks up the anchor view; the label names the bound method for lookup errors.
        View view = (View) finder.findRequiredView(source, R.id.anchor, "method 'onClickScanQrCode'");
        view.setOnClickListener(new FlipboardAuthenticatorFragment$$ViewInjector$1(this, target));
    }

    @Override
    public void reset(T target) {
    }
}
