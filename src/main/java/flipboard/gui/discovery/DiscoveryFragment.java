/*
 * Shows the content guide as a drill-down list: path is a stack of opened folders, and
 * showCurrentLevel feeds the adapter either the handler's top-level items or the innermost
 * folder's children. Clicking a folder pushes it, goBack pops one, and clicking a section opens
 * it. The fragment observes the content drawer handler while its view exists and redraws the top
 * level when that is invalidated. Because path is a field of the fragment rather than of the view,
 * a recreated view reopens at the same folder.
 */
package flipboard.gui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.util.SocialHelper;

/**
 * The discovery tab: the content guide's categories. A category lists its sections and
 * sub-categories; a section opens.
 */
public class DiscoveryFragment extends FlipboardFragment implements AdapterView.OnItemClickListener,
        Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> {
    /** Set from server experiment 148. */
    public static boolean experiment148Enabled;

    ListView listView;
    ContentDrawerListItemAdapter adapter;
    /** The folders opened, innermost last; empty at the top level. */
    final List<ConfigFolder> path = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code rather than inflated, and the adapter is created anew with
        // each view.
        listView = new ListView(inflater.getContext());
        adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showCurrentLevel();
        // Registered only after the adapter holds items; removed again in onDestroyView, so each
        // view creation adds exactly one registration.
        FlipboardManager.instance.getContentDrawerHandler().addObserver(this);
        return listView;
    }

    @Override
    public void onDestroyView() {
        FlipboardManager.instance.getContentDrawerHandler().removeObserver(this);
        super.onDestroyView();
    }

    /**
     * With path [A, B] the list shows B's children; with an empty path it shows the handler's
     * top-level items.
     */
    final void showCurrentLevel() {
        if (path.isEmpty()) {
            adapter.setItems(FlipboardManager.instance.getContentDrawerHandler().topLevelItems);
        } else {
            adapter.setItems(path.get(path.size() - 1).getChildren());
        }
    }

    /**
     * Goes up one category level; false at the top level.
     */
    public final boolean goBack() {
        if (path.isEmpty()) {
            return false;
        }
        // Removes only the innermost folder, so repeated calls walk back one level at a time until
        // false is returned.
        path.remove(path.size() - 1);
        showCurrentLevel();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentDrawerListItem item = adapter.getListItem(position);
        // Folders go deeper, sections open; any other item type is ignored by a click.
        if (item instanceof ConfigFolder) {
            path.add((ConfigFolder) item);
            showCurrentLevel();
        } else if (item instanceof ConfigSection) {
            Bundle extras = new Bundle();
            // Tags the opened section with where it was opened from.
            extras.putString("source", "contentGuide");
            SocialHelper.openSection(new Section((ConfigSection) item), getActivity(), extras);
        }
    }

    @Override
    public void update(ContentDrawerHandler handler, ContentDrawerHandler.ContentDrawerHandlerMessage message, Object arg) {
        if (message == ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
            // The redraw is posted to the main thread, so the adapter is changed there whichever
            // thread sent the message.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Skips when the view was never created and when a folder is open, since only
                    // the top level shows the invalidated items.
                    if (listView != null && path.isEmpty()) {
                        showCurrentLevel();
                    }
                }
            });
        }
    }
}
