/*
 * Search panel: a query field above a results list. Pressing any editor action trims the query and
 * shows a loading row. The search then fetches sectionSearch results in the background and posts
 * them back to the main thread. There, showResults keeps them only if the query is still current.
 * Results are grouped by type with at most MAX_PER_TYPE visible per group. Tapping a collapsed row
 * opens it in place; tapping another row opens its section. Back first clears the box, then tells
 * the listener. currentQuery is shared between the UI thread and the background task and decides
 * which results survive.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

/**
 * Search box with its results: typing a query and pressing search asks the server for matching
 * sections (topics, sources, magazines, people), listed by type; a result opens its section.
 */
public class FLSearchView extends LinearLayout {
    public static final Log log = Log.getLogger("search");
    /** Results of one type beyond this many are folded into a "see all" row. */
    static final int MAX_PER_TYPE = 3;

    /**
     * Told when the user leaves the search (Back with an empty box).
     */
    public interface FLSearchViewListener {
        void onSearchClosed();
    }

    /**
     * queryField, resultsList and adapter are created once in the constructor, and every later
     * list change goes through the adapter on the main thread.
     */
    final EditText queryField;
    final ListView resultsList;
    final SearchListAdapter adapter;
    FLSearchViewListener listener;
    /**
     * Null means opened sections get no originSectionIdentifier extra.
     */
    String originSectionId;
    /** Query of the search in flight; results for older queries are dropped. */
    volatile String currentQuery;

    public FLSearchView(Context context) {
        this(context, null);
    }

