/*
 * Holds one contributor row's views and its current Commentary, and turns taps into navigation and
 * long presses into a removal prompt. The adapter creates it once per inflated row and re-points
 * commentary each time the row is rebound, so both handlers act on the row shown now. A tap opens
 * the owner's profile section or the contributor's first section link. A long press, allowed only
 * when the fragment's canInvite is set and not on the owner row, shows a snackbar whose action
 * starts the fragment's pending-removal flow.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FollowButton;
import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class MagazineContributorsFragment$ContributorsAdapter$ContributorRow implements View.OnClickListener, View.OnLongClickListener {
    FLTextIntf fullNameTextView;
    FLTextIntf usernameTextView;
    FLImageView avatarIconView;
    FollowButton followButton;
    /**
     * Set by the adapter in getView; null until the first bind, which onClick checks for.
     */
    Commentary commentary;
    final MagazineContributorsFragment$ContributorsAdapter adapter;

    MagazineContributorsFragment$ContributorsAdapter$ContributorRow(MagazineContributorsFragment$ContributorsAdapter adapter, View v) {
        super();
        this.adapter = adapter;
        ButterKnife.inject(this, v);
        v.setBackgroundResource(R.drawable.selectable_background);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        // The avatar is forced to a square of the row_avatar_size dimension by changing the
        // existing layout params in place.
        int size = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.row_avatar_size);
        FLImageView imageView = this.avatarIconView;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        this.avatarIconView.setPlaceholder(ResourcesCompat.getDrawable(adapter.fragment.getResources(), R.drawable.avatar_placeholder, null));
        this.avatarIconView.setVisibility(View.VISIBLE);
        this.followButton.setInverted(false);
        this.followButton.setFrom("magazine_contributors");
    }

    @Override
    public void onClick(View v) {
        if (commentary != null) {
            FeedSectionLink sectionLink = null;
            // The owner row is built by the adapter with no section links, so its target comes
            // from the section's header info instead.
            if (commentary.type.equals("owner")) {
                sectionLink = adapter.fragment.section.getHeaderInfo().profileSectionLink;
            } else if (commentary.sectionLinks != null && !commentary.sectionLinks.isEmpty()) {
                sectionLink = commentary.sectionLinks.get(0);
            }
            if (sectionLink != null) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "contributor_list");
                bundle.putString("originSectionIdentifier", adapter.fragment.section.tocSection.remoteid);
                // originSectionIdentifier records the magazine the user came from; when no link is
                // found the tap does nothing.
                SocialHelper.openSection(new Section(sectionLink), adapter.fragment.getActivity(), bundle);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        // Removal is offered only when canInvite is set, and never for the owner's own row;
        // returning false otherwise leaves the long press unhandled.
        if (adapter.fragment.canInvite && !"owner".equals(commentary.type)) {
            Snackbar builder = Snackbar.with(adapter.fragment.getActivity());
            builder = builder.duration(Snackbar.SnackbarDuration.LENGTH_LONG);
            builder = builder.type(SnackbarType.MULTI_LINE).text(R.string.remove_contributor_prompt).animation(true);
            builder = builder.textColor(FlipboardManager.instance.accentColor);
            builder = builder.actionLabel(R.string.remove_button).colorResource(R.color.snackbar_remove_action);
            builder = builder.actionColor(FlipboardManager.instance.accentColor);
            MagazineContributorsFragment$PendingRemovalListener listener = new MagazineContributorsFragment$PendingRemovalListener(adapter.fragment, commentary);
            builder = builder.actionListener(listener);
            builder = builder.attachToAbsListView(adapter.fragment.contributorsListView);
            builder = builder.swipeToDismiss(false);
            SnackbarManager.show(builder);
            handled = true;
        }
        return handled;
    }

}
