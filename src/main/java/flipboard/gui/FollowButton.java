/*
 * Controls following one section link: it shows the label while the section is not followed and
 * the icon while it is, and tapping either one starts a follow or an unfollow. The shown state is
 * read from the user's sections when the link is set or the view is attached. Between attach and
 * detach it is kept current by observing User messages. A follow runs in the background, an
 * unfollow waits for a confirmation dialog, and a sync failure inverts the stored follow flag and
 * shows a toast. Every swap of the two sub-views is posted to the main thread through
 * SwapRunnable.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedSectionLink;
import flipboard.model.TocSection;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;

/** A view to follow and unfollow a section.
 ** There are 2 sub-views that swap with each other, a label and an icon.
 **/
public class FollowButton extends FrameLayout implements Observer {

    public TextView label;
    public FLChameleonImageView icon;
    /**
     * Set through setSectionLink; setFollowing reads it without a null check, so a link must be
     * set before either sub-view can be tapped.
     */
    FeedSectionLink sectionLink;
    /**
     * Extra callback run after a follow or unfollow has started; setOnClickListener ignores null,
     * so once set it cannot be cleared that way.
     */
    View.OnClickListener clickListener;
    /**
     * Passed to User with each follow and unfollow request; it is null unless setFrom is called.
     */
    String from;

    public FollowButton(Context context) {
        super(context);
        initView(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Both sub-views are inflated into this frame; the label's listener follows and the icon's
     * listener unfollows.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.follow_button, this, true);
        label = (TextView) findViewById(R.id.follow_button_label);
        icon = (FLChameleonImageView) findViewById(R.id.follow_button_icon);
        label.setOnClickListener(new FollowClickListener(this));
        icon.setOnClickListener(new UnfollowClickListener(this));
    }

