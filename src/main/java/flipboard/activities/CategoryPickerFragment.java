package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flipboard.app.R;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.util.ObserverAdapter;

/**
 * The topic picker: the topics the server recommends, the followed ones checked. "Done" follows
 * the newly checked topics and unfollows the unchecked ones, then closes the screen.
 */
public class CategoryPickerFragment extends FlipboardFragment {
    static final int TOPIC_LIMIT = 100;

    /** Whether the screen closes itself once the choice is saved. */
    boolean finishOnDone;
    String navFrom;

    private final List<String> topicIds = new ArrayList<>();
    private final List<String> topicTitles = new ArrayList<>();
    private final List<String> topicImages = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static CategoryPickerFragment newInstance(boolean finishOnDone, String navFrom) {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("finish_on_done", finishOnDone);
        arguments.putString("extra_nav_from", navFrom);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishOnDone = getArguments().getBoolean("finish_on_done");
        navFrom = getArguments().getString("extra_nav_from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        emptyView = new TextView(getActivity());
        emptyView.setText(R.string.loading);
        root.addView(emptyView);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, topicTitles);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(getActivity());
        done.setText(R.string.continue_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChoice();
            }
        });
        root.addView(done);
        loadTopics();
        return root;
    }

    private void loadTopics() {
        FlapClient.getNetwork().getRecommendedTopics(true, TOPIC_LIMIT)
                .compose(new SchedulersTransformer<ServerTopicPickerResponse>())
                .compose(BindTransformer.<ServerTopicPickerResponse>forFragment(this))
                .subscribe(new ObserverAdapter<ServerTopicPickerResponse>() {
                    @Override
                    public void onNext(ServerTopicPickerResponse response) {
                        showTopics(response.success ? response.result : null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyView.setText(R.string.generic_error_message);
                    }
                });
    }

    /**
     * The result lists topics: remoteid, title, imageURL, and whether the user follows it.
     */
    final void showTopics(Object result) {
        topicIds.clear();
        topicTitles.clear();
        topicImages.clear();
        User user = FlipboardManager.instance.user;
        if (result instanceof List) {
            for (Object entry : (List<?>) result) {
                if (entry instanceof Map) {
                    Map<?, ?> topic = (Map<?, ?>) entry;
                    Object remoteid = topic.get("remoteid");
                    Object title = topic.get("title");
                    Object image = topic.get("imageURL");
                    if (remoteid != null) {
                        topicIds.add(String.valueOf(remoteid));
                        topicTitles.add(title != null ? String.valueOf(title) : String.valueOf(remoteid));
                        topicImages.add(image != null ? String.valueOf(image) : null);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < topicIds.size(); i++) {
            listView.setItemChecked(i, user.findSection(topicIds.get(i)) != null);
        }
        emptyView.setVisibility(topicIds.isEmpty() ? View.VISIBLE : View.GONE);
        if (topicIds.isEmpty()) {
            emptyView.setText(R.string.nothing_to_see_message);
        }
    }

    /**
     * Follows the checked topics the user does not follow yet and unfollows the unchecked ones
     * the user follows.
     */
    final void saveChoice() {
        User user = FlipboardManager.instance.user;
        for (int i = 0; i < topicIds.size(); i++) {
            String remoteid = topicIds.get(i);
            Section followed = user.findSection(remoteid);
            boolean checked = listView.isItemChecked(i);
            if (checked && followed == null) {
                user.followSection(new Section(remoteid, topicTitles.get(i), "flipboard", topicImages.get(i), false), navFrom);
            } else if (!checked && followed != null) {
                user.unfollowSection(followed, navFrom);
            }
        }
        if (finishOnDone && getActivity() != null) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Back leaves the picker without saving; nothing is handled here, so the screen closes.
     */
    public final boolean handleBackPress() {
        return false;
    }
}
