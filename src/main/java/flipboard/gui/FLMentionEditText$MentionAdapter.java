/*
 * Suggestion adapter for FLMentionEditText. Its filter takes the typed "@name" token, strips the
 * "@" and searches the server for people, blocking the filter's worker thread until the list
 * arrives. The list is swapped in on the UI thread. Each row shows a person's title, and picking
 * one inserts that title.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.SearchResultItem;
import flipboard.service.FlapClient;

/**
 * Suggestions for the "@name" being typed: the people the server finds for the name (the search
 * runs on the filter's own thread).
 */
class FLMentionEditText$MentionAdapter extends BaseAdapter implements Filterable {
    final Context context;
    /**
     * Replaced on the UI thread by publishResults; getView and getCount read it there.
     */
    List<SearchResultItem> people = new ArrayList<>();

    FLMentionEditText$MentionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused as is, since every row is the same one-line dropdown layout.
        TextView view = (TextView) (convertView != null ? convertView : View.inflate(context, android.R.layout.simple_dropdown_item_1line, null));
        view.setText(people.get(position).title);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Only a token of "@" plus at least one character is searched: "@an" queries "an",
                // while "@" alone gives an empty result.
                if (constraint != null && constraint.length() > 1 && constraint.charAt(0) == '@') {
                    // The search result is collected into one list and waited for here; this is
                    // allowed because performFiltering runs off the UI thread.
                    List<SearchResultItem> found = FlapClient.searchPeopleToMention(constraint.subSequence(1, constraint.length()).toString())
                            .toList().toBlocking().single();
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                people = results.values != null ? (List<SearchResultItem>) results.values : new ArrayList<SearchResultItem>();
                // With no people the data is invalidated, which closes the suggestion list instead
                // of showing an empty one.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The title is the text that replaces the typed token when a person is picked.
                return ((SearchResultItem) resultValue).title;
            }
        };
    }
}
