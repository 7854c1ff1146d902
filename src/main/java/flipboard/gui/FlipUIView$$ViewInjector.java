package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

/**
 * Binds FlipUIView's fields by view id. Each lookup is labelled with its field name so a missing
 * view can be reported by name.
 */
public class FlipUIView$$ViewInjector<T extends FlipUIView> implements ButterKnife$Injector<T> {
    @Override public void inject(ButterKnife$Finder finder, T target, Object source) {
      target.header = (LinearLayout) ButterKnife$Finder.a((View) finder.a(source, 2131886549, "field 'header'"));
      target.commentary = (FLMentionEditText) ButterKnife$Finder.a((View) finder.a(source, 2131886550, "field 'commentary'"));
      target.magazineGrid = (FLDynamicGridView) ButterKnife$Finder.a((View) finder.a(source, 2131886554, "field 'magazineGrid'"));
      target.twitterShareToggle = (FLChameleonToggleButton) ButterKnife$Finder.a((View) finder.a(source, 2131886551, "field 'twitterShareToggle'"));
      target.facebookShareToggle = (FLChameleonToggleButton) ButterKnife$Finder.a((View) finder.a(source, 2131886552, "field 'facebookShareToggle'"));
      target.friendsList = (RecyclerView) ButterKnife$Finder.a((View) finder.a(source, 2131886553, "field 'friendsList'"));
  }

  /**
   * Clears every bound field. After this the view must not use them until inject runs again.
   */
  @Override public void reset(T target) {
    target.header = null;
    target.commentary = null;
    target.magazineGrid = null;
    target.twitterShareToggle = null;
    target.facebookShareToggle = null;
    target.friendsList = null;
  }
}
