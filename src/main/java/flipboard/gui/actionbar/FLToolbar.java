/*
 * Builds a toolbar whose optional follow button, busy indicator and centred title are picked by a
 * bit mask from XML, and whose menu clicks pass through a single dispatcher. The attribute
 * constructors first wrap the context in a theme overlay. Barber then fills the styled fields, and
 * initViews reads them to add child views, navigation, logo and divider colour.
 * DispatchMenuItemClickListener tries the registered listeners newest first until one returns
 * true. inflateSocialMenu builds the item actions menu and keeps one observer on the parent item
 * while the view is attached, so the like icon is re-tinted when its commentary changes.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.SocialFormatter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSave;
import flipboard.util.SocialHelper;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

/**
 * Toolbar with an optional FollowButton, loading indicator and FLTextView title.
 *
 * Every property is set from xml
 */
public class FLToolbar extends Toolbar {

    // Set from XML attributes
    protected boolean navigationEnabled;
    protected boolean logoEnabled;
    protected boolean inverted;
    protected boolean darkIcons;
    protected CharSequence titleText;

    // Bit mask of the optional views: 0x1 title, 0x10 follow button, 0x100 loading indicator
    protected int flags = 0;
    protected boolean dividerEnabled = false;
    /**
     * -1 means no colour was set, and initViews swaps in the theme default. A requested colour
     * equal to -1, which is opaque white, also ends up with the default.
     */
    protected int dividerColor = -1;
    /**
     * Field initializers run after the Toolbar super constructor returns, so getContext already
     * gives the themed context here. Barber may then replace the value with an XML dimension.
     */
    protected int dividerInset = dpToPx(16);
    FlipboardActivity activity;
    FollowButton followButton;
    /**
     * Kept in reverse order of registration: index 0 is tried first by the dispatcher.
     */
    final List<Toolbar.OnMenuItemClickListener> menuItemClickListeners = new ArrayList<>();
    /**
     * The only listener the overridden setOnMenuItemClickListener passes to the framework.
     */
    private final Toolbar.OnMenuItemClickListener menuItemClickListener = new DispatchMenuItemClickListener(this);
    private final Paint dividerPaint = new Paint();
    private FLTextView titleView;
    private FLBusyView loadingIndicator;
    // optional title view if the text view not available
    View fallbackTitleView;
    private final int busyViewSize = dpToPx(20);
    /**
     * Stops installOptionsListener from registering a second options listener when the overflow
     * menu is inflated more than once.
     */
    private boolean optionsListenerAdded;
    /** Re-tints the like item when the likes of likeObservedItem change; observed while attached. */
    private final RetintLikeItemObserver retintLikeObserver = new RetintLikeItemObserver(this);
    /**
     * The item currently observed for like changes; it stays null until inflateSocialMenu runs.
     */
    private FeedItem likeObservedItem;

    /**
     * Skips both the theme overlay and initViews. The toolbar then has no child views and no menu
     * dispatcher, flags stays 0, and the optional-view getters throw.
     */
    public FLToolbar(Context context) {
        super(context);
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        // createThemedContext is static because it runs before super. initViews gets the unwrapped
        // context, since the ContextThemeWrapper would fail the FlipboardActivity check.
        super(createThemedContext(context, attrs, 0), attrs);
        initViews(context, attrs);
    }

    public FLToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createThemedContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Must come first, because every step below reads the fields Barber fills.
        Barber.style(this, attrs, R.styleable.FLToolbar);
        if (context instanceof FlipboardActivity) {
            activity = (FlipboardActivity) context;
        }
        // Passing exactly menuItemClickListener is what the override requires before it forwards
        // to Toolbar.
        setOnMenuItemClickListener(menuItemClickListener);

        updateNavigation();

        // The masks are the hex bits 0x1, 0x10 and 0x100. For example, flags 0x110 gives a follow
        // button and a loading indicator but no title.
        boolean hasFollow = (flags & 0x10) == 0x10;
        boolean hasTitle = (flags & 0x1) == 0x1;
        boolean hasLoading = (flags & 0x100) == 0x100;