    public FLSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(android.R.string.search_go);
        queryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Any editor action counts, including Enter sent with a key event, and returning true
        // consumes it.
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        addView(queryField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultsList = new ListView(context);
        // The context must be a FlipboardActivity or this cast throws, so the view can only be
        // built inside one.
        adapter = new SearchListAdapter((FlipboardActivity) context);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResultClicked((SearchResultItem) adapter.getItem(position));
            }
        });
        // Height 0 with weight 1 lets the list fill whatever height the query field leaves.
        addView(resultsList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public final void setSearchViewListener(FLSearchViewListener listener) {
        this.listener = listener;
    }

    /**
     * The section the search was started from, reported with opened results.
     */
    public final void setOriginSectionId(String sectionId) {
        this.originSectionId = sectionId;
    }

    /**
     * Puts the query in the box and searches for it.
     */
    public final void setSearchQuery(String query) {
        queryField.setText(query);
        search(query);
    }

    /**
     * Empties the box and the results.
     */
    public final void resetSearch() {
        // Clearing currentQuery first makes any search still in flight fail the equality check and
        // drop its results.
        currentQuery = null;
        queryField.setText("");
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Back clears a search first; with nothing to clear the listener is told the search closed.
     * Returns whether Back was used here.
     */
    public final boolean handleBackPressed() {
        Editable text = queryField.getText();
        // A box holding only spaces still counts as text here, so the first Back clears it.
        if (text != null && text.length() > 0) {
            resetSearch();
            return true;
        }
        if (listener != null) {
            listener.onSearchClosed();
            return true;
        }
        // False is returned only when the box is empty and no listener is set, so the caller
        // handles Back itself.
        return false;
    }

    final void search(final String query) {
        // Null or blank input resets instead of searching, so "  " never reaches the server.
        final String trimmed = query == null ? "" : query.trim();
        if (trimmed.length() == 0) {
            resetSearch();
            return;
        }
        currentQuery = trimmed;
        // The list shows a single loading row until the matching results arrive.
        adapter.clear();
        SearchResultItem loading = new SearchResultItem();
        loading.feedType = SearchResultItem.FEED_TYPE_LOADING;
        adapter.add(loading);
        adapter.notifyDataSetChanged();
        final FlipboardManager manager = FlipboardManager.instance;
        manager.runInBackground("FLSearchView:search", new Runnable() {
            @Override
            public void run() {
                final List<SearchResultItem> results = new ArrayList<>();
                try {
                    // The user from the manager is passed with the trimmed query, so the request
                    // is made for the signed-in user.
                    String url = manager.buildUrl("/v1/social/sectionSearch", manager.user, "q", trimmed);
                    Request request = NetworkManager.instance.newRequestBuilder().url(url).build();
                    Response response = NetworkManager.instance.executeRequest(request, false);
                    InputStream in = NetworkManager.instance.wrapBodyStream(response);
                    try {
                        JsonIterator<SearchResultItem> iterator = JsonSerializationWrapper.iterate(in, SearchResultItem.class);
                        while (iterator.hasNext()) {
                            SearchResultItem item = iterator.next();
                            // Each result remembers the query that found it.
                            item.searchTerm = trimmed;
                            results.add(item);
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    log.warn("search for %s failed: %s", trimmed, e);
                }
                // The adapter is touched only on the main thread, so results are handed back
                // there.
                manager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results from an older search. For example, after typing "cat" then
                        // "dog", late results for "cat" no longer match currentQuery "dog" and are
                        // ignored.
                        if (trimmed.equals(currentQuery)) {
                            showResults(results);
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: types A, A, B, A, A, A give groups A then B. A shows 3 items plus a collapsed row
     * holding the other 2, and B shows its one item.
     */
    final void showResults(List<SearchResultItem> results) {
        adapter.clear();
        // Results are grouped by type in the order they first appear; each type beyond
        // MAX_PER_TYPE folds its rest into one row.
        List<String> types = new ArrayList<>();
        for (SearchResultItem item : results) {
            // ArrayList.contains compares with equals and accepts null, so items with no type form
            // one group too.
            if (!types.contains(item.feedType)) {
                types.add(item.feedType);
            }
        }
        for (String type : types) {
            List<SearchResultItem> ofType = new ArrayList<>();
            for (SearchResultItem item : results) {
                // The null-safe comparison matches the way types were collected above.
                if (type == null ? item.feedType == null : type.equals(item.feedType)) {
                    ofType.add(item);
                }
            }
            for (int i = 0; i < ofType.size() && i < MAX_PER_TYPE; i++) {
                adapter.add(ofType.get(i));
            }
            if (ofType.size() > MAX_PER_TYPE) {
                // The sublist is copied so the collapsed row doesn't hold a view backed by the
                // whole results list.
                adapter.add(new FLSearchView$CollapsedItemList(this, new ArrayList<>(ofType.subList(MAX_PER_TYPE, ofType.size()))));
            }
        }
        adapter.notifyDataSetChanged();
    }

    final void onResultClicked(SearchResultItem item) {
        if (item instanceof FLSearchView$CollapsedItemList) {
            // "See all" shows the folded results in its place.
            FLSearchView$CollapsedItemList collapsed = (FLSearchView$CollapsedItemList) item;
            // The row's former position becomes the insertion point, so the folded results appear
            // exactly where the row was, in their original order.
            int index = adapter.removeItem(collapsed);
            for (SearchResultItem folded : collapsed.items) {
                adapter.insertAt(index++, folded);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // Rows with no remote id, such as the loading row, do nothing when tapped.
        if (item.remoteid == null) {
            return;
        }
        // A section the user already has is reused; otherwise a new one is built from the result's
        // fields, with the author's user id copied on.
        Section section = FlipboardManager.instance.user.findSection(item.remoteid);
        if (section == null) {
            section = new Section(item.remoteid, item.title, item.service, item.imageURL, false);
            section.tocSection.userid = item.userid;
        }
        // The extras tell the opened section it came from search and, when known, which section
        // the search started in.
        Bundle extras = new Bundle();
        extras.putString("source", "search");
        if (originSectionId != null) {
            extras.putString("originSectionIdentifier", originSectionId);
        }
        SocialHelper.openSection(section, getContext(), extras);
    }
}
