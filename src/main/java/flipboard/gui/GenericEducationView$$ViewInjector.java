package flipboard.gui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Binds the title, body, background image, button and header icon by view id. Each lookup is
 * labelled with its field name so a missing view can be reported by name.
 */
public class GenericEducationView$$ViewInjector<T extends GenericEducationView> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886572, "field 'titleTextView'"), 2131886572, "field 'titleTextView'");
      target.bodyTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886573, "field 'bodyTextView'"), 2131886573, "field 'bodyTextView'");
      target.backgroundImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, 2131886570, "field 'backgroundImageView'"), 2131886570, "field 'backgroundImageView'");
      target.buttonView = (FLButton) finder.castView((View) finder.findRequiredView(source, 2131886574, "field 'buttonView'"), 2131886574, "field 'buttonView'");
      target.headerIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131886571, "field 'headerIconView'"), 2131886571, "field 'headerIconView'");
  }

  /**
   * Clears every bound view. The view must not be used again until injection runs.
   */
  @Override public void reset(T target) {
    target.titleTextView = null;
    target.bodyTextView = null;
    target.backgroundImageView = null;
    target.buttonView = null;
    target.headerIconView = null;
  }
}
