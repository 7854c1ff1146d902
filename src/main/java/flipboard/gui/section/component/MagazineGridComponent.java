package flipboard.gui.section.component;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.Section;

public class MagazineGridComponent {

    // true if we think we are rendering the current user's profile, false if not
    boolean editable = false;
    public final FLDynamicGridView gridView;
    public MagazineGridComponent$OnMagazineSelectedListener selectedListener;
    public boolean enabled = true;

    /**
     * Constructs a new MagazineGridComponent controlling the grid view passed in by parameter.
     *
     * @param gridView the grid view to be controlled by this component. This is the grid that will be rendered.
     */
    public MagazineGridComponent(FLDynamicGridView gridView) {
        this.gridView = gridView;
        this.gridView.setViewAdapter(new MagazineGridComponent$MagazineTileViewAdapter(this));
    }


    /**
     * In editable mode the grid always ends with a create-new tile after the magazines; when there
     * are none, two placeholder magazines are shown first. In read-only mode a null list throws
     * here, since the list is copied directly.
     */
    public final void setMagazines(List<Magazine> magazines, boolean editable) {
        this.editable = editable;
        List<Object> items;
        if (editable) {
            if (magazines == null || magazines.isEmpty()) {
                // Two suggested magazines, one public and one private
                items = new ArrayList<Object>(3);
                items.add(new Magazine(FlipboardApplication.instance.getString(R.string.new_public_magazine), Section.MagazineVisibility.publicMagazine, R.drawable.magazine_template_public, null));
                items.add(new Magazine(FlipboardApplication.instance.getString(R.string.new_private_magazine), Section.MagazineVisibility.privateMagazine, R.drawable.magazine_template_private, null));
            } else {
                // One extra slot leaves room for the create-new tile appended below.
                items = new ArrayList<Object>(magazines.size() + 1);
                items.addAll(magazines);
            }
            items.add(new MagazineGridComponent$CreateNewMagazineTile(this));
        } else {
            // Read-only grids show exactly the given magazines, with no create tile.
            items = new ArrayList<Object>(magazines);
        }
        gridView.setItems(items);
    }
}
