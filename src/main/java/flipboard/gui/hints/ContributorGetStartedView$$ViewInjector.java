package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

/**
 * Binds the message text view and attaches the get-started click listener to the target view.
 */
public class ContributorGetStartedView$$ViewInjector<T extends ContributorGetStartedView> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.message = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.contribute_edu_sheet_message, "field 'message'"), R.id.contribute_edu_sheet_message, "field 'message'");
        ((View) finder.findRequiredView(source, R.id.contribute_edu_sheet_get_started, "method 'onGetStartedButtonClick'")).setOnClickListener(new ContributorGetStartedView$$ViewInjector$1(this, target));
    }

    @Override
    public void reset(T target) {
        // Only message is cleared; the click listener stays on the button.
        target.message = null;
    }
}
