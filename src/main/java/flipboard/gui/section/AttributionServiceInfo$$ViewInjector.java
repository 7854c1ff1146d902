/*
 * Binds three views of an inflated attribution layout to the public fields of an
 * AttributionServiceInfo, and releases them on reset.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AttributionServiceInfo$$ViewInjector<T extends AttributionServiceInfo> implements ButterKnife.Injector<T> {
  /**
   * Each id goes through findRequiredView, which fails instead of returning null when the view is
   * absent. Both text fields are then cast to FLTextView, and the divider stays a plain View.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.reason_text_field, "field 'reasonTextField'");
    target.reasonTextField = (FLTextView) finder.castView(view, R.id.reason_text_field, "field 'reasonTextField'");
    view = (View) finder.findRequiredView(source, R.id.reason_divider, "field 'reasonDivider'");
    target.reasonDivider = view;
    view = (View) finder.findRequiredView(source, R.id.attribution_reply, "field 'reply'");
    target.reply = (FLTextView) finder.castView(view, R.id.attribution_reply, "field 'reply'");
  }

  /**
   * Nulls all three fields so the target stops holding the views.
   */
  @Override public void reset(T target) {
    target.reasonTextField = null;
    target.reasonDivider = null;
    target.reply = null;
  }
}
