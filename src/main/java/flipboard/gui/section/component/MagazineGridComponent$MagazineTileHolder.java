/*
 * Holds the views of one magazine grid tile so that a recycled tile can be bound again without
 * looking its views up; the view injector fills the four view fields, and the owning grid
 * component is fixed at construction.
 */
package flipboard.gui.section.component;

import android.widget.ImageView;
import android.widget.TextView;

import flipboard.gui.FLImageView;

public class MagazineGridComponent$MagazineTileHolder
{
    protected FLImageView imageView;

    protected TextView titleTextView;

    protected ImageView icon;

    protected TextView typeTextView;

    final MagazineGridComponent component;

    protected MagazineGridComponent$MagazineTileHolder(MagazineGridComponent component)
    {
        this.component = component;
    }
}
