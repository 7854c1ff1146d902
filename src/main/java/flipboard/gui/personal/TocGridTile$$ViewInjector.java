package flipboard.gui.personal;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TocGridTile$$ViewInjector<T extends TocGridTile> implements ButterKnife$Injector<T> {
   @Override
   public void inject(ButterKnife$Finder finder, final T target, Object source) {
      target.title = (FLTextView)ButterKnife$Finder.a((View)finder.a(source, 2131886718, "field \'title\'"));
      target.image = (FLImageView)ButterKnife$Finder.a((View)finder.a(source, 2131886719, "field \'image\'"));
      target.message = (FLStaticTextView)ButterKnife$Finder.a((View)finder.a(source, 2131886721, "field \'message\'"));
      target.gradient = (View)finder.a(source, 2131886701, "field \'gradient\'");
      target.spinner = (FLBusyView)ButterKnife$Finder.a((View)finder.a(source, 2131886722, "field \'spinner\'"));
      target.placeholderStub = (ViewStub)ButterKnife$Finder.a((View)finder.a(source, 2131886720));
      target.itemTexts = ButterKnife$Finder.a(new FLStaticTextView[]{(FLStaticTextView)finder.a(source, 2131886723), (FLStaticTextView)finder.a(source, 2131886724), (FLStaticTextView)finder.a(source, 2131886725)});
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
