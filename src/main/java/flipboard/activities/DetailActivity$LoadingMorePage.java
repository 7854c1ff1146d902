/*
 * Full-page placeholder shown while DetailActivity waits for a section fetch. It inflates a layout
 * holding a NoContentView bound to the activity's section, and sizes that child to the full height
 * it is given. onCreate builds it and calls showLoading. The section observer later updates its
 * progress view through noContentView.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContainerView;
import flipboard.gui.NoContentView;

class DetailActivity$LoadingMorePage extends ContainerView {
    NoContentView noContentView;

    DetailActivity$LoadingMorePage(DetailActivity activity, Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.page_background));
        View.inflate(context, R.layout.detail_loading_more_page, this);
        this.noContentView = (NoContentView) findViewById(R.id.no_content_view);
        this.noContentView.setSection(activity.section);
    }

    /**
     * Called by onCreate right after construction, and by the section observer when IN_PROGRESS
     * carries a true flag.
     */
    final void showLoading() {
        this.noContentView.findViewById(R.id.progress).setVisibility(0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The child keeps the parent's width spec unchanged but gets a height spec built from the
        // measured height, so it fills the page vertically.
        this.noContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, 1073741824));
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.noContentView.layout(0, 0, right - left, bottom);
    }
}
