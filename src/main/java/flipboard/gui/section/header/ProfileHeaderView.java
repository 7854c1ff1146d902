package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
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
public class ProfileHeaderView extends LinearLayout {
    private final FLImageView avatarView;
    private final FLTextView nameView;
    private final FLTextView usernameView;
    private final MetricBarComponent metricBarComponent;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        setPadding(padding, padding, padding, padding);
        avatarView = new FLImageView(context);
        avatarView.setClipRound(true);
        int avatarSize = padding * 4;
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = new FLTextView(context);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        nameView.setTextColor(getResources().getColor(R.color.text_title));
        addView(nameView);
        usernameView = new FLTextView(context);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        usernameView.setTextColor(getResources().getColor(R.color.secondary_text));
        addView(usernameView);
        MetricBar metricBar = new MetricBar(context);
        addView(metricBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        metricBarComponent = new MetricBarComponent(metricBar);
    }

    public final void setOnMetricClickListener(MetricBarComponent$OnMetricClickListener listener) {
        metricBarComponent.metricClickListener = listener;
    }

    /**
     * Shows the account (nothing while signed out) and fetches its profile counts.
     */
    public final void bind(Account account, String uid) {
        if (account == null) {
            nameView.setText(null);
            usernameView.setText(null);
            avatarView.clearImage();
            return;
        }
        nameView.setText(account.getName());
        String screenname = account.profile != null ? account.profile.screenname : null;
        usernameView.setText(screenname != null ? "@" + screenname : null);
        usernameView.setVisibility(screenname != null ? VISIBLE : GONE);
        String avatar = account.userService.getProfileImage();
        if (avatar != null) {
            avatarView.setImage(avatar);
        }
        FeedItem profileItem = new FeedItem(new FeedSectionLink(new Section(account), "profile"));
        metricBarComponent.fetchMetrics(profileItem, null);
    }
}
