/*
 * Lists logged network requests in reverse of log order, so the last logged request is at the top,
 * and lets the user open or copy any of them. onCreateView loads the API log and enables the
 * options menu. The menu switches between the API log and the other log by calling setEntries
 * again, which builds a fresh adapter and click handlers over a reversed copy. A tap pushes a
 * detail fragment into the dialog container on the back stack, and a long press copies the request
 * URL.
 */
package flipboard.gui.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkRequestListFragment extends FlipboardFragment {
    private ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) View.inflate(inflater.getContext(), R.layout.list_view, null);
        setEntries(NetworkManager.instance.apiLog);
        setHasOptionsMenu(true);
        return listView;
    }

    /**
     * Copies the log before reversing it, so the shared log keeps its order; the copy is a
     * snapshot, so requests logged later appear only after setEntries runs again. Example: a log
     * of [A, B, C] shows C, B, A, and position 0 maps to C.
     */
    private void setEntries(final List<RequestLogEntry> logEntries) {
        final List<RequestLogEntry> reversedEntries = new ArrayList<RequestLogEntry>(logEntries);
        Collections.reverse(reversedEntries);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getEntry(position);
            }

            @Override
            public int getCount() {
                return reversedEntries.size();
            }

            private RequestLogEntry getEntry(int position) {
                return reversedEntries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Reuses recycled rows: a new row is inflated once, and its holder, stored as the view
            // tag, keeps both label views so later binds skip findViewById.
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                NetworkRequestListFragment$Holder holder;
                if (view == null) {
                    view = View.inflate(getActivity(), R.layout.list_item_api_log, null);

                    holder = new NetworkRequestListFragment$Holder((byte) 0);
                    view.setTag(holder);
                    holder.urlView = (FLLabelTextView) view.findViewById(R.id.api_name);
                    holder.urlView.setTextSize(14);
                    holder.timeView = (FLLabelTextView) view.findViewById(R.id.api_start_time);
                    holder.timeView.setVisibility(View.VISIBLE);
                } else {
                    holder = (NetworkRequestListFragment$Holder) view.getTag();
                }

                // Rebinds on every call, since a recycled row still shows the text of the entry it
                // last held.
                RequestLogEntry entry = getEntry(position);
                holder.urlView.setText(entry.url);
                holder.timeView.setText(TimeUtil.formatTime(getActivity(), entry.startTimeUTC));

                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Indexes the same reversed copy the adapter uses, so the tapped row and the
                // opened entry agree.
                RequestLogEntry entry = reversedEntries.get(position);
                NetworkRequestFragment fragment = new NetworkRequestFragment();
                fragment.logEntry = entry;
                // addToBackStack lets the back button return from the detail view to this list.
                getFragmentManager().beginTransaction().replace(R.id.dialog_container, fragment).addToBackStack("single log entry").commit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RequestLogEntry entry = reversedEntries.get(position);
                AndroidUtil.copyToClipboard(getActivity(), entry.url);
                FLToast.makeText(getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the item click listener is not also
                // triggered.
                return true;
            }
        });
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_network_requests, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, so an unmatched item is still reported as handled.
        switch (item.getItemId()) {
            case R.id.menu_debug_api:
                setEntries(NetworkManager.instance.apiLog);
                break;
            case R.id.menu_debug_other:
                setEntries(NetworkManager.instance.otherLog);
                break;
        }
        return true;
    }
}
