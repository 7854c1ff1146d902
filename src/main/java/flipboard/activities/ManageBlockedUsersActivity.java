/*
 * Asks the server for the user's blocked list and turns each entry into a label row. The server id
 * for each row is kept in userIds, at the same index as its label in the adapter. A row tap
 * unblocks that id. On success both entries are removed at the index the id has when the reply
 * arrives, so several quick taps still remove the right rows.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.model.FlapObjectResult;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.service.FlapClient;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.util.ObserverAdapter;

/**
 * Lists the users the user has blocked (asked from the server); tapping one unblocks them.
 */
public class ManageBlockedUsersActivity extends TextListActivity {
    /**
     * The same service name goes to both the blocks and the unblock request.
     */
    static final String SERVICE = "flipboard";

    /** Server user ids of the rows, in list order. */
    private final List<String> userIds = new ArrayList<>();
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGenericContentView("Blocked users");

        // The placeholder first shows the loading text, then the nothing-to-see message after a
        // reply, or the error message if the request fails.
        emptyView = new TextView(this);
        emptyView.setText(R.string.loading);
        addList(emptyView);
        load();
    }

    @Override
    final void onRowClicked(int position) {
        unblock(position);
    }

    private void load() {
        // The request passes through the scheduling transformer and is bound to this activity
        // before anyone subscribes.
        FlapClient.getNetwork().blocks(SERVICE)
                .compose(new SchedulersTransformer<BlockedUsersResponse>())
                .compose(BindTransformer.<BlockedUsersResponse>forActivity(this))
                .subscribe(new ObserverAdapter<BlockedUsersResponse>() {
                    @Override
                    public void onNext(BlockedUsersResponse response) {
                        // An unsuccessful reply is treated like an empty list rather than an
                        // error.
                        showUsers(response.success ? response.result : null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyView.setText(R.string.generic_error_message);
                    }
                });
    }

    /**
     * The result is a list of people: id, and where the server knows them, name and username.
     */
    final void showUsers(Object result) {
        userIds.clear();
        adapter.clear();
        if (result instanceof List) {
            for (Object entry : (List<?>) result) {
                // Entries that are not maps are skipped for both lists, so ids and labels stay
                // aligned.
                if (entry instanceof Map) {
                    Map<?, ?> person = (Map<?, ?>) entry;
                    Object id = person.get("id");
                    Object name = person.get("name");
                    Object username = person.get("username");
                    // Example: name "Ann" with username "ann1" gives "Ann (@ann1)". A username
                    // alone gives "ann1", and with neither the label is the id as text, "null" if
                    // the id is missing too.
                    String label = name != null ? String.valueOf(name) : username != null ? String.valueOf(username) : String.valueOf(id);
                    if (username != null && name != null) {
                        label += " (@" + username + ")";
                    }
                    userIds.add(String.valueOf(id));
                    adapter.add(label);
                }
            }
        }
        emptyView.setText(R.string.nothing_to_see_message);
    }

    final void unblock(final int position) {
        // The id, not the position, is kept, because rows may move before the reply comes back.
        final String userId = userIds.get(position);
        FlapClient.getNetwork().unblock(Collections.singletonList(userId), SERVICE)
                .compose(new SchedulersTransformer<FlapObjectResult>())
                .compose(BindTransformer.<FlapObjectResult>forActivity(this))
                .subscribe(new ObserverAdapter<FlapObjectResult>() {
                    @Override
                    public void onNext(FlapObjectResult result) {
                        // The row is looked up again at reply time. Example: after unblocking rows
                        // 0 and 1 quickly, the second user is found at index 0 once the first is
                        // gone. An id already removed gives -1 and nothing changes.
                        int index = userIds.indexOf(userId);
                        if (result.success && index >= 0) {
                            userIds.remove(index);
                            adapter.remove(adapter.getItem(index));
                        } else if (!result.success) {
                            FLToast.showError(ManageBlockedUsersActivity.this, getString(R.string.block_user_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        FLToast.showError(ManageBlockedUsersActivity.this, getString(R.string.block_user_failed));
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "blocked_users";
    }
}
