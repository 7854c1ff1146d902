/*
 * Plain holder of one row's image, name and meta views, all filled in by its user.
 */
package flipboard.activities;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;

/**
 * Views of one explorer list row.
 */
class JsonExplorerActivity$ViewHolder {
    FLImageView image;
    FLTextIntf name;
    FLTextIntf meta;

    /**
     * The byte argument is ignored.
     */
    JsonExplorerActivity$ViewHolder(byte unused) {
    }
}
