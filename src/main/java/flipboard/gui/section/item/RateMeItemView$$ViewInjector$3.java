package flipboard.gui.section.item;

import android.app.Activity;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.HelpshiftHelper;

class RateMeItemView$$ViewInjector$3 extends DebouncingOnClickListener {
    final RateMeItemView$$ViewInjector injector;
    final RateMeItemView target;

    RateMeItemView$$ViewInjector$3(RateMeItemView$$ViewInjector injector, RateMeItemView target) {
        this.injector = injector;
        this.target = target;
    }

    @Override
    public final void doClick(View view) {
        // This cast requires the view to be hosted directly by an Activity context; any other
        // context throws ClassCastException.
        Activity activity = (Activity) target.getContext();
        HelpshiftHelper.showHelp(activity, UsageEvent.SocialActionNavFrom.layout);
    }
}
