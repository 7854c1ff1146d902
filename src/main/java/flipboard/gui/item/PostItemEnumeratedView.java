package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item where numbers precede posts e.g, Top 10 countries.
 */
public class PostItemEnumeratedView extends ViewGroup implements ItemView {

    // Number view in the top left corner
    FLStaticTextView numberView;
    // Title view just above details
    FLStaticTextView titleView;
    // Details at the bottom of the card
    FLStaticTextView detailView;
    // Specifies where the number appears with respect to the rest
    private PostItemEnumeratedView$Layout layout;
    // Padding for all sides.
    private final int padding;

    // Number shown in the number view.
    private int number;

    FeedItem item;

    public PostItemEnumeratedView(Context context, AttributeSet attr) {
        super(context, attr);

        padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        // Padding is applied only on phones; on other devices it is used only as the gap between
        // children.
        if (FlipboardApplication.instance.isPhone()) {
            setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        titleView = (FLStaticTextView) findViewById(R.id.custom_magazine_title);
        detailView = (FLStaticTextView) findViewById(R.id.item_detail_text);
        numberView = (FLStaticTextView) findViewById(R.id.numberView);
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);

        String title = ItemDisplayUtil.getTitleText(item);
        titleView.setText(title);

        detailView.setText(ItemDisplayUtil.getDetailText(item));
        // The number must be set with setNumber before setItem, since it is read here and never
        // refreshed afterwards.
        numberView.setText(String.valueOf(number));
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Measure the number view
        numberView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        int measuredWidth = width - getPaddingLeft() - getPaddingRight();
        int measuredHeight = height - getPaddingTop() - getPaddingBottom();
        // Tablet mode puts the number to the left, taking its width plus one padding from the text
        // width; otherwise it goes on top and takes its height from the text height.
        if (FlipboardApplication.instance.isTabletMode) {
            layout = PostItemEnumeratedView$Layout.numberLeft;
            measuredWidth -= numberView.getMeasuredWidth() + padding;
        } else {
            layout = PostItemEnumeratedView$Layout.numberTop;
            measuredHeight -= numberView.getMeasuredHeight();
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));

        // Title height and a small buffer space.
        measuredHeight -= (titleView.getMeasuredHeight() + padding);
        detailView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The left padding always applies.
        int left = getPaddingLeft();
        // Top padding for the number view. However, the top may move with the number view if it goes somewhere else.
        int top = getPaddingTop();

        // Lay out the number view in the top left corner. Move the title and detail beside or under the number.
        numberView.layout(left, top, left + numberView.getMeasuredWidth(), top + numberView.getMeasuredHeight());

        // The layout choice made during measuring decides here whether the text moves right or
        // down past the number.
        if (layout == PostItemEnumeratedView$Layout.numberLeft) {
            left = padding + left + numberView.getMeasuredWidth();
        } else {
            top = top + numberView.getMeasuredHeight();
        }

        titleView.layout(left, top, left + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());

        top += titleView.getMeasuredHeight() + padding; // Additional top padding.
        detailView.layout(left, top, left + detailView.getMeasuredWidth(), top + detailView.getMeasuredHeight());
    }
}
