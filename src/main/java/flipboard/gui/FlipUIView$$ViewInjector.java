/*
 * Binds FlipUIView's six view fields to the views with matching ids under a source, and clears
 * them again. inject looks up each id through the ButterKnife finder and casts the result to the
 * field's type; reset sets every one of those fields back to null.
 */
package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipUIView$$ViewInjector<T extends FlipUIView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      // The same id and field description go to both findRequiredView and castView, so a missing
      // view and a view of the wrong type are both reported under that field's name.
      target.header = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_header, "field 'header'"), R.id.flip_ui_header, "field 'header'");
      target.commentary = (FLMentionEditText) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_commentary, "field 'commentary'"), R.id.flip_ui_commentary, "field 'commentary'");
      target.magazineGrid = (FLDynamicGridView) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_magazine_grid, "field 'magazineGrid'"), R.id.flip_ui_magazine_grid, "field 'magazineGrid'");
      target.twitterShareToggle = (FLChameleonToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_twitter_toggle, "field 'twitterShareToggle'"), R.id.flip_ui_twitter_toggle, "field 'twitterShareToggle'");
      target.facebookShareToggle = (FLChameleonToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_facebook_toggle, "field 'facebookShareToggle'"), R.id.flip_ui_facebook_toggle, "field 'facebookShareToggle'");
      target.friendsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.flip_ui_friends_list, "field 'friendsList'"), R.id.flip_ui_friends_list, "field 'friendsList'");
  }

  /**
   * Releases the six references set by inject; the fields stay null until inject runs again.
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
