/*
 * Builds an author popover in code as a padded vertical column: toolbar, header (picture, names,
 * service icon), bio and a hidden magazine button. Callers find these parts through content by
 * their popover_* ids. The column sits in a box, which is wrapped by a root layout. The box is
 * kept as frame.view, so the background built from backgroundColor and borderColor at show time
 * goes on the box. Callers set colours and sizes, fill the views, then call showAtLocation. That
 * method works out an on-screen position from the anchor itself.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

/**
 * Popover with an author's details (picture, name, user name, bio, service icon, a button to
 * their magazine and a menu bar), shown next to the view it was opened from.
 */
public class FLPopoverWindow extends PopupWindow {
    public final View anchor;
    public int backgroundColor;
    public int borderColor;
    /**
     * Width and height keep the layout-param constants (negative) unless set to a pixel size. A
     * non-positive value makes showAtLocation guess a size for placing.
     */
    public int popoverWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int popoverHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public final FLPopoverWindow$Frame frame;
    /** The popover's views, found by their popover_* ids. */
    public final View content;

    /**
     * The root is a wrap-content FrameLayout around the box, so the box, and with it the rounded
     * background, takes the content's size and not the window's.
     */
    public FLPopoverWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        Context context = anchor.getContext();
        content = buildContent(context);
        FrameLayout box = new FrameLayout(context);
        box.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout root = new FrameLayout(context);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame = new FLPopoverWindow$Frame(box);
        setContentView(root);
        // Lets a touch outside the popover reach PopupWindow's outside-touch handling, so the
        // popover can be dismissed by tapping elsewhere.
        setOutsideTouchable(true);
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero; 12 dp at density
     * 2.0 gives 24 px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static View buildContent(Context context) {
        int padding = dp(context, 12);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        FLToolbar actionBar = new FLToolbar(context);
        actionBar.setId(R.id.popover_action_bar);
        column.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        FLImageView picture = new FLImageView(context);
        picture.setId(R.id.popover_detail_image);
        LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56));
        pictureParams.rightMargin = padding;
        header.addView(picture, pictureParams);
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        FLTextView authorName = new FLTextView(context);
        authorName.setId(R.id.popover_authorname);
        authorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        names.addView(authorName);
        FLTextView userName = new FLTextView(context);
        userName.setId(R.id.popover_username);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        names.addView(userName);
        // Width 0 with weight 1 gives the name column all the header width left over between the
        // 56 dp picture and the 24 dp icon.
        header.addView(names, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        FLImageView serviceIcon = new FLImageView(context);
        serviceIcon.setId(R.id.popover_services_icon_image);
        header.addView(serviceIcon, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
        column.addView(header);

        FLTextView bio = new FLTextView(context);
        bio.setId(R.id.popover_bio);
        column.addView(bio);

        // The magazine button is shown only for authors whose magazine can be opened.
        LinearLayout userDetail = new LinearLayout(context);
        userDetail.setId(R.id.popover_user_detail);
        // Starts hidden; whoever fills the popover must make it visible for authors with a
        // magazine.
        userDetail.setVisibility(View.GONE);
        FLButton visitMagazine = new FLButton(context);
        visitMagazine.setId(R.id.popover_visit_magazine_button);
        visitMagazine.setText(R.string.magazine_menu_title);
        userDetail.addView(visitMagazine);
        column.addView(userDetail);
        return column;
    }

    /**
     * Shows the popover below the anchor (above it when there is no room), horizontally centred
     * on it and kept on screen; the parameters are those of PopupWindow and are not used for
     * placing.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The background is rebuilt on every show, so colour changes made between shows take
        // effect.
        Context context = anchor.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(dp(context, 1), borderColor);
        background.setCornerRadius(dp(context, 4));
        frame.view.setBackground(background);
        setWidth(popoverWidth);
        setHeight(popoverHeight);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // For placing, a wrap or match size is treated as half the screen width and a third of its
        // height. On a 1080 × 1920 screen that is 540 × 640.
        int width = popoverWidth > 0 ? popoverWidth : screenWidth / 2;
        int height = popoverHeight > 0 ? popoverHeight : screenHeight / 3;
        // Centres on the anchor, then clamps to the screen. For example, with a 1080 px screen,
        // width 540 and an anchor at x 900 that is 100 wide, left is 950 − 270 = 680, which the
        // clamp brings down to 540.
        int left = location[0] + anchor.getWidth() / 2 - width / 2;
        left = Math.max(0, Math.min(left, screenWidth - width));
        int top = location[1] + anchor.getHeight();
        // If the popover would run past the bottom it goes above the anchor; when there is no room
        // there either, it is pinned to the top edge.
        if (top + height > screenHeight) {
            top = Math.max(0, location[1] - height);
        }
        // NO_GRAVITY makes left and top absolute screen coordinates, which is why the caller's
        // gravity, x and y are ignored.
        super.showAtLocation(parent, Gravity.NO_GRAVITY, left, top);
    }
}
