/*
 * Hosts a horizontally paging carousel of item views, with an optional indicator strip. Style
 * attributes set the child height as a fraction of the available height and the child width as a
 * fraction of that height. onMeasure turns these fractions into pixel sizes, which the adapter
 * passes to each tile. Page changes reach a listener together with the selected item and move the
 * indicator, and page offset changes turn the hosting activity's gesture flag off and back on.
 * setViewAdapter must be called before setItems.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;

import java.util.List;

public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, FLViewIntf {

    private FlipboardActivity activity;
    private SyncedViewPager viewPager;
    private PagerIndicatorStrip indicator;

    private final CarouselView$CarouselAdapter adapter = new CarouselView$CarouselAdapter(this);
    private CarouselView$OnPageSelectedListener pageSelectedListener;

    private float childWidthRatio;
    private float childHeightRatio;
    int childWidth;
    int childHeight;

    /**
     * Last duration seen by onPageOffsetChange; it starts at Integer.MIN_VALUE, so a first call
     * with a nonzero duration isn't treated as following a zero one.
     */
    private int scrollState = Integer.MIN_VALUE;

    /**
     * Links the internal pager to the given one, with sync enabled only on the internal side so
     * the two pagers don't both have it on.
     */
    public final void syncPager(SyncedViewPager viewPager) {
        this.viewPager.setViewPager(viewPager);
        this.viewPager.setSyncEnabled(true);
        viewPager.setSyncEnabled(false);
    }

    public CarouselView(Context context) {
        super(context);
        init(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The context must be a FlipboardActivity; any other context fails this cast with a
        // ClassCastException.
        this.activity = (FlipboardActivity) context;
        int pageMargin = AndroidUtil.dpToPx(0.0F, context);
        float childWidthRatio = 1.0f; // child width as a fraction of the child height
        float childHeightRatio = 1.0f;

        boolean showIndicator = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
            // Both ratios are clamped to 0..1, so a child is never taller than the height it is
            // given and never wider than it is tall.
            childWidthRatio =  JavaUtil.clamp(a.getFloat(0, 1.0f), 0.0f, 1.0f);
            childHeightRatio =  JavaUtil.clamp(a.getFloat(1, 1.0f), 0.0f, 1.0f);
            pageMargin = a.getDimensionPixelSize(2, pageMargin);
            showIndicator = a.getBoolean(3, false);
            a.recycle();
        }

        this.childWidthRatio = childWidthRatio;
        this.childHeightRatio = childHeightRatio;

        // Padding is always forced to zero.
        setPadding(0, 0, 0, 0);

        viewPager = new SyncedViewPager(context);
        viewPager.setPageMargin(pageMargin);

        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager.setOnPageChangeListener(this);
        addView(viewPager);

        if (showIndicator) {
            indicator = new PagerIndicatorStrip(context);
            indicator.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(indicator);
        }
        // true asks the pager to draw its pages in reverse order while the transformer is applied.
        viewPager.setPageTransformer(true, new CarouselView$CarouselPageTransformer(this, (byte) 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (indicator != null) {
            // measure indicators
            measureChildWithMargins(indicator, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // Twice the indicator height is taken off, matching onLayout, which reserves a band of
            // that height above and below the pager.
            height -= indicator.getMeasuredHeight() * 2;
        }

        // Example: a 500px height with a 20px indicator leaves 460; a height ratio of 0.6 gives
        // childHeight 276, and a width ratio of 0.8 gives childWidth 220 after truncation.
        childHeight = (int) (height * childHeightRatio);
        childWidth = (int) (childWidthRatio * childHeight);

        // measure viewpager
        viewPager.measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int eachWidth = (r - l);
        int top = 0;
        int bottom = (b - t);
        // The indicator goes at the top, centered horizontally, and the height it returns sets the
        // size of the band reserved above and below the pager.
        int indicatorHeight = layoutFromTop(indicator, 0, top, eachWidth, Gravity.CENTER);
        int heightRemaining = bottom - top - indicatorHeight * 2;

        // center the viewpager
        int adapterTop = top + indicatorHeight + (heightRemaining - viewPager.getMeasuredHeight()) / 2;
        // The pager is measured at the full height, so with 500px and a 20px indicator adapterTop
        // is 20 + (460 - 500) / 2 = 0, and the pager spans the whole view.
        layoutFromTop(viewPager, adapterTop, 0, eachWidth, Gravity.CENTER);
    }

    public void setViewAdapter(CarouselView$ViewAdapter viewAdapter) {
        adapter.viewAdapter = viewAdapter;
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so neighbouring pages stay built
        // during swipes.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setItems(List items) {
        CarouselView$CarouselAdapter adapter = this.adapter;
        // The view adapter has to be present because the pager calls back into it for every page
        // once the data set changes.
        if (adapter.viewAdapter == null) {
            throw new IllegalStateException("ViewAdapter not found! Must call setViewAdapter() first.");
        }
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.setIndicatorCount(this.adapter.getCount());
            // Resets the indicator to the first dot and tells the listener about the first item,
            // without moving the pager itself.
            indicator.setSelectedIndex(0);
        }
        onPageSelected(0); // trigger initial page selection
    }

    public void setOnPageSelectedListener(CarouselView$OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            // round to the nearest page
            int angularPosition = (int) (position + positionOffset + 0.5f);
            indicator.setSelectedIndex(angularPosition);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // An empty list skips the callback, because getItem would throw on an empty list.
        if (pageSelectedListener != null && adapter.getCount() > 0) {
            Object selected = adapter.getItem(position);
            pageSelectedListener.onPageSelected(position, selected);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageOffsetChange(boolean start, int duration) {
        // A zero duration turns gestures off. The activity's flag is saved only on the first such
        // call, so later zero calls can't overwrite the saved value with the false set here.
        if (duration == 0) {
            // save the activity's gesture state once, then turn the gesture off
            FlipboardActivity activity = this.activity;
            if (!activity.gestureStateSaved) {
                activity.savedGestureEnabled = activity.gestureEnabled;
                activity.gestureStateSaved = true;
            }
            activity.gestureEnabled = false;
        } else if (scrollState == 0) {
            // restore the saved gesture state
            FlipboardActivity activity = this.activity;
            // Restoring happens only on the first nonzero call after a zero one, and only if a
            // value was saved, which clears the saved marker again.
            if (activity.gestureStateSaved) {
                activity.gestureEnabled = activity.savedGestureEnabled;
                activity.gestureStateSaved = false;
            }
        }

        scrollState = duration;
    }
}
