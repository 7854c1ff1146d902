package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ItemActionBar$$ViewInjector$1 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewInjector injector;
    final ItemActionBar bar;

    ItemActionBar$$ViewInjector$1(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
        injector = viewInjector;
        bar = itemActionBar;
    }

    /**
     * Share button click forwards to the bar.
     */
    @Override public final void doClick(View view) {
        bar.onShareClicked();
    }
}
