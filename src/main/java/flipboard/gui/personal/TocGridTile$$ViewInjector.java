/*
 * Binds TocGridTile's view fields to the views found by id in its layout, using the ButterKnife
 * finder. Title, image, message, gradient and spinner are required, and injection fails when one
 * is missing. The placeholder stub and the three item texts are looked up as optional. reset sets
 * every field back to null.
 */
package flipboard.gui.personal;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewInjector<T extends TocGridTile> implements ButterKnife.Injector<T> {
   @Override
   public void inject(ButterKnife.Finder finder, final T target, Object source) {
      target.title = (FLTextView)finder.castView((View)finder.findRequiredView(source, R.id.toc_tile_title, "field \'title\'"), R.id.toc_tile_title, "field \'title\'");
      target.image = (FLImageView)finder.castView((View)finder.findRequiredView(source, R.id.toc_tile_image, "field \'image\'"), R.id.toc_tile_image, "field \'image\'");
      target.message = (FLStaticTextView)finder.castView((View)finder.findRequiredView(source, R.id.toc_tile_message, "field \'message\'"), R.id.toc_tile_message, "field \'message\'");
      target.gradient = (View)finder.findRequiredView(source, R.id.toc_tile_gradient, "field \'gradient\'");
      target.spinner = (FLBusyView)finder.castView((View)finder.findRequiredView(source, R.id.toc_tile_spinner, "field \'spinner\'"), R.id.toc_tile_spinner, "field \'spinner\'");
      // Optional, so a layout without the stub leaves this field null rather than failing the
      // injection.
      target.placeholderStub = (ViewStub)finder.castView((View)finder.findOptionalView(source, R.id.toc_tile_placeholder_stub, null), R.id.toc_tile_placeholder_stub, "field 'placeholderStub'");
      target.itemTexts = ButterKnife.Finder.arrayOf((FLStaticTextView)finder.findOptionalView(source, R.id.toc_tile_item_text_1, null), (FLStaticTextView)finder.findOptionalView(source, R.id.toc_tile_item_text_2, null), (FLStaticTextView)finder.findOptionalView(source, R.id.toc_tile_item_text_3, null));
   }

   @Override
   public void reset(T target) {
      target.title = null;
      target.image = null;
      target.message = null;
      target.gradient = null;
      target.spinner = null;
      target.placeholderStub = null;
      target.itemTexts = null;
   }
}
