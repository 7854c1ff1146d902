/*
 * Binds AboutActivity's five text fields to layout views by id and wires the logo tap to the help
 * screen, following ButterKnife's Injector contract. inject runs when the activity calls
 * ButterKnife.inject, and reset clears the bindings afterwards. findRequiredView fails when an id
 * is absent from the layout, and the quoted field or method name is used in that error.
 */
package flipboard.activities;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.util.HelpshiftHelper;

public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.flipboardVersion = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.about_version, "field 'flipboardVersion'"), R.id.about_version, "field 'flipboardVersion'");
        target.flipboardCopyright = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.about_copyright, "field 'flipboardCopyright'"), R.id.about_copyright, "field 'flipboardCopyright'");
        target.buildDate = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.about_build_date, "field 'buildDate'"), R.id.about_build_date, "field 'buildDate'");
        target.udid = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.about_udid, "field 'udid'"), R.id.about_udid, "field 'udid'");
        target.userId = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.about_user_id, "field 'userId'"), R.id.about_user_id, "field 'userId'");
        ((View) finder.findRequiredView(source, R.id.about_logo, "method 'onClickFlipboardLogo'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        // target is cast to Activity for the helper, and null is passed as its
                        // second argument.
                        HelpshiftHelper.showHelp((Activity) target, (String) null);
                    }
                });
    }

    @Override
    public void reset(T target) {
        // Only the five fields are cleared; the logo click listener stays attached.
        target.flipboardVersion = null;
        target.flipboardCopyright = null;
        target.buildDate = null;
        target.udid = null;
        target.userId = null;
    }
}