        int insetStart = getContentInsetStart();

        if (hasFollow) {
            // activity is null when the context was not a FlipboardActivity, and the child views
            // are still built with it.
            followButton = new FollowButton(activity);
            followButton.setInverted(inverted);
            // Vertically centred, pinned to the end on phones and to the start on other devices.
            LayoutParams followLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (FlipboardApplication.instance.isPhone() ? Gravity.END : Gravity.START));
            addView(followButton, followLp);
        }
        if (hasLoading) {
            loadingIndicator = new FLBusyView(activity);
            loadingIndicator.setVisibility(GONE);
            loadingIndicator.setId(R.id.busy_view_toolbar);
            LayoutParams busyLp = new LayoutParams(busyViewSize, busyViewSize, GravityCompat.START | Gravity.CENTER_VERTICAL);
            // Top and bottom margins equal the start content inset, which spaces the 20dp
            // indicator inside the bar.
            busyLp.setMargins(0, insetStart, 0, insetStart);
            addView(loadingIndicator, busyLp);

        }
        if (hasTitle) {
            titleView = new FLTextView(activity);
            titleView.setTextColor(getResources().getColor(inverted ? R.color.text_inverted : R.color.title_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toolbar_title_text_size));
            titleView.setMaxLines(2);
            if (!isInEditMode()) {
                titleView.setTypeface(FlipboardManager.instance.mediumFont);
            }
            AutofitHelper.create(titleView).setMinTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toolbar_title_min_text_size));
            LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(titleView, titleLp);
            // Must follow the titleView assignment, because setTitle does nothing while titleView
            // is null.
            setTitle(titleText);
        }
        if (followButton != null) {
            followButton.setInverted(inverted);
        }
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(inverted ? R.color.text_inverted : R.color.title_text));
        }
        // Resolved after Barber so the default follows the inverted flag that XML set.
        if (dividerColor == -1) {
            dividerColor = getDefaultDividerColor();
        }
        // When the divider is off, the paint gets its colour later through setDividerEnabled or
        // setDividerColor.
        if (dividerEnabled) {
            invalidateDivider();
        }
    }

    private int getDefaultDividerColor() {
        return getResources().getColor(inverted ? R.color.divider_inverted : R.color.toolbar_divider);
    }

    private void updateNavigation() {
        if (navigationEnabled) {
            // The up icon calls the activity's navigateUp, so navigation needs a FlipboardActivity
            // context.
            setNavigationIcon(R.drawable.toolbar_navigation_up);
            setNavigationContentDescription(R.string.navigate_up_description);
            setNavigationOnClickListener(new NavigateUpClickListener(this));
        } else {
            setNavigationIcon(null);
        }
        if (logoEnabled) {
            setLogo(R.drawable.toolbar_logo);
        } else {
            setLogo(null);
        }
    }

    public final boolean hasFollowButton() {
        return followButton != null;
    }

    private boolean hasLoadingIndicator() {
        return loadingIndicator != null;
    }

    /**
     * Throws when the follow bit was not set in flags, so callers should check hasFollowButton
     * first.
     */
    public FollowButton getFollowButton() {
        if (hasFollowButton()) {
            return followButton;
        } else {
            throw new RuntimeException("No FollowButton in this FLToolbar");
        }
    }

    /**
     * Prefers the FLTextView title and falls back to fallbackTitleView; it throws only when
     * neither exists.
     */
    public View getTitleView() {
        if (titleView != null) {
            return titleView;
        } else if (fallbackTitleView != null) {
            return fallbackTitleView;
        } else {
            throw new RuntimeException("No FLTextView in this FLToolbar");
        }
    }

    public final void clearTitleFallback () {
        // Detaches the fallback from the hierarchy before dropping the reference, so it is no
        // longer drawn.
        if (fallbackTitleView != null) {
            removeView(fallbackTitleView);
        }
        fallbackTitleView = null;
    }

    public FLBusyView getLoadingIndicator() {
        if (hasLoadingIndicator()) {
            return loadingIndicator;
        } else {
            throw new RuntimeException("No FLBusyView in this FLToolbar");
        }
    }

    @Override
    public CharSequence getTitle() {
        // Only the custom title view is read, and it gives null when the title bit was not set.
        return titleView != null ? titleView.getText() : null;
    }

    public final boolean hasNavigation() {
        return navigationEnabled;
    }

    /**
     * Sets the navigation icon and turns the logo off.
     * See {@link FLToolbar#setNavigationAndLogo} for setting both.
     */
    public void setHomeEnabled(boolean enabled) {
        // Always clears the logo, even if it was on before.
        setNavigationAndLogo(enabled, false);
    }

    public final void setNavigationAndLogo(boolean setNavigation, boolean setLogo) {
        navigationEnabled = setNavigation;
        logoEnabled = setLogo;
        updateNavigation();
    }

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
        // Tints straight after inflating, so new icons pick up the toolbar's current icon colour.
        tintMenuIcons();
    }

    /**
     * Inflate standard overflow menu
     */
    public final void inflateOptionalMenu() {
        // Does nothing unless the overflow menu is enabled. The developer item stays visible but
        // disabled, rather than being removed.
        if (FlipboardManager.instance.overflowMenuEnabled) {
            inflateMenu(R.menu.toolbar_overflow);
            Menu menu = getMenu();
            if (!FlipboardManager.instance.developerMenuEnabled) {
                menu.findItem(R.id.developer_action_item).setEnabled(false);
            }
            // Options clicks reach the activity's onOptionsItemSelected, and the guard adds that
            // listener only once.
            installOptionsListener();
        }
    }

    /**
     * Tints the icons of the menu items
     */
    public final void tintMenuIcons() {
        // Colour precedence: darkIcons wins, then inverted, then the default constant.
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A checked like item keeps its own tint
            if (item.getItemId() != R.id.toggle_like || !item.isChecked()) {
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    item.setIcon(ColorFilterUtil.applyColorFilter(drawable, darkIcons ? getResources().getColor(R.color.toolbar_dark_icon) : inverted ? -1 : -16777216));
                }
            }
        }
    }

    /**
     * Set title and nav event for the particular action bar usage. The app here
     * will be launched with the appropriate back button behavior.
     */
    public final void addSectionButton(final Section section, final Bundle extras, final String title) {
        // Inflates through activity, so this needs the FlipboardActivity captured in initViews.
        int layoutResID = inverted ? R.layout.toolbar_section_button_inverted : R.layout.toolbar_section_button;
        Button button = (Button)activity.getLayoutInflater().inflate(layoutResID, this, false);
        AutofitHelper.create(button).setMaxLines(1).setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 14).setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button.setText(title == null ? section.getTitle() : title);
        button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        LayoutParams buttonLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        // Index 0 puts the button ahead of every other child in layout order.
        addView(button, 0, buttonLp);
        OnClickListener sectionListener = new OpenSectionClickListener(this, section, extras);
        button.setOnClickListener(sectionListener);
        // The same listener serves both the button and the navigation icon, so either one opens
        // the section.
        setNavigationOnClickListener(sectionListener);

        // The loading indicator is removed once the section button is added
        if (hasLoadingIndicator()) {
            removeView(loadingIndicator);
            loadingIndicator = null;
        }
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and funnels it into the CharSequence overload.
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the custom title view is updated; Toolbar's own title text is never set.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // The real title text view is always a FLTextView
    }

    @Override
    public CharSequence getSubtitle() {
        // Subtitles are not supported
        return null;
    }

    @Override
    public void setSubtitle(int resId) {
        // See above
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // See above
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        // See above
    }

    @Override
    public void setSubtitleTextColor(int color) {
        // See above
    }

    //
    // Divider Bar
    //

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        // invalidateDivider copies the current colour into the paint and requests a redraw.
        invalidateDivider();
    }


    public void setDividerColorRes(int id) {
        setDividerColor(getResources().getColor(id));
    }

    public void setDividerColor(int color) {
        // Also updates the paint while the divider is off, so turning it on later shows this
        // colour.
        dividerColor = color;
        invalidateDivider();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    private void invalidateDivider() {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the divider paints over them.
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // The divider is one pixel tall, just above the bottom padding. For example, height
            // 56, padding 0 and scroll 0 give a rect from y 55 to 56. With width 360 and inset 32,
            // it spans x 32 to 328.
            float y = getScrollY() + getHeight() - getPaddingBottom() - 1;
            canvas.drawRect((float) getScrollX() + (float) dividerInset, y, (float) (getWidth() + getScrollX() - dividerInset), y + 1, dividerPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the observer for an item set before the view was attached.
        if (likeObservedItem != null) {
            likeObservedItem.addObserver(retintLikeObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow, so the observer is registered only while the view is
        // attached.
        if (likeObservedItem != null) {
            likeObservedItem.removeObserver(retintLikeObserver);
        }
    }

    //
    // Menu
    //

    public final void installOptionsListener() {
        if (!optionsListenerAdded) {
            optionsListenerAdded = true;
            // New listeners are tried first, so this one runs ahead of listeners added earlier.
            addMenuItemClickListener(new OptionsMenuItemClickListener(this));
        }
    }

    public final void inflateSocialMenu(final Section section, final FeedItem parent, boolean localizePinterest,
                                        final FeedItem displayItem, final UsageEvent.SocialActionNavFrom from) {
        final ConfigService service;
        // Items with neither social context nor the Google Reader flag use the "flipboard" config
        // service; others use the item's own service.
        if (!parent.hasSocialContext() && !parent.isGoogleReaderItem()) {
            service = FlipboardManager.instance.getConfigService("flipboard");
        } else {
            service = FlipboardManager.instance.getConfigService(parent.service);
        }
        // One re-tint observer, moved to this call's item.
        if (likeObservedItem != null) {
            likeObservedItem.removeObserver(retintLikeObserver);
        }
        likeObservedItem = parent;
        parent.addObserver(retintLikeObserver);

        // Share and like items appear only when both conditions hold.
        final boolean isDetailDisplay = User.isNotInLaunchActivity() && localizePinterest;
        Menu menu = getMenu();
        // Inflates into the existing menu, adding to any items already there.
        activity.getMenuInflater().inflate(R.menu.item_social, menu);

        // The share item takes its title and icon from the chosen service. Otherwise it is
        // removed, so later code never finds it.
        if (isDetailDisplay && displayItem.canShare(service)) {
            menu.findItem(R.id.share_action_item)
                    .setTitle(JavaUtil.capitalize(service.singularShareItemString()))
                    .setIcon(FlipboardUtil.getShareIconResource(service));
        } else {
            menu.removeItem(R.id.share_action_item);
        }

        if (!displayItem.canShareLink) {
            menu.removeItem(R.id.share_link_action_item);
        }

        if (isDetailDisplay && parent.canLike(service)) {
            boolean liked = parent.isLiked();
            // mutate gives this icon its own drawable state, so tinting it does not change other
            // users of the same resource.
            Drawable icon = tintIcon(ResourcesCompat.getDrawable(getResources(), FlipboardUtil.getLikeIconResource(service), null).mutate(), liked);
            menu.findItem(R.id.toggle_like)
                    .setTitle(JavaUtil.capitalize(SocialFormatter.getLikeTitle(activity, service)))
                    .setIcon(icon)
                    .setChecked(liked);
        } else {
            menu.removeItem(R.id.toggle_like);
        }

        if (parent.canReply) {
            menu.findItem(R.id.comment_action_item).setIcon(FlipboardUtil.getCommentIconResource(service));
        } else {
            menu.removeItem(R.id.comment_action_item);
        }

        if (displayItem.canShareLink) {
            // In restricted mode, the cancel-share item is removed even when the link can be
            // shared.
            if (FlipboardManager.isRestricted()) {
                menu.removeItem(R.id.cancel_share_action_item);
            } else {
                menu.findItem(R.id.cancel_share_action_item)
                        .setTitle(JavaUtil.capitalize(getResources().getString(R.string.cancel_share_action)));
            }
        } else {
            menu.removeItem(R.id.cancel_share_action_item);
        }

        if (!displayItem.canSaveImage()) {
            menu.removeItem(R.id.save_action_item);
        }

        // Each call adds another listener ahead of the earlier ones, so the latest call's items
        // handle clicks first.
        addMenuItemClickListener(new SocialMenuItemClickListener(this, section, displayItem, from, parent, localizePinterest));
        // tintMenuIcons skips a checked like item, so its liked tint from tintIcon survives.
        tintMenuIcons();
    }

    Drawable tintIcon(Drawable drawable, boolean isLiked) {
        // Colour precedence: liked red first, then darkIcons, then inverted, then the default
        // constant.
        return ColorFilterUtil.applyColorFilter(drawable, isLiked ? getResources().getColor(R.color.liked_red) : darkIcons ? getResources().getColor(R.color.toolbar_dark_icon) : inverted ? -1 : -16777216);
    }



    //
    // Helpers
    //

    private int dpToPx(int dp) {
        return AndroidUtil.dpToPx((float) dp, getContext());
    }

    /**
     * Adds a listener ahead of the ones added before; the first listener
     * that returns true consumes the click.
     */
    public final void addMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        menuItemClickListeners.add(0, menuItemClickListener);
    }

    public final void removeMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        // Removes the first entry equal to the given listener; nothing happens if it is absent.
        menuItemClickListeners.remove(menuItemClickListener);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Any other listener is silently ignored. Use addMenuItemClickListener to receive clicks.
        if (listener == menuItemClickListener) {
            super.setOnMenuItemClickListener(listener);
        }
    }

    private static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr) {
        // Positions 0 and 1 of the styleable are read as inverted and transparent before super
        // runs. Transparent takes precedence over inverted when choosing the overlay.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, defStyleAttr, 0);
        final boolean inverted = a.getBoolean(0, false);
        final boolean transparent = a.getBoolean(1, false);
        a.recycle();
        int style;
        if (transparent) {
            style = R.style.ThemeOverlay_Toolbar_Transparent;
        } else {
            style = inverted ? R.style.ThemeOverlay_Toolbar_Inverted : R.style.ThemeOverlay_Toolbar_Normal;
        }
        ContextThemeWrapper styledToolbarContext = new ContextThemeWrapper(context, style);
        return styledToolbarContext;
    }

    /**
     * Passes a menu click to the toolbar's listeners until one handles it.
     */
    static class DispatchMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final FLToolbar toolbar;

        DispatchMenuItemClickListener(FLToolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns false when no listener is registered or none handles the item.
            boolean handled = false;
            for (Toolbar.OnMenuItemClickListener listener : toolbar.menuItemClickListeners) {
                handled = listener.onMenuItemClick(item);
                if (handled) {
                    break;
                }
            }
            return handled;
        }
    }

    static class NavigateUpClickListener implements View.OnClickListener {
        final FLToolbar toolbar;

        NavigateUpClickListener(FLToolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public void onClick(View view) {
            toolbar.activity.navigateUp();
        }
    }

    /**
     * Opens the section and finishes the current activity.
     */
    static class OpenSectionClickListener implements View.OnClickListener {
        final FLToolbar toolbar;
        final Section section;
        final Bundle extras;

        OpenSectionClickListener(FLToolbar toolbar, Section section, Bundle extras) {
            this.toolbar = toolbar;
            this.section = section;
            this.extras = extras;
        }

        @Override
        public void onClick(View view) {
            Intent intentTargetSection = section.buildIntent(toolbar.activity, extras);
            // Marks the launch as coming from a section stream rather than a Flipboard activity.
            intentTargetSection.putExtra("launched_by_flipboard_activity", false);
            intentTargetSection.putExtra("launched_by_sstream", true);
            toolbar.activity.startActivity(intentTargetSection);
            toolbar.activity.overridePendingTransition(R.anim.section_open_enter, R.anim.section_open_exit);
            // The current activity finishes after the section starts, with the section open
            // animation.
            toolbar.activity.finish();
        }
    }

    static class OptionsMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final FLToolbar toolbar;

        OptionsMenuItemClickListener(FLToolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns the activity's result, so unhandled items fall through to older listeners.
            return toolbar.activity.onOptionsItemSelected(item);
        }
    }

    /**
     * Re-tints the like item when the item's commentary changes.
     */
    static class RetintLikeItemObserver implements HasCommentaryItem$CommentaryChangedObserver {
        final FLToolbar toolbar;

        RetintLikeItemObserver(FLToolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public void onCommentaryChanged(final HasCommentaryItem item) {
            // Commentary arrives on request threads; the menu is changed on the main thread.
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // findItem returns null when the like item was removed or never inflated, and
                    // non-FeedItem commentary is ignored.
                    MenuItem likeItem = toolbar.getMenu().findItem(R.id.toggle_like);
                    if (likeItem != null && item instanceof FeedItem) {
                        boolean liked = ((FeedItem) item).isLiked();
                        // mutate keeps the re-tint from changing other drawables that share the
                        // icon's state.
                        Drawable tinted = toolbar.tintIcon(likeItem.getIcon().mutate(), liked);
                        likeItem.setIcon(tinted);
                    }
                }
            });
        }
    }

    static class SocialMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        final FLToolbar toolbar;
        final Section section;
        final FeedItem displayItem;
        final UsageEvent.SocialActionNavFrom from;
        final FeedItem parent;
        final boolean detail;

        SocialMenuItemClickListener(FLToolbar toolbar, Section section, FeedItem displayItem, UsageEvent.SocialActionNavFrom from,
                FeedItem parent, boolean detail) {
            this.toolbar = toolbar;
            this.section = section;
            this.displayItem = displayItem;
            this.from = from;
            this.parent = parent;
            this.detail = detail;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Unknown ids return false, so the dispatcher goes on to listeners registered earlier.
            switch (menuItem.getItemId()) {
                case R.id.share_link_action_item:
                    SocialHelper.showShareOptions(displayItem, section, from, toolbar.activity);
                    return true;
                case R.id.share_action_item:
                    SocialHelper.shareWithLogin(toolbar.activity, section, displayItem, from);
                    return true;
                case R.id.toggle_like:
                    SocialHelper.toggleLike(parent, toolbar.activity, section, displayItem.getAdMetricValues());
                    // reset the icon as it will have the wrong tint
                    menuItem.setIcon(toolbar.tintIcon(menuItem.getIcon().mutate(), parent.isLiked()));
                    return true;
                case R.id.comment_action_item:
                    SocialHelper.showSocialCard(parent, section, toolbar.activity, UsageEvent.SocialCardNavFrom.detail_button);
                    return true;
                case R.id.save_action_item:
                    ImageSave.saveImage(toolbar.activity, displayItem, section);
                    return true;
                case R.id.cancel_share_action_item:
                    // detail holds the localizePinterest flag that was given to inflateSocialMenu.
                    UsageEvent.SocialActionNavFrom navFrom = detail ? UsageEvent.SocialActionNavFrom.detail : UsageEvent.SocialActionNavFrom.social_card;
                    FlipboardActivity activity = toolbar.activity;
                    toolbar.activity.getContentRootView();
                    SocialHelper.shareFromDetail(activity, section, displayItem, navFrom);
                    return true;
                default:
                    return false;
            }
        }
    }
}
