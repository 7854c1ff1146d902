package flipboard.gui.personal;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TocGridFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {

    FLDynamicGridView gridView;
    int firstVisibleItem;
    int visibleItemCount;
    boolean touchingButton;
    boolean showTopicPicker;
    SwipeRefreshLayout swipeRefreshLayout;

    ImageButton imageButton;

    @Override
    public final void update(Object observed, Object message, Object extra) {
        User user = (User) observed;
        if ((User.Message) message == User.Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.post(new TocGridFragment$4(this, user));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTopicPicker = FlipboardManager.instance.shouldShowTopicPicker();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), 2130903384, null);
        imageButton = (ImageButton) view.findViewById(2131887006);

        gridView = (FLDynamicGridView) view.findViewById(2131887005);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(2131886792);
        swipeRefreshLayout.setColorSchemeResources(2131820566);
        swipeRefreshLayout.setOnRefreshListener(this);

        FLDynamicGridView$ViewAdapter viewAdapter = new TocGridFragment$TocViewAdapter(this, (byte) 0);
        gridView.setViewAdapter(viewAdapter);

        gridView.setOnDragListener(new TocGridFragment$1(this));

        gridView.setOnTouchListener(new TocGridFragment$2(this));

        gridView.setOnScrollListener(new TocGridFragment$3(this));

        populateSections(FlipboardManager.instance.user.sections);

        FlipboardManager.instance.user.registerObserver(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.instance.user.unregisterObserver(this);
    }

    void populateSections(List<Section> sections) {
        List<Section> deduppedSections = new ArrayList<Section>(sections);
        Section firstSection = deduppedSections.get(0);
        if (firstSection != null && (firstSection.isSynthetic() || firstSection.isCoverStories())) {
            deduppedSections.remove(0);
        }
        if (showTopicPicker) {
            Section section = new Section("synthetic/topicPicker", null, null, null, true);
            section.tocSection.userid = FlipboardManager.instance.user.uid;
            deduppedSections.add(section);
        }

        gridView.setItems(deduppedSections);
    }

    final void refreshSections(boolean fresh) {
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, fresh);
        request.priority = 2;
        List<Section> sections = new ArrayList<Section>(FlipboardManager.instance.user.sections);

        // refresh around the visible range, never index 0
        int from = Math.max(firstVisibleItem - 2, 1);
        int to = Math.min(from + visibleItemCount + 2, sections.size());
        Log.getLogger("toc");
        String.format("Attempting to refresh sections %s to %s", from, to - 1);
        long now = SystemClock.elapsedRealtime();
        for (int i = from; i < to; i++) {
            Section s = sections.get(i);
            long lastUpdated = s.lastUpdated;
            if (now - lastUpdated > 600000L) {
                Log.getLogger("toc");
                String.format("Refreshing %s: %s", i, s.getTitle());
                request.addSection(s, null, null);
            }
        }

        FlipboardManager.instance.postDelayed(800L, new TocGridFragment$5(this));
        request.submit();
    }


    @Override
    public final void onRefresh() {
        for (Section section : FlipboardManager.instance.user.sections) {
            section.lastUpdated = 0;
        }
        refreshSections(true);
    }
}
