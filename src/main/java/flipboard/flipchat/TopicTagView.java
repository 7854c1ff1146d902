/*
 * Shows a feed item's topic link as a tappable title and hides itself when the item has no topic.
 * The injector binds the title and click handler after inflation. setTopic then stores the section
 * and link that the click handler reads.
 */
package flipboard.flipchat;

import flipboard.app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.TopicHelper;

public class TopicTagView extends LinearLayout {
    FLTextView title;

    Section section;
    FeedSectionLink feedSectionLink;

    public TopicTagView(Context context) {
        super(context);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(LinearLayout.VERTICAL);

        // onFinishInflate runs only for XML inflation, so an instance built in code never gets
        // title bound and setTopic would fail on it.
        inflate(getContext(), R.layout.topic_tag_section, this);
        ButterKnife.inject(this);
    }

    public final void setTopic(Section section, FeedItem feedItem) {
        this.section = section;
        feedSectionLink = TopicHelper.findTopicLink(feedItem);

        if (feedSectionLink != null) {
            title.setText(feedSectionLink.title);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
