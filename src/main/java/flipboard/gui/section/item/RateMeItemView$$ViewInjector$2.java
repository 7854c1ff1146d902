package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

class RateMeItemView$$ViewInjector$2 extends DebouncingOnClickListener {
    final RateMeItemView$$ViewInjector injector;
    final RateMeItemView target;

    RateMeItemView$$ViewInjector$2(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
        this.injector = injector;
        this.target = target;
    }

    @Override
    public final void doClick(View view) {
        // Stores "no" so the choice persists; the event mirrors the yes path apart from target_id.
        FlipboardManager.instance.sharedPreferences.edit().putString("rate_state", "no").apply();
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent.CommonEventData.target_id, "rate denied");
        int shownCount = FlipboardManager.instance.sharedPreferences.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
        usageEvent.submit();

        target.afterTopTextView.setText(target.getResources().getString(2131362338));
        // Lets the buttons and message slide past the card's bounds while they fade out.
        target.setClipChildren(false);
        // Yes and no slide down by their own height and the message slides up, all over 400 ms,
        // matching the fade-in below.
        target.yesButton.animate().translationY(target.yesButton.getHeight()).alpha(0).setDuration(400).start();
        target.noButton.animate().translationY(target.noButton.getHeight()).alpha(0).setDuration(400).start();
        target.messageView.animate().translationY(-target.messageView.getHeight()).alpha(0).setDuration(400).start();
        target.afterTopTextView.setVisibility(View.VISIBLE);
        target.supportText.setVisibility(View.VISIBLE);
        // Start states are set before animating: the follow-up text enters from below and the
        // support link from above, each from fully transparent.
        target.afterTopTextView.setTranslationY(target.afterTopTextView.getHeight());
        target.supportText.setTranslationY(-target.supportText.getHeight());
        target.afterTopTextView.setAlpha(0);
        target.supportText.setAlpha(0);
        target.afterTopTextView.animate().alpha(1).translationY(0).setDuration(400).start();
        target.supportText.animate().alpha(1).translationY(0).setDuration(400).start();
        // Invalidates once the 400 ms animations finish, so the final state is redrawn.
        target.postDelayed(new RateMeItemView$2(target), 400);
    }
}
