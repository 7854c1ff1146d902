/*
 * Lists the subsections of a user section and returns the one picked to the caller. onCreate looks
 * the section up by EXTRA_SECTION_ID and finishes at once when it is missing or when
 * hasSubsections finds no item that sectionIdOf can resolve. It then builds three parallel lists:
 * the labels shown, rowSectionIds and rowGroupIds, with one entry per row at the same index.
 * Heading rows carry null in both id lists. The adapter uses that null to disable them, and it
 * keeps positions lined up for the click handler.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

/**
 * The subsections of a section (its sidebar groups, each a list of section items). Picking one
 * returns RESULT_OK with its section id ("sid") and its group ("extra_section_group_id").
 */
public class SubsectionActivity extends FlipboardActivity {
    public static final String EXTRA_SERVICE = "extra_service";
    public static final String EXTRA_SECTION_ID = "extra_section_id";

    /** Section ids of the rows, null for group headings. */
    private final List<String> rowSectionIds = new ArrayList<>();
    /**
     * Group id for each row, at the same index as rowSectionIds; null for headings.
     */
    private final List<String> rowGroupIds = new ArrayList<>();

    /**
     * Whether any of the groups offers a section to go to.
     */
    public static boolean hasSubsections(List<SidebarGroup> groups) {
        // Null groups or null item lists count as none, and the first item that sectionIdOf
        // resolves ends the search.
        if (groups != null) {
            for (SidebarGroup group : groups) {
                if (group.items != null) {
                    for (FeedItem item : group.items) {
                        if (sectionIdOf(item) != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the section an item leads to: the detail section link's remoteid when there is one,
     * otherwise the item's own remoteid if its type is "section", else null. Items that yield null
     * are not shown and do not count as subsections.
     */
    static String sectionIdOf(FeedItem item) {
        FeedSectionLink link = item.getDetailSectionLink();
        if (link != null && link.remoteid != null) {
            return link.remoteid;
        }
        return "section".equals(item.type) ? item.remoteid : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = flipboardManager.user.findSection(getIntent().getStringExtra(EXTRA_SECTION_ID));
        // Finishing before any setResult leaves the default canceled result for the caller.
        if (section == null || !hasSubsections(section.sidebarGroups)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(section.getTitle());

        List<String> labels = new ArrayList<>();
        for (SidebarGroup group : section.sidebarGroups) {
            // Groups with no items get neither a heading nor rows, but a non-empty group whose
            // items all resolve to null still gets its heading.
            if (group.items == null || group.items.isEmpty()) {
                continue;
            }
            if (group.title != null) {
                labels.add(group.title.toUpperCase());
                rowSectionIds.add(null);
                rowGroupIds.add(null);
            }
            for (FeedItem item : group.items) {
                String sectionId = sectionIdOf(item);
                if (sectionId != null) {
                    // Falls back to the section id as the label when the item has no title.
                    labels.add(item.getTitle() != null ? item.getTitle() : sectionId);
                    rowSectionIds.add(sectionId);
                    rowGroupIds.add(group.groupId);
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels) {
            @Override
            public boolean isEnabled(int position) {
                // Heading rows have a null id, so they are not tappable and onItemClick only ever
                // sees rows with a section id.
                return rowSectionIds.get(position) != null;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Position indexes the same lists the adapter was built from; e.g. with a heading
                // at 0, position 1 is that group's first resolvable item.
                result.putExtra("sid", rowSectionIds.get(position));
                result.putExtra("extra_section_group_id", rowGroupIds.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        ((ViewGroup) findViewById(R.id.content_frame)).addView(list);
    }

    @Override
    public String getScreenName() {
        return "subsections";
    }
}
