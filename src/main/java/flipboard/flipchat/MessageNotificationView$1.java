package flipboard.flipchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Animates the notification in, then animates it out and removes it from its container.
 */
public class MessageNotificationView$1 implements Runnable {
    final MessageNotificationView notification;

    final ViewGroup container;

    public MessageNotificationView$1(MessageNotificationView notification,
                                     ViewGroup container) {
        this.notification = notification;
        this.container = container;
    }

    @Override
    public void run() {
        // Animate in
        notification.setVisibility(View.VISIBLE);
        // Starts one full height above its resting spot, so getHeight() must already be measured,
        // or the slide-in distance is 0.
        notification.setTranslationY(-notification.getHeight());
        notification.animate()
                .translationY(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator(2.0f));

        // Animate and remove after 2.4 seconds
        notification.postDelayed(new Runnable() {
            @Override
            public void run() {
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
