package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;

public class AttributionServiceInfo$$ViewInjector<T extends AttributionServiceInfo> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required view is looked up by id and assigned to its public field; the same three
    // fields are nulled on reset.
    view = (View) finder.findRequiredView(source, 2131886282, "field 'reasonTextField'");
    target.reasonTextField = (FLTextView) finder.castView(view, 2131886282, "field 'reasonTextField'");
    view = (View) finder.findRequiredView(source, 2131886283, "field 'reasonDivider'");
    target.reasonDivider = view;
    view = (View) finder.findRequiredView(source, 2131886291, "field 'reply'");
    target.reply = (FLTextView) finder.castView(view, 2131886291, "field 'reply'");
  }

  @Override public void reset(T target) {
    target.reasonTextField = null;
    target.reasonDivider = null;
    target.reply = null;
  }
}
