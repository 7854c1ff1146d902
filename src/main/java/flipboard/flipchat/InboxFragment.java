/*
 * Shows the conversations in a vertical list and keeps the list current from a stream of
 * conversation changes. onCreateView inflates the layout and binds the list. onViewCreated sets up
 * the list and its adapter and subscribes to the stream. onDestroyView releases the binding.
 * Changes are grouped into one-second batches, so the adapter refreshes once per non-empty batch
 * rather than once per change.
 */
package flipboard.flipchat;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.toolbox.rx.BindTransformer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class InboxFragment extends FlipboardFragment {
    RecyclerView conversationsList;

    ConversationsAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        conversationsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        conversationsList.setItemAnimator(new DefaultItemAnimator());
        conversationsList.setHasFixedSize(true);
        // Keeps up to ten rows that have scrolled off screen cached, so scrolling back to them
        // does not rebind them.
        conversationsList.setItemViewCacheSize(10);

        adapter = new ConversationsAdapter(getActivity());
        conversationsList.setAdapter(adapter);

        // buffer emits a list every second even when nothing changed, so the filter drops empty
        // batches and only real changes reach the adapter.
        Observable observable = Flipchat.getConversationChanges()
                .buffer(1, TimeUnit.SECONDS)
                .compose(BindTransformer.forView(conversationsList))
                .filter(new Func1<List, Boolean>() {
                    @Override
                    public Boolean call(List changes) {
                        return changes.size() > 0;
                    }
                });
        observable.subscribe(
                new Action1<List<Change>>() {
                    @Override
                    public void call(List<Change> changes) {
                        // Changes are applied in batch order. For example, a batch of [delete A,
                        // update B where B has a last message] removes A, moves B to the end, and
                        // then refreshes the whole list once.
                        ConversationsAdapter conversationsAdapter = adapter;
                        for (Change change : changes) {
                            if (change.type == Change.Type.DELETE) {
                                conversationsAdapter.conversations.remove(change.item);
                                continue;
                            }
                            // Conversations with a message are moved to the end of the list
                            if (((FLConversation) change.item).lastMessage != null) {
                                conversationsAdapter.conversations.remove(change.item);
                                ((List) conversationsAdapter.conversations).add(change.item);
                            }
                        }
                        conversationsAdapter.notifyDataSetChanged();
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are only printed; once onError is called, the subscription
                        // receives no further changes.
                        e.printStackTrace();
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }
}
