/*
 * A debugging screen that walks the user's sections and feed items and shows a chosen object as
 * serialized JSON. Each level is a new instance of this activity, started through createIntent
 * with a display type, a section id and an item id. onCreate resolves the ids and picks one of
 * four layouts: the top menu, all sections, a section's items, or one object's JSON. JSON is built
 * on a background thread and placed in the text view on the main thread. A section with no items
 * is fetched and observed until its update ends.
 */
package flipboard.activities;

import flipboard.app.R;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

import java.util.ArrayList;
import java.util.List;

public class JsonExplorerActivity extends FlipboardActivity {
    TextView json;
    ListView listView;
    ProgressBar loadingIndicator;
    FLToolbar toolbar;
    /**
     * Comes from the intent, and is TOP when the intent carries none. onResume checks it to
     * refresh the sections list.
     */
    JsonExplorerActivity$DisplayType displayType;

    /**
     * Holds the sections or items adapter. It stays null for the top menu and the JSON view, and
     * onResume checks for null.
     */
    JsonExplorerActivity$GenericListAdapter adapter;
    /**
     * The item found for feedItemId within section, or null when the section yields none. Several
     * modes branch on it.
     */
    FeedItem feedItem2;
    Section section;
    /**
     * The raw ids from the intent are kept so that child screens can be started for the same
     * section and item.
     */
    String sectionId;
    String feedItemId;

    /**
     * Set only while an empty section is being fetched, so that onDestroy knows there is an
     * observer to remove.
     */
    Observer<Section, Section$Message, Object> sectionObserver;

