package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

/**
 * Binds FlipUIView's fields by view id. Each lookup is labelled with its field name so a missing
 * view can be reported by name.
 */
public class FlipUIView$$ViewInjector<T extends FlipUIView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      target.header = (LinearLayout) finder.castView((View) finder.findRequiredView(source, 2131886549, "field 'header'"), 2131886549, "field 'header'");
      target.commentary = (FLMentionEditText) finder.castView((View) finder.findRequiredView(source, 2131886550, "field 'commentary'"), 2131886550, "field 'commentary'");
      target.magazineGrid = (FLDynamicGridView) finder.castView((View) finder.findRequiredView(source, 2131886554, "field 'magazineGrid'"), 2131886554, "field 'magazineGrid'");
      target.twitterShareToggle = (FLChameleonToggleButton) finder.castView((View) finder.findRequiredView(source, 2131886551, "field 'twitterShareToggle'"), 2131886551, "field 'twitterShareToggle'");
      target.facebookShareToggle = (FLChameleonToggleButton) finder.castView((View) finder.findRequiredView(source, 2131886552, "field 'facebookShareToggle'"), 2131886552, "field 'facebookShareToggle'");
      target.friendsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, 2131886553, "field 'friendsList'"), 2131886553, "field 'friendsList'");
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
