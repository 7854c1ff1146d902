package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

/**
 * Binds the AudioView child fields by view id; every view in this list must exist in the inflated
 * layout.
 */
public class AudioView$$ViewInjector<T extends AudioView> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        // Each lookup uses the field name in its message, so a missing id is reported against the
        // field it was meant for.
        target.titleView = (FLTextView) ButterKnife$Finder.a(((View)finder.a(source, 2131886306, "field \'titleView\'")));
        target.durationView = (FLTextView) ButterKnife$Finder.a(((View)finder.a(source, 2131886307, "field \'durationView\'")));
        target.subtitleView = (FLTextView) ButterKnife$Finder.a(((View)finder.a(source, 2131886308, "field \'subtitleView\'")));
        target.imageView = (FLImageView) ButterKnife$Finder.a(((View)finder.a(source, 2131886304, "field \'imageView\'")));
        target.attributionService = (AttributionServiceInfo) ButterKnife$Finder.a(((View)finder.a(source, 2131886301,
                "field \'attributionService\'")));
        target.itemActionBar = (ItemActionBar) ButterKnife$Finder.a(((View)finder.a(source, 2131886309, "field \'itemActionBar\'")));
        target.playOverlay = (ImageView) ButterKnife$Finder.a(((View)finder.a(source, 2131886305, "field \'playOverlay\'")));
        target.centerContainer = (ViewGroup) ButterKnife$Finder.a(((View)finder.a(source, 2131886303, "field " +
                "\'centerContainer\'")));
        target.contentContainer = (LinearLayout) ButterKnife$Finder.a(((View)finder.a(source, 2131886302, "field \'contentContainer\'")));
    }

    /**
     * Reset clears every bound view so a released view holds no references to its children;
     * busyView is not bound here and is left untouched.
     */
    @Override
    public void reset(T target) {
        target.titleView = null;
        target.durationView = null;
        target.subtitleView = null;
        target.imageView = null;
        target.attributionService = null;
        target.itemActionBar = null;
        target.playOverlay = null;
        target.centerContainer = null;
        target.contentContainer = null;
    }
}