    // Lets the section observer's callback reach the private showFeedItems.
    static void accessShowFeedItems(JsonExplorerActivity activity, List<FeedItem> feedItems, String title) {
        activity.showFeedItems(feedItems, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is already finishing, no layout is set and no lookups run.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.json_explorer);
        // Must come after setContentView and before any view field is used.
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        // Whatever the display type, the screen closes when no section is found for the id.
        section = FlipboardManager.instance.user.findSection(sectionId);
        if (section == null) {
            finish();
            return;
        }

        feedItem2 = section.findItemById(feedItemId);
        displayType = (JsonExplorerActivity$DisplayType) intent.getSerializableExtra("displayType");

        if (displayType == null)
            displayType = JsonExplorerActivity$DisplayType.TOP;

        switch (displayType) {
            case ALL_SECTIONS:
                toolbar.setTitle("JSON Explorer");
                List<Section> sectionList = FlipboardManager.instance.user.sections;
                adapter = new JsonExplorerActivity$SectionListAdapter(this, sectionList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new SectionClickListener(this));
                break;

            case ITEM:
                // No item means the section itself was requested, which is what the Section JSON
                // button does by passing no item id. In that case the section's tocSection is
                // serialized instead.
                if (feedItem2 == null) {
                    listView.setVisibility(View.GONE);
                    touchTrackingEnabled = false;
                    loadingIndicator.setVisibility(View.VISIBLE);
                    showJson(section.tocSection);
                    toolbar.setTitle(section.getTitle());
                    break;
                }

                // A group item is listed as its child items rather than shown as JSON. Tapping a
                // child opens it in turn.
                if (feedItem2.isGroup()) {
                    showFeedItems(feedItem2.items, feedItem2.getTitle());
                    break;
                }

                // The list is hidden and the spinner shown until the background serialization
                // posts the text.
                listView.setVisibility(View.GONE);
                touchTrackingEnabled = false;
                loadingIndicator.setVisibility(View.VISIBLE);
                showJson(feedItem2);
                if (feedItem2.title != null && feedItem2.title.length() != 0) {
                    toolbar.setTitle(feedItem2.title);
                } else {
                    toolbar.setTitle("~ No Title Found ~");
                }

                break;

            case SECTION:
                // The header button takes position 0 above the items, which is why the item click
                // listener checks each row's type.
                Button button = new Button(this);
                button.setText("Section JSON");
                button.setOnClickListener(new SectionJsonClickListener(this));
                listView.addHeaderView(button);

                List<FeedItem> itemList = section.getItems();
                // With nothing loaded yet, an update is requested and the list stays empty. The
                // observer fills it once the section reports the end of the update.
                if (itemList.size() == 0) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    sectionObserver = new SectionUpdateObserver(this);
                    section.addObserver(sectionObserver);
                    section.fetchUpdate(false, null, null);
                    break;
                }

                showFeedItems(itemList, section.getTitle());

                break;

            default:
                // TOP and any unlisted type build the menu from what resolved. With a section and
                // no matching item the rows are SECTION then ALL_SECTIONS; with both found they
                // are ITEM, SECTION, ALL_SECTIONS.
                if (feedItem2 == null && section == null) {
                    Intent next = createIntent(JsonExplorerActivity$DisplayType.ALL_SECTIONS, null, null);
                    startActivity(next);
                    break;
                }

                toolbar.setTitle("JSON Explorer");
                List<JsonExplorerActivity$DisplayType> list = new ArrayList<>();
                if (feedItem2 != null)
                    list.add(JsonExplorerActivity$DisplayType.ITEM);
                if (section != null)
                    list.add(JsonExplorerActivity$DisplayType.SECTION);
                list.add(JsonExplorerActivity$DisplayType.ALL_SECTIONS);
                JsonExplorerActivity$TopLevelAdapter topLevelAdapter = new JsonExplorerActivity$TopLevelAdapter(this, list);
                listView.setAdapter(topLevelAdapter);
                listView.setOnItemClickListener(new TopLevelClickListener(this, topLevelAdapter));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a section screen may have loaded that section's items, so the item counts
        // in the sections list are redrawn.
        if (displayType == JsonExplorerActivity$DisplayType.ALL_SECTIONS && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the fetch observer so the section no longer calls back into this destroyed
        // screen.
        if (sectionObserver != null && section != null) {
            section.removeObserver(sectionObserver);
        }
    }

    @Override
    public final String getScreenName() {
        return "json_explorer";
    }

    /**
     * Builds the intent for the next explorer level. Null ids travel as null extras, and onCreate
     * reads them back as null.
     */
    public final Intent createIntent(JsonExplorerActivity$DisplayType displayType, String sectionId, String feedItemId) {
        Intent nextIntent = new Intent(this, JsonExplorerActivity.class);
        nextIntent.putExtra("sectionId", sectionId);
        nextIntent.putExtra("feedItemId", feedItemId);
        nextIntent.putExtra("displayType", displayType);
        return nextIntent;
    }

    @Override
    protected final void updateOrientation() {
        // Lets the user rotate this screen freely.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    private void showJson(final Object object) {
        // Serialization runs off the main thread. The result returns through ShowJsonRunnable,
        // which is the only step that touches the views.
        FlipboardManager.instance.runInBackground("JsonExplorer", new SerializeJsonRunnable(this, object));
    }

    private void showFeedItems(List<FeedItem> feedItems, String title) {
        toolbar.setTitle(title);
        JsonExplorerActivity$FeedItemListAdapter feedItemListAdapter = new JsonExplorerActivity$FeedItemListAdapter(this, feedItems);
        // Kept in adapter as well, replacing any earlier one. Clicks read the tapped row back
        // through the list view.
        adapter = feedItemListAdapter;
        listView.setAdapter(feedItemListAdapter);
        listView.setOnItemClickListener(new FeedItemClickListener(this));
    }

    /**
     * "Section JSON" button: opens the section's own data as JSON (ITEM mode without an item).
     */
    static class SectionJsonClickListener implements View.OnClickListener {
        final JsonExplorerActivity activity;

        SectionJsonClickListener(JsonExplorerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(activity.createIntent(JsonExplorerActivity$DisplayType.ITEM, activity.sectionId, null));
        }
    }

    /**
     * Watches the section while it fetches. On END_UPDATE it posts the list-building work to the
     * main thread, and it ignores every other message.
     */
    static class SectionUpdateObserver implements Observer {
        final JsonExplorerActivity activity;

        SectionUpdateObserver(JsonExplorerActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void update(Object observed, Object payload, Object param) {
            if ((Section$Message) payload == Section$Message.END_UPDATE) {
                FlipboardManager.instance.runOnUiThread(new ShowSectionItemsRunnable(this));
            }
        }
    }

    static class ShowSectionItemsRunnable implements Runnable {
        final SectionUpdateObserver observer;

        ShowSectionItemsRunnable(SectionUpdateObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            // Hides the spinner shown by onCreate, then lists the items the update loaded under
            // the section's title.
            observer.activity.loadingIndicator.setVisibility(View.GONE);
            JsonExplorerActivity.accessShowFeedItems(observer.activity, observer.activity.section.getItems(),
                    observer.activity.section.getTitle());
        }
    }

    static class SectionClickListener implements AdapterView.OnItemClickListener {
        final JsonExplorerActivity activity;

        SectionClickListener(JsonExplorerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, JsonExplorerActivity.class);
            // The new screen looks this id up through findSection and opens in SECTION mode with
            // no item id.
            intent.putExtra("sectionId", ((Section) parent.getItemAtPosition(position)).tocSection.remoteid);
            intent.putExtra("displayType", JsonExplorerActivity$DisplayType.SECTION);
            activity.startActivity(intent);
        }
    }

    /**
     * Top menu: opens the chosen view for the same section and item.
     */
    static class TopLevelClickListener implements AdapterView.OnItemClickListener {
        final JsonExplorerActivity activity;
        final JsonExplorerActivity$TopLevelAdapter adapter;

        TopLevelClickListener(JsonExplorerActivity activity, JsonExplorerActivity$TopLevelAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's display type comes from the adapter. Both ids pass on unchanged, so the
            // chosen view shows the same section and item.
            JsonExplorerActivity$DisplayType displayType = adapter.getItem(position);
            activity.startActivity(activity.createIntent(displayType, activity.sectionId, activity.feedItemId));
        }
    }

    static class SerializeJsonRunnable implements Runnable {
        final Object json;
        final JsonExplorerActivity activity;

        SerializeJsonRunnable(JsonExplorerActivity activity, Object object) {
            this.activity = activity;
            this.json = object;
        }

        @Override
        public void run() {
            // Runs on the background thread, and only the finished string is handed to the main
            // thread.
            final String json = JsonSerializationWrapper.toJson(this.json);
            FlipboardManager.instance.runOnUiThread(new ShowJsonRunnable(this, json));
        }
    }

    /**
     * Main-thread step: shows the JSON text and hides the spinner.
     */
    static class ShowJsonRunnable implements Runnable {
        final SerializeJsonRunnable outer;
        final String json;

        ShowJsonRunnable(SerializeJsonRunnable outer, String json) {
            this.outer = outer;
            this.json = json;
        }

        @Override
        public void run() {
            JsonExplorerActivity activity = outer.activity;
            activity.json.setText(json);
            activity.json.setVisibility(View.VISIBLE);
            activity.loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Item list: opens the tapped item in ITEM mode (groups then list their child items).
     */
    static class FeedItemClickListener implements AdapterView.OnItemClickListener {
        final JsonExplorerActivity activity;

        FeedItemClickListener(JsonExplorerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // The "Section JSON" header row has no item.
            if (item instanceof FeedItem) {
                activity.startActivity(activity.createIntent(JsonExplorerActivity$DisplayType.ITEM, activity.sectionId, ((FeedItem) item).id));
            }
        }
    }
}
