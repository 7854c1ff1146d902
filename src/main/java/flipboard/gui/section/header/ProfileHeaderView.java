/*
 * Shows the signed-in account at the top of its own profile screen. The avatar, name and user name
 * views come from ProfileColumnView, and a MetricBar appended below them is driven by a
 * MetricBarComponent. bind fills the views from the Account, then asks the component to fetch
 * counts for a profile item built from the account's section. setOnMetricClickListener hands taps
 * straight to that component.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.MetricBar;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.component.MetricBarComponent$OnMetricClickListener;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.Section;

/**
 * The top of the user's own profile screen: avatar, name and user name of the account, and the
 * profile's counts (magazines, followers...) as a metric bar.
 */
public class ProfileHeaderView extends ProfileColumnView {
    private final MetricBarComponent metricBarComponent;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 4, 22);
        MetricBar metricBar = new MetricBar(context);
        // addView appends, so the metric bar is the last child, after the column views the
        // superclass created.
        addView(metricBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        metricBarComponent = new MetricBarComponent(metricBar);
    }

    public final void setOnMetricClickListener(MetricBarComponent$OnMetricClickListener listener) {
        // The listener is written directly onto the component's field, so it can be set before or
        // after bind.
        metricBarComponent.metricClickListener = listener;
    }

    /**
     * Shows the account (nothing while signed out) and fetches its profile counts.
     */
    public final void bind(Account account, String uid) {
        // While signed out, the text and avatar are cleared and no metric fetch is made, so the
        // metric bar is left as it was.
        if (account == null) {
            nameView.setText(null);
            usernameView.setText(null);
            avatarView.clearImage();
            return;
        }
        nameView.setText(account.getName());
        String screenname = account.profile != null ? account.profile.screenname : null;
        // The "@" is added only when a screen name exists. GONE, rather than an empty line,
        // removes the row's space when there is none.
        usernameView.setText(screenname != null ? "@" + screenname : null);
        usernameView.setVisibility(screenname != null ? VISIBLE : GONE);
        String avatar = account.userService.getProfileImage();
        // With no profile image URL, the avatar view is left as it was.
        if (avatar != null) {
            avatarView.setImage(avatar);
        }
        // A new profile FeedItem is built on every bind, wrapping a Section made from the account
        // with link type "profile". The metric component fetches counts for that item.
        FeedItem profileItem = new FeedItem(new FeedSectionLink(new Section(account), "profile"));
        metricBarComponent.fetchMetrics(profileItem, null);
    }
}
