package flipboard.gui.section.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

class RateMeItemView$$ViewInjector$1 extends DebouncingOnClickListener {
    final RateMeItemView$$ViewInjector injector;
    final RateMeItemView target;

    RateMeItemView$$ViewInjector$1(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
        this.injector = injector;
        this.target = target;
    }

    @Override
    public final void doClick(View view) {
        // The answer is stored as "yes" before leaving the app, so the choice persists even if
        // this view is destroyed once the store activity opens.
        FlipboardManager.instance.sharedPreferences.edit().putString("rate_state", "yes").apply();
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        target.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.AppDownloadURL)));

        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
        usageEvent.set(UsageEvent.CommonEventData.target_id, "rate clicked");
        // Reports how often the prompt was shown, defaulting to 0 when the count was never
        // written.
        int shownCount = FlipboardManager.instance.sharedPreferences.getInt("rate_me_shown_count", 0);
        usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
        usageEvent.submit();

        // After 1000 ms the card switches to its follow-up text, by which time the store activity
        // has usually covered it.
        target.postDelayed(new RateMeItemView$1(target), 1000);
    }
}
