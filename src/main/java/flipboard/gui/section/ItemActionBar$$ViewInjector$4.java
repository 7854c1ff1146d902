package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ItemActionBar$$ViewInjector$4 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewInjector injector;
    final ItemActionBar bar;

    ItemActionBar$$ViewInjector$4(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
        injector = viewInjector;
        bar = itemActionBar;
    }

    /**
     * Related topic click opens that topic's section.
     */
    @Override public final void doClick(View view) {
        bar.onTopicClicked();
    }
}
