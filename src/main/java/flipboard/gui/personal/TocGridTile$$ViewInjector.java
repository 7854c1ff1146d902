package flipboard.gui.personal;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewInjector<T extends TocGridTile> implements ButterKnife.Injector<T> {
   @Override
   public void inject(ButterKnife.Finder finder, final T target, Object source) {
      target.title = (FLTextView)finder.castView((View)finder.findRequiredView(source, 2131886718, "field \'title\'"), 2131886718, "field \'title\'");
      target.image = (FLImageView)finder.castView((View)finder.findRequiredView(source, 2131886719, "field \'image\'"), 2131886719, "field \'image\'");
      target.message = (FLStaticTextView)finder.castView((View)finder.findRequiredView(source, 2131886721, "field \'message\'"), 2131886721, "field \'message\'");
      target.gradient = (View)finder.findRequiredView(source, 2131886701, "field \'gradient\'");
      target.spinner = (FLBusyView)finder.castView((View)finder.findRequiredView(source, 2131886722, "field \'spinner\'"), 2131886722, "field \'spinner\'");
      target.placeholderStub = (ViewStub)finder.castView((View)finder.findOptionalView(source, 2131886720, null), 2131886720, "field 'placeholderStub'");
      target.itemTexts = ButterKnife.Finder.arrayOf((FLStaticTextView)finder.findOptionalView(source, 2131886723, null), (FLStaticTextView)finder.findOptionalView(source, 2131886724, null), (FLStaticTextView)finder.findOptionalView(source, 2131886725, null));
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
