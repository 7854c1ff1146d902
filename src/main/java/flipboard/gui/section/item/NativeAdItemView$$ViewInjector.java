/*
 * Binds NativeAdItemView's call-to-action button and child container through ButterKnife, and
 * makes a tap on the button act as a tap on the wrapped child view. inject finds both by id,
 * failing with the quoted names if either is missing; reset sets both fields back to null.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLButton;

public class NativeAdItemView$$ViewInjector<T extends NativeAdItemView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.call_to_action_button, "field 'callToActionButton' and method 'onCallToActionClick'");
        target.callToActionButton = (FLButton) finder.castView(view, R.id.call_to_action_button, "field 'callToActionButton' and method 'onCallToActionClick'");
        // view here is the same object as callToActionButton, so the button's clicks reach
        // doClick.
        view.setOnClickListener(new CallToActionClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.child_view_container, "field 'container'");
        target.container = (ViewGroup) finder.castView(view, R.id.child_view_container, "field 'container'");
    }

    @Override public void reset(T target) {
        target.callToActionButton = null;
        target.container = null;
    }

    /**
     * As a DebouncingOnClickListener it ignores rapid repeat taps before calling doClick; the
     * injector is stored but doClick uses only the view.
     */
    static class CallToActionClickListener extends DebouncingOnClickListener {
        final NativeAdItemView$$ViewInjector injector;
        final NativeAdItemView view;

        CallToActionClickListener(NativeAdItemView$$ViewInjector injector, NativeAdItemView view) {
            this.injector = injector;
            this.view = view;
        }

        @Override public final void doClick(View p0) {
            // Needs setChildView to have run on the target before the first tap, since childView
            // is read at click time.
            view.childView.performClick();
        }
    }
}
