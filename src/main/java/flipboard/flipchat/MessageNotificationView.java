/*
 * A banner for an incoming message that opens its conversation when tapped. After inflation it
 * binds its children and listens for clicks on itself. The tap reads the public conversation
 * field, so that field must be set before the banner can be tapped. ShowBannerRunnable slides the
 * banner down from above, waits, slides it back up, and removes it from its container.
 */
package flipboard.flipchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class MessageNotificationView extends LinearLayout implements View.OnClickListener {
    public View background;

    public FLImageView avatar;

    public FLTextView message;

    public FLConversation conversation;

    public MessageNotificationView(Context context) {
        super(context);
    }

    public MessageNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Builds the conversation screen's intent from whatever conversation is set at the moment
        // of the tap.
        getContext().startActivity(ConversationActivity.createIntent(getContext(), conversation));
    }

    /**
     * Animates the notification in, then animates it out and removes it from its container.
     */
    public static class ShowBannerRunnable implements Runnable {
        final MessageNotificationView notification;

        /**
         * The banner's parent view, from which the banner is removed once its exit animation ends.
         */
        final ViewGroup container;

        public ShowBannerRunnable(MessageNotificationView notification,
                                  ViewGroup container) {
            this.notification = notification;
            this.container = container;
        }

        /**
         * Height is read when this runs, so the banner must already be laid out; otherwise the
         * offset is zero and it appears without sliding.
         */
        @Override
        public void run() {
            // Animate in
            notification.setVisibility(View.VISIBLE);
            // Starting one full height above its resting place keeps the banner out of view until
            // it slides in over 250 ms.
            notification.setTranslationY(-notification.getHeight());
            notification.animate()
                    .translationY(0)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator(2.0f));

            // Animate and remove after 2.4 seconds
            notification.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The exit reuses the height offset, so a 120-pixel banner slides from 0 back
                    // to -120 and is removed only when that animation ends.
                    notification.animate()
                            .translationY(-notification.getHeight())
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    container.removeView(notification);
                                }
                            });
                }
            }, 2400);
        }
    }
}
