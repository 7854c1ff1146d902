/*
 * Builds one label row for each muted author or domain. It keeps two lists at the same index as
 * each row: the muted entry itself and the section it is muted in. A tap reads that entry, sends
 * an author unmute or a domain state change to the user, and then rebuilds every row from the
 * user's state.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import flipboard.app.R;
import flipboard.model.UserState;
import flipboard.model.UserState$Data;
import flipboard.service.Section;
import flipboard.service.UnmuteSourceDomainsChange;
import flipboard.service.User;

/**
 * Lists the muted authors and muted sources (web domains) of the user; tapping one unmutes it.
 */
public class MuteActivity extends TextListActivity {
    /**
     * Entries are MutedAuthor objects or domain strings, and unmute tells them apart by type.
     */
    private final List<Object> muted = new ArrayList<>();
    /**
     * Holds the default section id for authors muted in that section, and null for authors muted
     * everywhere and for domains.
     */
    private final List<String> mutedSections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGenericContentView("Muted");

        TextView empty = new TextView(this);
        empty.setText(R.string.muted_sources_value_empty);
        addList(empty);
        load();
        // The result is set as soon as the screen opens, so the caller gets RESULT_OK whether or
        // not anything is unmuted.
        setResult(RESULT_OK);
    }

    @Override
    final void onRowClicked(int position) {
        unmute(position);
    }

    /**
     * Fills the list from the user's state: authors muted everywhere, authors muted in the
     * default section, then the muted domains.
     */
    private void load() {
        muted.clear();
        mutedSections.clear();
        adapter.clear();
        UserState state = flipboardManager.user.copyUserState();
        // A missing state or missing data leaves every list empty, and then only the empty text
        // shows.
        UserState$Data data = state != null && state.state != null ? state.state.data : null;
        if (data == null) {
            return;
        }
        if (data.mutedAuthors != null) {
            for (UserState.MutedAuthor author : data.mutedAuthors) {
                add(author, null, authorLabel(author));
            }
        }
        if (data.mutedAuthorsForSectionIdentifiers != null) {
            List<UserState.MutedAuthor> authors = data.mutedAuthorsForSectionIdentifiers.get(Section.defaultSectionIdentifier);
            if (authors != null) {
                for (UserState.MutedAuthor author : authors) {
                    add(author, Section.defaultSectionIdentifier, authorLabel(author));
                }
            }
        }
        if (data.mutedSourceDomains != null) {
            for (String domain : data.mutedSourceDomains) {
                add(domain, null, domain);
            }
        }
    }

    /**
     * Every row goes through here, so the three lists grow together and stay index-aligned.
     */
    private void add(Object entry, String sectionId, String label) {
        muted.add(entry);
        mutedSections.add(sectionId);
        adapter.add(label);
    }

    private static String authorLabel(UserState.MutedAuthor author) {
        // Example: no display name, username "bob" and service "twitter" give "bob (twitter)".
        // Without a service the label is just "bob".
        String name = author.authorDisplayName != null ? author.authorDisplayName : author.authorUsername;
        return author.serviceName != null ? name + " (" + author.serviceName + ")" : name;
    }

    final void unmute(int position) {
        Object entry = muted.get(position);
        User user = flipboardManager.user;
        if (entry instanceof UserState.MutedAuthor) {
            // The stored section is passed along, so an author muted only in the default section
            // is unmuted there.
            user.unmuteAuthors(Collections.singletonList((UserState.MutedAuthor) entry), mutedSections.get(position));
        } else {
            user.commitStateChange(new UnmuteSourceDomainsChange(user, Collections.singletonList((String) entry)));
        }
        // Rebuilding from the user's state, instead of removing one row, keeps the three lists
        // aligned with what the state now holds.
        load();
    }

    @Override
    public String getScreenName() {
        return "muted_sources";
    }
}
