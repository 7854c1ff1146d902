/*
 * Binds the five view fields of a GenericEducationView (title, body, background image, button and
 * header icon) to the views with matching education ids under the source, and sets them back to
 * null on reset.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GenericEducationView$$ViewInjector<T extends GenericEducationView> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      // Each lookup uses findRequiredView, so a layout missing any of the five ids fails injection
      // and names the field; castView then checks that the view fits the field's type.
      target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.education_title, "field 'titleTextView'"), R.id.education_title, "field 'titleTextView'");
      target.bodyTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.education_body, "field 'bodyTextView'"), R.id.education_body, "field 'bodyTextView'");
      target.backgroundImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.education_background_image, "field 'backgroundImageView'"), R.id.education_background_image, "field 'backgroundImageView'");
      target.buttonView = (FLButton) finder.castView((View) finder.findRequiredView(source, R.id.education_button, "field 'buttonView'"), R.id.education_button, "field 'buttonView'");
      target.headerIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.education_header_icon, "field 'headerIconView'"), R.id.education_header_icon, "field 'headerIconView'");
  }

  /**
   * Clears all five references; any code that reads these fields after reset gets null.
   */
  @Override public void reset(T target) {
    target.titleTextView = null;
    target.bodyTextView = null;
    target.backgroundImageView = null;
    target.buttonView = null;
    target.headerIconView = null;
  }
}
