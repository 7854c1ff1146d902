/*
 * Binds the child views of an inflated AudioView layout to its public fields and clears them
 * again. inject looks up each view by its resource id under source and casts it to the field's
 * type. reset sets the same nine fields back to null. ButterKnife.inject(this) in
 * AudioView.onFinishInflate reaches this class, so those fields stay null until inflation has
 * finished.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class AudioView$$ViewInjector<T extends AudioView> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with an error naming the quoted field when the id is absent from
        // the layout, and castView does the same when the view has another type, so a layout
        // change shows up here at inflation.
        target.titleView = (FLTextView) finder.castView(((View)finder.findRequiredView(source, R.id.audio_title, "field \'titleView\'")), R.id.audio_title, "field \'titleView\'");
        target.durationView = (FLTextView) finder.castView(((View)finder.findRequiredView(source, R.id.audio_duration, "field \'durationView\'")), R.id.audio_duration, "field \'durationView\'");
        target.subtitleView = (FLTextView) finder.castView(((View)finder.findRequiredView(source, R.id.audio_subtitle, "field \'subtitleView\'")), R.id.audio_subtitle, "field \'subtitleView\'");
        target.imageView = (FLImageView) finder.castView(((View)finder.findRequiredView(source, R.id.audio_image, "field \'imageView\'")), R.id.audio_image, "field \'imageView\'");
        target.attributionService = (AttributionServiceInfo) finder.castView(((View)finder.findRequiredView(source, R.id.audio_attribution_service,
                "field \'attributionService\'")), R.id.audio_attribution_service, "field \'attributionService\'");
        target.itemActionBar = (ItemActionBar) finder.castView(((View)finder.findRequiredView(source, R.id.item_action_bar, "field \'itemActionBar\'")), R.id.item_action_bar, "field \'itemActionBar\'");
        target.playOverlay = (ImageView) finder.castView(((View)finder.findRequiredView(source, R.id.audio_play_overlay, "field \'playOverlay\'")), R.id.audio_play_overlay, "field \'playOverlay\'");
        // busyView is not among the bound fields; AudioStateRunnable creates it in code the first
        // time the item buffers.
        target.centerContainer = (ViewGroup) finder.castView(((View)finder.findRequiredView(source, R.id.audio_center_container, "field " +
                "\'centerContainer\'")), R.id.audio_center_container, "field " +
                "\'centerContainer\'");
        target.contentContainer = (LinearLayout) finder.castView(((View)finder.findRequiredView(source, R.id.audio_content_container, "field \'contentContainer\'")), R.id.audio_content_container, "field \'contentContainer\'");
    }

    @Override
    public void reset(T target) {
        // Only the nine injected fields are cleared; busyView, being created in code, keeps its
        // value.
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