    /**
     * Switches both backgrounds, the label's text color and the icon's default color between the
     * inverted and normal resource sets.
     */
    public void setInverted(boolean inverted) {
        if (inverted) {
            label.setBackgroundResource(R.drawable.follow_label_background_inverted);
            label.setTextColor(getResources().getColor(R.color.follow_label_text_inverted));
            icon.setBackgroundResource(R.drawable.follow_icon_background_inverted);
            icon.setDefaultColorResource(R.color.divider_inverted);
        } else {
            label.setBackgroundResource(R.drawable.follow_label_background);
            label.setTextColor(getResources().getColor(R.color.follow_label_text));
            icon.setBackgroundResource(R.drawable.follow_icon_background);
            icon.setDefaultColorResource(R.color.secondary_text);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Has three outcomes. A profile link while the user lacks an account opens a sign-in prompt
     * and changes nothing. A follow sets the link flag and queues the follow in the background. An
     * unfollow sets the flag and then waits for the dialog's positive button before unfollowing.
     */
    final void setFollowing(boolean following) {
        final FeedSectionLink link = sectionLink;

        if ("profile".equals(link.feedType) && FlipboardManager.instance.user.isFlipboardAccountMissing()) {
            // The context must be a FlipboardActivity, since the dialog is shown through its
            // support fragment manager; any other context fails the cast.
            final FlipboardActivity activity = (FlipboardActivity) getContext();
            FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
            dialogFragment.setTitle(R.string.sign_in_required_title);
            dialogFragment.setMessage(R.string.follow_profile_requires_account_message);
            dialogFragment.setPositiveText(R.string.ok_button);
            dialogFragment.setNegativeText(R.string.cancel_button);
            dialogFragment.listener = new LoginPromptListener(this, activity);
            dialogFragment.show(activity.getSupportFragmentManager(), "login");
        } else {
            // When the user has no Section for this remote id, one is built from the link so that
            // the follow or unfollow still has a section to act on.
            Section section = FlipboardManager.instance.user.findSection(link.remoteid);
            if (section == null) {
                section = new Section(link);
            }
            // The link's flag changes right away, before any server result; a SYNC_FAILED message
            // in update inverts it again.
            link.isFollowingAuthor = following;
            if (following) {
                FlipboardManager.instance.runInBackground("FollowButton:setFollowing", new FollowRunnable(this, section));
                HintManager.instance.logHintAction("sectionAddButtonTapped");
            } else {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitle(R.string.unfollow_title);
                String message = getResources().getString(R.string.unfollow_message_format);
                dialog.message = Format.format(message, link.title);
                dialog.setPositiveText(R.string.unfollow_button);
                dialog.setNegativeText(R.string.cancel_button);
                dialog.listener = new UnfollowConfirmListener(this, section);
                dialog.showIfActivityVisible((FlipboardActivity) getContext(), "unfollow_confirmation");

                // The section goes to addTempSection as soon as the dialog is shown, before the
                // user answers.
                FlipboardManager.instance.user.addTempSection(section);
            }
        }
    }

    /**
     * Stops receiving User messages once detached, pairing with the registration in
     * onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.user.unregisterObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes the shown state, because following may have changed while the view was
        // detached; with no link set yet, nothing is swapped.
        if (sectionLink != null) {
            animateSwap(isSectionFollowed(sectionLink));
        }
        // Layout previews in edit mode do not register with the user.
        if (!isInEditMode()) {
            FlipboardManager.instance.user.registerObserver(this);
        }
    }

    /**
     * Shows the icon when the user already follows this section and the label otherwise.
     */
    public void setSectionLink(FeedSectionLink sectionLink) {
        this.sectionLink = sectionLink;
        animateSwap(isSectionFollowed(sectionLink));
    }

    /**
     * A section the user has no entry for counts as not followed.
     */
    private static boolean isSectionFollowed(FeedSectionLink section) {
        Section s = FlipboardManager.instance.user.findSection(section.remoteid);
        return (s != null && s.isFollowing());
    }

    /**
     * Stores the listener for the sub-views' click handlers instead of setting it on this frame,
     * so taps on the frame itself trigger nothing; a null listener is ignored.
     */
    @Override
    public void setOnClickListener(View.OnClickListener on) {
        if (on != null) {
            clickListener = on;
        }
    }

    /**
     * showIcon picks the view that ends up visible: true makes the icon the target and fades the
     * label out, and false does the reverse. Both fades last zero time. The fade-out listener
     * hides and disables the outgoing view when it ends, and the fade-in listener shows and
     * enables the incoming view when it starts.
     */
    private void animateSwap(boolean showIcon) {
        final View target;
        final View animating;
        if (showIcon) {
            target = icon;
        } else {
            target = label;
        }

        if (showIcon) {
            animating = label;
        } else {
            animating = icon;
        }

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(0);
        fadeOut.setAnimationListener(new FadeOutListener(this, animating));

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(0);
        fadeIn.setStartOffset(0); // fade in immediately
        fadeIn.setAnimationListener(new FadeInListener(this, target));

        // Posting keeps the visibility changes on the main thread, whatever thread calls
        // animateSwap.
        FlipboardManager.instance.postToMainThread(new SwapRunnable(this, animating, fadeOut, target, fadeIn));
    }

    /**
     * The cast requires the icon's layout params to be FrameLayout.LayoutParams; only gravity is
     * changed before they are set back.
     */
    public final void centerIcon() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(layoutParams);
    }

    /**
     * Observer callback for User messages; o must be a User.Message or the cast fails. Messages
     * that add or remove a section or change following update the button when that section matches
     * the link, and all other messages except SYNC_FAILED are ignored.
     */
    @Override
    public final void update(Object source, Object o, final Object arg) {
        switch ((User.Message) o) {
            case SECTION_ADDED:
            case SECTION_REMOVED:
            case FOLLOWING_CHANGED:
                final Section s = (Section) arg;
                // Only the section matching this button's link triggers a swap, to that section's
                // current follow state.
                if (s != null && s.matchesLink(sectionLink)) {
                    animateSwap(s.isFollowing());
                }
                break;

            case SYNC_FAILED:
                final Section section = (Section) arg;
                // Ignores sync failures that arrive before sectionLink is set.
                if (section != null && sectionLink != null && section.tocSection.remoteid.equals(sectionLink.remoteid)) {
                    // Revert the follow state that failed to sync
                    TocSection tocSection = section.tocSection;
                    FeedSectionLink link = sectionLink;
                    // Inverts the current flag instead of restoring a saved value: a failed follow
                    // that set it to true makes it false again, and the TOC section gets the same
                    // value.
                    boolean following = !sectionLink.isFollowingAuthor;
                    link.isFollowingAuthor = following;
                    tocSection.isFollowingAuthor = following;
                    // The toast also needs the context to be a FlipboardActivity.
                    FLToast.showMessage((FlipboardActivity) getContext(), getResources().getString(R.string.follow_failed_message));
                }
                break;

            default:
                break;
        }
    }

    static class FollowClickListener implements View.OnClickListener {
        final FollowButton view;

        FollowClickListener(FollowButton view) {
            this.view = view;
        }

        /**
         * Starts the follow before calling the outer click listener, then logs the topic hint only
         * for topic links.
         */
        @Override
        public void onClick(View v) {
            view.setFollowing(true);
            if (view.clickListener != null) {
                view.clickListener.onClick(view);
            }
            if (view.sectionLink != null && view.sectionLink.isTopic()) {
                HintManager.instance.logHintAction("followTopicButtonTapped");
            }
        }
    }

    /**
     * Tapping the icon (shown while the section is followed) asks to unfollow it.
     */
    static class UnfollowClickListener implements View.OnClickListener {
        final FollowButton view;

        UnfollowClickListener(FollowButton view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Unfollow only opens the confirmation dialog, so the outer click listener runs before
            // the user has answered.
            view.setFollowing(false);
            if (view.clickListener != null) {
                view.clickListener.onClick(view);
            }
        }
    }

    static class LoginPromptListener extends FLDialogAdapter {
        final FollowButton button;
        final FlipboardActivity activity;

        LoginPromptListener(FollowButton button, FlipboardActivity activity) {
            this.button = button;
            this.activity = activity;
        }

        /**
         * Opens home or the drawer through ActivityUtil; the requested follow is not retried, and
         * setFollowing never changed the link flag in this branch.
         */
        @Override
        public final void onPositiveClicked(DialogFragment dialog) {
            ActivityUtil.openHomeOrDrawer((Activity) activity);
        }
    }

    static class FollowRunnable implements Runnable {
        final FollowButton button;
        final Section section;

        FollowRunnable(FollowButton button, Section section) {
            this.button = button;
            this.section = section;
        }

        /**
         * Runs through runInBackground, and it reads button.from when it runs, not when it is
         * queued.
         */
        @Override
        public void run() {
            FlipboardManager.instance.user.followSection(section, button.from);
        }
    }

    static class UnfollowConfirmListener extends FLDialogAdapter {
        final FollowButton button;
        final Section section;

        UnfollowConfirmListener(FollowButton button, Section section) {
            this.button = button;
            this.section = section;
        }

        /**
         * Only the positive button unfollows; this listener does nothing for the other answers.
         */
        @Override
        public final void onPositiveClicked(DialogFragment dialog) {
            FlipboardManager.instance.user.unfollowSection(section, button.from);
        }
    }

    static class FadeOutListener implements Animation.AnimationListener {
        final FollowButton button;
        final View view;

        FadeOutListener(FollowButton button, View view) {
            this.button = button;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Hides the outgoing view and stops it taking taps, so after a swap only one sub-view is
         * clickable.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
            view.setClickable(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the incoming view as its fade starts and makes it clickable again.
     */
    static class FadeInListener implements Animation.AnimationListener {
        final FollowButton button;
        final View view;

        FadeInListener(FollowButton button, View view) {
            this.button = button;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Runs the swap on the main thread: fades the outgoing view out and the incoming one in. Nothing
     * happens when the incoming view already shows and the outgoing one is already gone. A button not
     * in a window runs no animations, so there the end state is set at once.
     */
    static class SwapRunnable implements Runnable {
        final FollowButton button;
        final View animating;
        final Animation fadeOut;
        final View target;
        final Animation fadeIn;

        SwapRunnable(FollowButton button, View animating, Animation fadeOut, View target, Animation fadeIn) {
            this.button = button;
            this.animating = animating;
            this.fadeOut = fadeOut;
            this.target = target;
            this.fadeIn = fadeIn;
        }

        @Override
        public void run() {
            if (target.getVisibility() == View.VISIBLE && animating.getVisibility() == View.GONE) {
                return;
            }
            if (!button.isAttachedToWindow()) {
                animating.setVisibility(View.GONE);
                animating.setClickable(false);
                target.setVisibility(View.VISIBLE);
                target.setClickable(true);
                return;
            }
            // Both fades start together; with zero durations, the outgoing view is gone and the
            // incoming view is visible almost at once.
            animating.startAnimation(fadeOut);
            target.startAnimation(fadeIn);
        }
    }
}
