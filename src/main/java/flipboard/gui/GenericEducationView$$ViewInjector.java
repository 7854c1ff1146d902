package flipboard.gui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

/**
 * Binds the title, body, background image, button and header icon by view id. Each lookup is
 * labelled with its field name so a missing view can be reported by name.
 */
public class GenericEducationView$$ViewInjector<T extends GenericEducationView> implements ButterKnife$Injector<T> {
   @Override public void inject(ButterKnife$Finder finder, T target, Object source) {
      target.titleTextView = (FLTextView) ButterKnife$Finder.a((View) finder.a(source, 2131886572, "field 'titleTextView'"));
      target.bodyTextView = (FLTextView) ButterKnife$Finder.a((View) finder.a(source, 2131886573, "field 'bodyTextView'"));
      target.backgroundImageView = (FLImageView) ButterKnife$Finder.a((View) finder.a(source, 2131886570, "field 'backgroundImageView'"));
      target.buttonView = (FLButton) ButterKnife$Finder.a((View) finder.a(source, 2131886574, "field 'buttonView'"));
      target.headerIconView = (ImageView) ButterKnife$Finder.a((View) finder.a(source, 2131886571, "field 'headerIconView'"));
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
