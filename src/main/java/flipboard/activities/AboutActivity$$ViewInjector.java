package flipboard.activities;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.gui.FLTextView;
import flipboard.util.HelpshiftHelper;

public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.flipboardVersion = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886209, "field 'flipboardVersion'"), 2131886209, "field 'flipboardVersion'");
        target.flipboardCopyright = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886210, "field 'flipboardCopyright'"), 2131886210, "field 'flipboardCopyright'");
        target.buildDate = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886211, "field 'buildDate'"), 2131886211, "field 'buildDate'");
        target.udid = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886212, "field 'udid'"), 2131886212, "field 'udid'");
        target.userId = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886213, "field 'userId'"), 2131886213, "field 'userId'");
        ((View) finder.findRequiredView(source, 2131886208, "method 'onClickFlipboardLogo'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        HelpshiftHelper.showHelp((Activity) target, (String) null);
                    }
                });
    }

    @Override
    public void reset(T target) {
        target.flipboardVersion = null;
        target.flipboardCopyright = null;
        target.buildDate = null;
        target.udid = null;
        target.userId = null;
    }
}
