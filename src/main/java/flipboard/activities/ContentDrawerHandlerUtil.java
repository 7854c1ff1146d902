package flipboard.activities;

import java.util.List;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;

/**
 * Finds drawer levels in the content drawer's item tree.
 */
class ContentDrawerHandlerUtil {

    /**
     * The drawer view that shows the folder named by selectionPath (a folder's remote id), when
     * that folder is in the item tree; null when there is no path or no such folder.
     */
    static ContentDrawerView findDrawerView(List<ContentDrawerListItem> items, String selectionPath, ContentDrawerView drawerView) {
        if (selectionPath == null || items == null) {
            return null;
        }
        return findFolder(items, selectionPath) != null ? drawerView : null;
    }

    static ConfigFolder findFolder(List<ContentDrawerListItem> items, String remoteid) {
        for (ContentDrawerListItem item : items) {
            if (item instanceof ConfigFolder) {
                ConfigFolder folder = (ConfigFolder) item;
                if (remoteid.equals(folder.remoteid)) {
                    return folder;
                }
                List<ContentDrawerListItem> children = folder.getChildren();
                ConfigFolder found = children != null ? findFolder(children, remoteid) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
