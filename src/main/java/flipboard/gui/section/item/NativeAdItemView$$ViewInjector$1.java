package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The call-to-action handler forwards its click to the wrapped child, so the button acts like a
 * tap on the ad content. The debouncing base class filters rapid repeated taps.
 */
class NativeAdItemView$$ViewInjector$1 extends DebouncingOnClickListener {
    final NativeAdItemView$$ViewInjector injector;
    final NativeAdItemView view;

    NativeAdItemView$$ViewInjector$1(NativeAdItemView$$ViewInjector injector, NativeAdItemView view) {
        this.injector = injector;
        this.view = view;
    }

    @Override public final void doClick(View p0) {
        view.childView.performClick();
    }
}
