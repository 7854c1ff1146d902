package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ItemActionBar$$ViewInjector$5 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewInjector injector;
    final ItemActionBar bar;

    ItemActionBar$$ViewInjector$5(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
        injector = viewInjector;
        bar = itemActionBar;
    }

    /**
     * Tapping the activity line also opens the social card, like the comment button.
     */
    @Override public final void doClick(View view) {
        bar.onCommentClicked();
    }
}
