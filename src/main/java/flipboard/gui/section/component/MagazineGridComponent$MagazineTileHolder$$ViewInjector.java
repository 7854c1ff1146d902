package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

/**
 * Binds the four tile views by id; each lookup names the field so a missing view can be reported
 * against it.
 */
public class MagazineGridComponent$MagazineTileHolder$$ViewInjector<T extends MagazineGridComponent$MagazineTileHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.imageView = (FLImageView) ButterKnife.Finder.a((View) finder.a(source, R.id.image, "field 'imageView'"));
        target.titleTextView = (TextView) ButterKnife.Finder.a((View) finder.a(source, R.id.title, "field 'titleTextView'"));
        target.icon = (ImageView) ButterKnife.Finder.a((View) finder.a(source, R.id.icon, "field 'icon'"));
        target.typeTextView = (TextView) ButterKnife.Finder.a((View) finder.a(source, R.id.type_title, "field 'typeTextView'"));
    }

    @Override
    public void reset(T target) {
        target.imageView = null;
        target.titleTextView = null;
        target.icon = null;
        target.typeTextView = null;
    }
}
