/*
 * Shows who is behind a magazine section: the owner and its contributors in a list, with search
 * once the list is long and, for the owner, invite and remove actions. The section is looked up by
 * the id passed to newInstance, and the adapter is filled from it when the view is built. Removals
 * are staged: a confirmed removal waits in pendingRemoval until the undo snackbar is dismissed or
 * the fragment resumes, and commitPendingRemoval is the one place that calls removeContributor.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Commentary;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ShareHelper;

public class MagazineContributorsFragment extends FlipboardFragment {

    public static MagazineContributorsFragment newInstance(String sectionIdentifier) {
        MagazineContributorsFragment fragment = new MagazineContributorsFragment();
        Bundle args = new Bundle();
        args.putString("extra_section_id", sectionIdentifier);
        fragment.setArguments(args);
        return fragment;
    }

    FLToolbar toolbar;
    ListView contributorsListView;

    MagazineContributorsFragment$ContributorsAdapter adapter;
    Section section;
    /**
     * Contributor hidden from the list but not yet sent for removal; null when nothing is pending.
     */
    Commentary pendingRemoval;
    /**
     * True when the current user owns the section; gates the invite menu item and long-press
     * removal.
     */
    boolean canInvite;

    @Override
    public final void onCreate(Bundle base) {
        super.onCreate(base);
        setHasOptionsMenu(true);

        String sectionIdentifier = getArguments().getString("extra_section_id");
        // The id must name one of the current user's sections, as the result is used straight
        // away.
        section = FlipboardManager.instance.user.findSection(sectionIdentifier);
        canInvite = section.isOwnedBy(FlipboardManager.instance.user);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_magazine_contributors, container, false);
        ButterKnife.inject(this, v);
        toolbar.setTitle(R.string.magazine_contributors_title);
        adapter = new MagazineContributorsFragment$ContributorsAdapter(this);
        adapter.setSection(section);
        contributorsListView.setAdapter(adapter);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming commits any removal still waiting from before.
        commitPendingRemoval();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.magazine_contributors, menu);
        if (!canInvite) {
            menu.removeItem(R.id.invite_contributors);
        }

        // getCount includes the two headers and the owner, so search appears from 7 contributors
        // up: 7 plus 3 is 10, which is not below 10.
        if (adapter.getCount() < 10) {
            menu.removeItem(R.id.search);
        } else {
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(new MagazineContributorsFragment$QueryListener(this));
            searchView.setOnQueryTextFocusChangeListener(new MagazineContributorsFragment$FocusListener(this, searchMenuItem, searchView));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.invite_contributors:
                ShareHelper.inviteContributors(((FlipboardActivity) getActivity()), section, true, UsageEvent.InviteFrom.magazine_contributors);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    final void commitPendingRemoval() {
        if (pendingRemoval != null) {
            Commentary contributor = pendingRemoval;
            // Cleared before the call so a second trigger cannot send the same contributor twice.
            pendingRemoval = null;
            section.removeContributor(section.tocSection.magazineTarget, contributor, new MagazineContributorsFragment$RemovalResultObserver(this));
        }
    }

}
