/*
 * Holds two inflated toolbars, a normal one and an inverted one, and shows at most one of them as
 * its child at a time. setInverted swaps which toolbar is attached. It moves the custom title view
 * and the remembered follow-button visibility onto the newly active one. Menu, follow-button and
 * navigation changes go through applyToToolbars, which runs one ApplyFunc on each toolbar, so both
 * stay in step whichever is shown. Until setInverted is first called, no toolbar is attached and
 * activeToolbar is null.
 */
package flipboard.gui.actionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;

import java.util.Arrays;
import java.util.List;

public class CompositeFLToolbar extends FrameLayout {

    /**
     * Shared static params; the active toolbar fills this layout.
     */
    private static final LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * Centers the custom title inside the toolbar at full toolbar height.
     */
    private static final Toolbar.LayoutParams centerParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * Null until the first setInverted call; after that, whichever of the two toolbars is
     * attached.
     */
    public FLToolbar activeToolbar;
    public FLToolbar invertedToolbar;
    private FLToolbar normalToolbar;
    /**
     * Fixed two-item list, normal then inverted, walked by applyToToolbars.
     */
    private List<FLToolbar> toolbars;
    private View titleView;
    /**
     * Remembered so a toolbar swapped in by setInverted gets the same visibility as the one it
     * replaces.
     */
    private int followButtonVisibility = VISIBLE;

    public CompositeFLToolbar(Context context) {
        super(context);
        initToolbars();
    }

