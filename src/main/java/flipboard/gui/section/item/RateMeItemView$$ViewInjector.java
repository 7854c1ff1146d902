package flipboard.gui.section.item;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import flipboard.app.R;
import flipboard.gui.FLTextView;

/**
 * Binds the rate-me views by id and attaches the three click listeners; the description strings
 * appear in the error if a view is missing.
 */
public class RateMeItemView$$ViewInjector<T extends RateMeItemView > implements Injector<T> {

    @Override
    public void inject(final Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.rate_me_yes, "field 'yesButton' and method 'rateMe'");
        target.yesButton = view;
        // Each listener keeps a reference to the target, so the target's fields must stay bound
        // for as long as the listeners can fire.
        view.setOnClickListener(new RateMeItemView$$ViewInjector$1(this, target));

        view = (View) finder.findRequiredView(source, R.id.rate_me_no, "field 'noButton' and method 'noThanks'");
        target.noButton = view;
        view.setOnClickListener(new RateMeItemView$$ViewInjector$2(this, target));

        target.messageView = (View) finder.findRequiredView(source, R.id.rate_me_message_layout, "field 'messageView'");

        target.afterTopTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rate_me_after_top_message, "field 'afterTopTextView'"), R.id.rate_me_after_top_message, "field 'afterTopTextView'");
        target.afterBottomTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rate_me_after_bottom_message, "field 'afterBottomTextView'"), R.id.rate_me_after_bottom_message, "field 'afterBottomTextView'");

        // The support text is both a field and a click target, so the found view is reused for the
        // listener.
        view = (View) finder.findRequiredView(source, R.id.rate_me_mail_message, "field 'supportText' and method 'support'");
        target.supportText = (FLTextView) finder.castView(view, R.id.rate_me_mail_message, "field 'supportText' and method 'support'");
        view.setOnClickListener(new RateMeItemView$$ViewInjector$3(this, target));
    }

    @Override
    public void reset(T target) {
        target.yesButton = null;
        target.noButton = null;
        target.messageView = null;
        target.afterTopTextView = null;
        target.afterBottomTextView = null;
        target.supportText = null;
    }
}
