/*
 * Binds the rate-me card's child views into a RateMeItemView with ButterKnife and attaches click
 * listeners to three of them. inject stores each required view on the target, and reset clears the
 * fields. The yes and no listeners store the answer under rate_state and send an exit usage event
 * carrying the card's shown count. Yes then opens the app download link and swaps in thanks text
 * after a delay. No animates the buttons away and reveals hint and support text in place. The
 * support listener opens help.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.HelpshiftHelper;

public class RateMeItemView$$ViewInjector<T extends RateMeItemView > implements Injector<T> {

    /**
     * Every lookup is required, so findRequiredView throws when an id is missing from the inflated
     * layout. Its last argument names the field and method for that error.
     */
    @Override
    public void inject(final Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.rate_me_yes, "field 'yesButton' and method 'rateMe'");
        target.yesButton = view;
        view.setOnClickListener(new YesClickListener(this, target));

        view = (View) finder.findRequiredView(source, R.id.rate_me_no, "field 'noButton' and method 'noThanks'");
        target.noButton = view;
        view.setOnClickListener(new NoThanksClickListener(this, target));

        target.messageView = (View) finder.findRequiredView(source, R.id.rate_me_message_layout, "field 'messageView'");

        // castView checks the found view against the field's type and reports the quoted field
        // when the layout holds a different type.
        target.afterTopTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rate_me_after_top_message, "field 'afterTopTextView'"), R.id.rate_me_after_top_message, "field 'afterTopTextView'");
        target.afterBottomTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rate_me_after_bottom_message, "field 'afterBottomTextView'"), R.id.rate_me_after_bottom_message, "field 'afterBottomTextView'");

        view = (View) finder.findRequiredView(source, R.id.rate_me_mail_message, "field 'supportText' and method 'support'");
        target.supportText = (FLTextView) finder.castView(view, R.id.rate_me_mail_message, "field 'supportText' and method 'support'");
        view.setOnClickListener(new SupportClickListener(this, target));
    }

    /**
     * Only the fields are cleared; the listeners already attached to those views keep their own
     * reference to the target.
     */
    @Override
    public void reset(T target) {
        target.yesButton = null;
        target.noButton = null;
        target.messageView = null;
        target.afterTopTextView = null;
        target.afterBottomTextView = null;
        target.supportText = null;
    }

    static class YesClickListener extends DebouncingOnClickListener {
        final RateMeItemView$$ViewInjector injector;
        final RateMeItemView target;

        YesClickListener(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            FlipboardManager.instance.sharedPreferences.edit().putString("rate_state", "yes").apply();
            ConfigSetting config = FlipboardManager.instance.getConfigSetting();
            // If startActivity throws because nothing handles the link, the usage event and the
            // delayed thanks swap below are skipped.
            target.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.AppDownloadURL)));

            UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
            usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
            usageEvent.set(UsageEvent.CommonEventData.target_id, "rate clicked");
            int shownCount = FlipboardManager.instance.sharedPreferences.getInt("rate_me_shown_count", 0);
            usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
            usageEvent.submit();

            // The thanks swap is posted on the card's own queue and runs 1000 ms later, not at
            // once.
            target.postDelayed(new RateMeItemView.ShowThanksRunnable(target), 1000);
        }
    }

    /**
     * Follows the same preference and event steps as the yes listener, with the value no and the
     * target id rate denied, then animates the card in place.
     */
    static class NoThanksClickListener extends DebouncingOnClickListener {
        final RateMeItemView$$ViewInjector injector;
        final RateMeItemView target;

        NoThanksClickListener(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            FlipboardManager.instance.sharedPreferences.edit().putString("rate_state", "no").apply();
            UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
            usageEvent.set(UsageEvent.CommonEventData.type, "rate_app");
            usageEvent.set(UsageEvent.CommonEventData.target_id, "rate denied");
            int shownCount = FlipboardManager.instance.sharedPreferences.getInt("rate_me_shown_count", 0);
            usageEvent.set(UsageEvent.CommonEventData.number_items, shownCount);
            usageEvent.submit();

            target.afterTopTextView.setText(target.getResources().getString(R.string.flip_hint));
            // With child clipping off, the views can still draw while they slide past the card's
            // edges.
            target.setClipChildren(false);
            // The buttons slide down by their own height and the message slides up by its height,
            // all fading to 0 over 400 ms.
            target.yesButton.animate().translationY(target.yesButton.getHeight()).alpha(0).setDuration(400).start();
            target.noButton.animate().translationY(target.noButton.getHeight()).alpha(0).setDuration(400).start();
            target.messageView.animate().translationY(-target.messageView.getHeight()).alpha(0).setDuration(400).start();
            target.afterTopTextView.setVisibility(View.VISIBLE);
            target.supportText.setVisibility(View.VISIBLE);
            // The start offsets mirror the exits: top text begins one height below, support text
            // one height above, both at alpha 0.
            target.afterTopTextView.setTranslationY(target.afterTopTextView.getHeight());
            target.supportText.setTranslationY(-target.supportText.getHeight());
            target.afterTopTextView.setAlpha(0);
            target.supportText.setAlpha(0);
            target.afterTopTextView.animate().alpha(1).translationY(0).setDuration(400).start();
            target.supportText.animate().alpha(1).translationY(0).setDuration(400).start();
            // The redraw is posted at 400 ms, the same length as the animations, so the card
            // invalidates when they should have ended.
            target.postDelayed(new RateMeItemView.RedrawRunnable(target), 400);
        }
    }

    static class SupportClickListener extends DebouncingOnClickListener {
        final RateMeItemView$$ViewInjector injector;
        final RateMeItemView target;

        SupportClickListener(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // The card must have been inflated with an Activity as its context; any other Context
            // throws ClassCastException here.
            Activity activity = (Activity) target.getContext();
            HelpshiftHelper.showHelp(activity, UsageEvent.SocialActionNavFrom.layout);
        }
    }
}
