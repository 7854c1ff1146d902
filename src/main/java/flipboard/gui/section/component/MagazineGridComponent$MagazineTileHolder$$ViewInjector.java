/*
 * Binds the four views of a magazine tile from an inflated layout into a tile holder's fields, and
 * clears them again. Each view is looked up in the source by resource id and cast to its field's
 * type. A missing id fails with an error that names the field. reset sets all four fields back to
 * null, which undoes inject.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class MagazineGridComponent$MagazineTileHolder$$ViewInjector<T extends MagazineGridComponent$MagazineTileHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.imageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'");
        target.titleTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
        target.icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
        target.typeTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.type_title, "field 'typeTextView'"), R.id.type_title, "field 'typeTextView'");
    }

    @Override
    public void reset(T target) {
        target.imageView = null;
        target.titleTextView = null;
        target.icon = null;
        target.typeTextView = null;
    }
}
