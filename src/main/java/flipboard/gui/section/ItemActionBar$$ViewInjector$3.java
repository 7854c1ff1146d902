package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ItemActionBar$$ViewInjector$3 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewInjector injector;
    final ItemActionBar bar;

    ItemActionBar$$ViewInjector$3(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
        injector = viewInjector;
        bar = itemActionBar;
    }

    /**
     * Comment button click opens the social card.
     */
    @Override public final void doClick(View view) {
        bar.onCommentClicked();
    }
}
