package flipboard.gui.actionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;

import java.util.Arrays;
import java.util.List;

/**
 * Holds a normal and an inverted toolbar, but only one of them is attached at a time. Menu and
 * button settings are applied to both, so switching keeps them in step.
 */
public class CompositeFLToolbar extends FrameLayout {

    /**
     * These layout params objects are shared by every instance, so they must never be changed.
     */
    private static final LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private static final Toolbar.LayoutParams centerParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

    public FLToolbar activeToolbar;
    public FLToolbar invertedToolbar;
    private FLToolbar normalToolbar;
    private List<FLToolbar> toolbars;
    private View titleView;
    /**
     * Remembered so that a toolbar attached later gets the same follow button state.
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
        normalToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.flipboard_toolbar, this, false);
        invertedToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.compose_toolbar, this, false);
        // Both toolbars are inflated without being attached; setInverted decides which one is
        // added.
        toolbars = Arrays.asList(normalToolbar, invertedToolbar);
    }

    /**
     * Swaps in the chosen toolbar only when it differs from the current one. The first call always
     * attaches a toolbar.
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
                // The old toolbar's title fallback is cleared before it is detached.
                previousActiveToolbar.clearTitleFallback();
                removeView(previousActiveToolbar);
            }
            addView(activeToolbar, fillParams);
            activeToolbar.getFollowButton().setVisibility(followButtonVisibility);
            if (titleView != null) {
                // The custom title view is moved into the new toolbar; it has no parent here
                // because its old toolbar was just removed.
                activeToolbar.clearTitleFallback();
                activeToolbar.fallbackTitleView = titleView;
                activeToolbar.addView(titleView, centerParams);
            }
        }
    }

    public void setCustomTitleView(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, CompositeFLToolbar.this, false);
        setCustomTitleView(view);
    }

    /**
     * If a toolbar is active, the view is added to it straight away; otherwise it is added when
     * setInverted runs.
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
     * Returns null until setInverted has chosen a toolbar.
     */
    public FollowButton getFollowButton() {
        FollowButton followButton = null;
        if (activeToolbar != null) {
            followButton = activeToolbar.getFollowButton();
        }
        return followButton;
    }

    public final void inflateMenu() {
        applyToToolbars(new CompositeFLToolbar$1(this));
    }

    /**
     * Adds the optional menu items (those the current screen may show) to both toolbars.
     */
    public final void setupOverflow() {
        applyToToolbars(new CompositeFLToolbar$2(this));
    }

    /**
     * Points the follow buttons of both toolbars at the section of link; from is the usage source
     * of follows made with them.
     */
    public final void configureFollowButton(FeedSectionLink link, String from) {
        applyToToolbars(new CompositeFLToolbar$10(this, link, from));
    }

    /**
     * A screen opened from another app shows the navigation button and the app logo.
     */
    public final void setOpenedFromThirdParty(boolean openedFromThirdParty) {
        applyToToolbars(new CompositeFLToolbar$8(this, openedFromThirdParty));
    }

    public final void setMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        applyToToolbars(new CompositeFLToolbar$3(this, listener));
    }

    public final void setMenuItemVisible(int id, boolean visible) {
        applyToToolbars(new CompositeFLToolbar$4(this, id, visible));
    }

    public final void addMenuItem(CharSequence title) {
        applyToToolbars(new CompositeFLToolbar$5(this, title));
    }

    public final void removeMenuItem(int id) {
        applyToToolbars(new CompositeFLToolbar$6(this, id));
    }


    public final void showActionItem() {
        applyToToolbars(new CompositeFLToolbar$7(this));
    }

    public void setDividerEnabled(boolean enabled) {
        applyToToolbars(new CompositeFLToolbar$9(this, enabled));
    }

    public final void setMenuItemTitle(int id, String title) {
        applyToToolbars(new CompositeFLToolbar$11(this, id, title));
    }

    public void setFollowButtonVisibility(int visibility) {
        this.followButtonVisibility = visibility;
        applyToToolbars(new CompositeFLToolbar$12(this, visibility));
    }

    public final void refreshToolbar() {
        applyToToolbars(new CompositeFLToolbar$13(this));
    }

    /**
     * Runs the function on both toolbars, in order, whether or not they are attached.
     */
    public final void applyToToolbars(CompositeFLToolbar$ApplyFunc func) {
        for(FLToolbar toolbar : toolbars) {
            func.apply(toolbar);
        }
    }
}