    public CompositeFLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbars();
    }

    public CompositeFLToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initToolbars();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompositeFLToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initToolbars();
    }

    private void initToolbars() {
        // Inflated with attachToRoot false, so neither toolbar is a child yet; setInverted
        // attaches one.
        normalToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.flipboard_toolbar, this, false);
        invertedToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.compose_toolbar, this, false);
        toolbars = Arrays.asList(normalToolbar, invertedToolbar);
    }

    /**
     * Nothing happens when the requested toolbar is already active. Example: a first
     * setInverted(false) attaches the normal toolbar. A later setInverted(true) clears that
     * toolbar's title fallback, detaches it, and attaches the inverted one with the title view.
     */
    public void setInverted(boolean inverted) {
        FLToolbar previousActiveToolbar = activeToolbar;
        boolean change = false;
        if (inverted) {
            if (activeToolbar != invertedToolbar) {
                activeToolbar = invertedToolbar;
                change = true;
            }
        } else {
            if (activeToolbar != normalToolbar) {
                activeToolbar = normalToolbar;
                change = true;
            }
        }

        if (change) {
            if (previousActiveToolbar != null) {
                // Cleared on the outgoing toolbar before it is detached, since the same title view
                // is handed to the incoming one below.
                previousActiveToolbar.clearTitleFallback();
                removeView(previousActiveToolbar);
            }
            addView(activeToolbar, fillParams);
            activeToolbar.getFollowButton().setVisibility(followButtonVisibility);
            if (titleView != null) {
                // Clears any earlier fallback on the incoming toolbar before it takes the shared
                // title view.
                activeToolbar.clearTitleFallback();
                activeToolbar.fallbackTitleView = titleView;
                activeToolbar.addView(titleView, centerParams);
            }
        }
    }

    public void setCustomTitleView(int layoutId) {
        // Inflated against this layout for its layout params but not attached; the overload below
        // places it.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, CompositeFLToolbar.this, false);
        setCustomTitleView(view);
    }

    /**
     * The view is stored so later swaps carry it over; with no active toolbar it is only stored
     * until setInverted adds it.
     */
    public void setCustomTitleView(View view) {
        this.titleView = view;
        if (activeToolbar != null) {
            activeToolbar.addView(view, centerParams);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Returns null before the first setInverted call.
     */
    public FollowButton getFollowButton() {
        FollowButton followButton = null;
        if (activeToolbar != null) {
            followButton = activeToolbar.getFollowButton();
        }
        return followButton;
    }

    public final void inflateMenu() {
        // Both toolbars get the reader menu, so a later swap shows the same items.
        applyToToolbars(new InflateReaderMenuFunc(this));
    }

    /**
     * Adds the optional menu items (those the current screen may show) to both toolbars.
     */
    public final void setupOverflow() {
        applyToToolbars(new InflateOptionalMenuFunc(this));
    }

    /**
     * Points the follow buttons of both toolbars at the section of link; from is the usage source
     * of follows made with them.
     */
    public final void configureFollowButton(FeedSectionLink link, String from) {
        // The link and from are captured once and given to each toolbar's follow button.
        applyToToolbars(new ConfigureFollowButtonFunc(this, link, from));
    }

    /**
     * A screen opened from another app shows the navigation button and the app logo.
     */
    public final void setOpenedFromThirdParty(boolean openedFromThirdParty) {
        applyToToolbars(new SetNavigationAndLogoFunc(this, openedFromThirdParty));
    }

    public final void setMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        // Each toolbar receives the same listener instance.
        applyToToolbars(new AddMenuItemClickListenerFunc(this, listener));
    }

    public final void setMenuItemVisible(int id, boolean visible) {
        // Toolbars whose menu lacks the id are skipped without error.
        applyToToolbars(new SetMenuItemVisibleFunc(this, id, visible));
    }

    public final void addMenuItem(CharSequence title) {
        // Every item added this way gets group 0 and item id 0, so these items cannot be told
        // apart by id.
        applyToToolbars(new AddMenuItemFunc(this, title));
    }

    public final void removeMenuItem(int id) {
        applyToToolbars(new RemoveMenuItemFunc(this, id));
    }


    /**
     * Sets the action_item entry to SHOW_AS_ACTION_NEVER, which moves it into the overflow; each
     * toolbar's menu must already contain that item.
     */
    public final void showActionItem() {
        applyToToolbars(new ShowActionItemFunc(this));
    }

    public void setDividerEnabled(boolean enabled) {
        applyToToolbars(new SetDividerEnabledFunc(this, enabled));
    }

    public final void setMenuItemTitle(int id, String title) {
        applyToToolbars(new SetMenuItemTitleFunc(this, id, title));
    }

    public void setFollowButtonVisibility(int visibility) {
        // Stored before applying, so a toolbar attached by a later setInverted also gets this
        // visibility.
        this.followButtonVisibility = visibility;
        applyToToolbars(new SetFollowButtonVisibilityFunc(this, visibility));
    }

    public final void refreshToolbar() {
        applyToToolbars(new InstallOptionsListenerFunc(this));
    }

    /**
     * Runs func on the normal toolbar, then the inverted one, whether or not each is currently
     * attached.
     */
    public final void applyToToolbars(CompositeFLToolbar$ApplyFunc func) {
        for(FLToolbar toolbar : toolbars) {
            func.apply(toolbar);
        }
    }

    static class InflateReaderMenuFunc implements CompositeFLToolbar$ApplyFunc {
        final int menuId;
        final CompositeFLToolbar owner;

        InflateReaderMenuFunc(CompositeFLToolbar compositeFLToolbar) {
            this.owner = compositeFLToolbar;
            // The menu resource is fixed at construction, so every apply inflates the same menu.
            this.menuId = R.menu.menu_reader;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.inflateMenu(this.menuId);
        }
    }

    static class InflateOptionalMenuFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        public InflateOptionalMenuFunc(CompositeFLToolbar compositeFLToolbar) {
            this.owner = compositeFLToolbar;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.inflateOptionalMenu();
        }
    }

    static class AddMenuItemClickListenerFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final Toolbar.OnMenuItemClickListener listener;

        AddMenuItemClickListenerFunc(CompositeFLToolbar compositeFLToolbar, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
            this.owner = compositeFLToolbar;
            this.listener = onMenuItemClickListener;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.addMenuItemClickListener(this.listener);
        }
    }

    static class SetMenuItemVisibleFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final int id;

        final boolean visible;

        SetMenuItemVisibleFunc(CompositeFLToolbar compositeFLToolbar, int i, boolean z) {
            this.owner = compositeFLToolbar;
            this.id = i;
            this.visible = z;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            MenuItem item = toolbar.getMenu().findItem(this.id);
            if (item != null) {
                item.setVisible(this.visible);
            }
        }
    }

    static class AddMenuItemFunc implements CompositeFLToolbar$ApplyFunc {
        final int id;
        final CompositeFLToolbar owner;

        final CharSequence title;

        AddMenuItemFunc(CompositeFLToolbar compositeFLToolbar, CharSequence charSequence) {
            this.owner = compositeFLToolbar;
            this.title = charSequence;
            this.id = 0;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.getMenu().add(0, this.id, 0, this.title);
        }
    }

    static class RemoveMenuItemFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final int id;

        RemoveMenuItemFunc(CompositeFLToolbar compositeFLToolbar, int i) {
            this.owner = compositeFLToolbar;
            this.id = i;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.getMenu().removeItem(this.id);
        }
    }

    static class ShowActionItemFunc implements CompositeFLToolbar$ApplyFunc {
        final int id;
        final CompositeFLToolbar owner;
        final int flag;

        ShowActionItemFunc(CompositeFLToolbar compositeFLToolbar) {
            this.owner = compositeFLToolbar;
            this.id = R.id.action_item;
            this.flag = MenuItem.SHOW_AS_ACTION_NEVER;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.getMenu().findItem(this.id).setShowAsAction(this.flag);
        }
    }

    static class SetNavigationAndLogoFunc implements CompositeFLToolbar$ApplyFunc {
        final boolean firstFlag;
        final CompositeFLToolbar owner;
        final boolean secondFlag;

        public SetNavigationAndLogoFunc(CompositeFLToolbar compositeFLToolbar, boolean z) {
            this.owner = compositeFLToolbar;
            // The first argument is always true; only the second follows the caller's flag.
            this.firstFlag = true;
            this.secondFlag = z;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.setNavigationAndLogo(this.firstFlag, this.secondFlag);
        }
    }

    static class SetDividerEnabledFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final boolean enabled;

        SetDividerEnabledFunc(CompositeFLToolbar compositeFLToolbar, boolean z) {
            this.owner = compositeFLToolbar;
            this.enabled = z;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.setDividerEnabled(this.enabled);
        }
    }

    static class ConfigureFollowButtonFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final FeedSectionLink link;

        final String from;

        public ConfigureFollowButtonFunc(CompositeFLToolbar compositeFLToolbar, FeedSectionLink feedSectionLink, String str) {
            this.owner = compositeFLToolbar;
            this.link = feedSectionLink;
            this.from = str;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            FeedSectionLink link = this.link;
            String from = this.from;
            // Toolbars without a follow button are skipped.
            if (toolbar.hasFollowButton()) {
                toolbar.followButton.setSectionLink(link);
                toolbar.followButton.setFrom(from);
            }
        }
    }

    static class SetMenuItemTitleFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final int id;

        final String title;

        SetMenuItemTitleFunc(CompositeFLToolbar compositeFLToolbar, int i, String str) {
            this.owner = compositeFLToolbar;
            this.id = i;
            this.title = str;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            MenuItem item = toolbar.getMenu().findItem(this.id);
            if (item != null) {
                item.setTitle(this.title);
            }
        }
    }

    static class SetFollowButtonVisibilityFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        final int visibility;

        SetFollowButtonVisibilityFunc(CompositeFLToolbar compositeFLToolbar, int i) {
            this.owner = compositeFLToolbar;
            this.visibility = i;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            // Each toolbar must return a follow button here, as setInverted also relies on.
            toolbar.getFollowButton().setVisibility(this.visibility);
        }
    }

    static class InstallOptionsListenerFunc implements CompositeFLToolbar$ApplyFunc {
        final CompositeFLToolbar owner;

        InstallOptionsListenerFunc(CompositeFLToolbar compositeFLToolbar) {
            this.owner = compositeFLToolbar;
        }

        @Override
        public final void apply(FLToolbar toolbar) {
            toolbar.installOptionsListener();
        }
    }
}
