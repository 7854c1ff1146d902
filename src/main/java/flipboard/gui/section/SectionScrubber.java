/*
 * Builds a horizontal bar of left label, slider, hidden service title, right label, hidden busy
 * view and compose button, and refresh then syncs these children with numberOfPages, position,
 * loading and serviceTitleShown. Setters store that state and either call refresh or update a
 * single child directly. The slider reports user drags and releases to the listener, and the two
 * labels report taps. Position is zero-based, while the labels show one-based page numbers.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import flipboard.activities.ComposeActivity;
import flipboard.app.R;
import flipboard.gui.FLBusyView;

/**
 * Bar at the bottom of a section on tablets: a slider over the section's pages with the first and
 * last page numbers at its ends, a busy indicator while pages load, and a compose button.
 */
public class SectionScrubber extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    final TextView leftLabel;
    final TextView rightLabel;
    final TextView serviceTitle;
    final SeekBar seekBar;
    final FLBusyView loadingView;
    public final View composeButton;
    private SectionScrubber$ScrubberListener listener;
    /**
     * Kept at 1 or more by setNumberOfPages, so the slider maximum computed in refresh is never
     * negative.
     */
    private int numberOfPages = 1;
    /**
     * Zero-based page index, set by setPosition or by user drags in onProgressChanged.
     */
    private int position;
    private boolean loading;
    private boolean serviceTitleShown;

    public SectionScrubber(Context context) {
        this(context, null);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, 0, padding, 0);
        // ARGB white with a 0xf0 alpha, so the bar is nearly opaque.
        setBackgroundColor(0xf0ffffff);
        setMinimumHeight(dp(48));

        leftLabel = makeLabel(context);
        leftLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftScrubberLabelClicked();
                }
            }
        });
        addView(leftLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        // Weight 1 gives the slider the width left over; it shares it with the service title, but
        // refresh keeps only one of the two visible.
        addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        serviceTitle = makeLabel(context);
        serviceTitle.setVisibility(GONE);
        addView(serviceTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        rightLabel = makeLabel(context);
        rightLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightScrubberLabelClicked();
                }
            }
        });
        addView(rightLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingView = new FLBusyView(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(dp(20), dp(20)));

        ImageButton compose = new ImageButton(context);
        compose.setImageResource(android.R.drawable.ic_menu_edit);
        compose.setBackgroundColor(Color.TRANSPARENT);
        compose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ComposeActivity.class));
            }
        });
        composeButton = compose;
        addView(compose, new LayoutParams(dp(48), dp(48)));
        // Run last so every child already exists when refresh reads and sets it.
        refresh();
    }

    private TextView makeLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(getResources().getColor(R.color.secondary_text));
        label.setPadding(dp(8), dp(8), dp(8), dp(8));
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * Converts density-independent pixels to pixels for this display.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In a frame the bar sits at the bottom, over the space the pages leave for it.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            // Only a gravity left unset (-1, FrameLayout's default) is replaced, so a gravity
            // given by the layout stays.
            if (lp.gravity == -1) {
                lp.gravity = Gravity.BOTTOM;
                // Setting the params again makes the view request a new layout with the changed
                // gravity.
                setLayoutParams(lp);
            }
        }
    }

    public final void setScrubberListener(SectionScrubber$ScrubberListener listener) {
        this.listener = listener;
    }

    public final void setNumberOfPages(int numberOfPages) {
        // Zero or negative counts become 1, so the bar shows "1" to "1" with a slider of maximum
        // 0.
        this.numberOfPages = Math.max(1, numberOfPages);
        refresh();
    }

    /**
     * Does not clamp or call refresh; the SeekBar itself clamps progress to its maximum, and this
     * programmatic change reaches onProgressChanged with fromUser false, so the listener is not
     * told.
     */
    public final void setPosition(int position) {
        this.position = position;
        seekBar.setProgress(position);
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        // Stored as well as applied, so a later refresh keeps the busy view in the same state.
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Shows the section's service name in place of the slider (for services whose pages are
     * not numbered).
     */
    public final void showServiceTitle() {
        // From here on refresh hides the slider and shows the title in its place; the end labels
        // stay.
        serviceTitleShown = true;
        refresh();
    }

    /**
     * Dark bar with light text.
     */
    public final void useAlternateStyle() {
        // Same alpha as the default background, only dark; the end labels and title switch to
        // white text.
        setBackgroundColor(0xf0202020);
        int light = getResources().getColor(R.color.white);
        leftLabel.setTextColor(light);
        rightLabel.setTextColor(light);
        serviceTitle.setTextColor(light);
    }

    /**
     * Updates the labels and the slider range from the number of pages.
     */
    public final void refresh() {
        seekBar.setMax(Math.max(0, numberOfPages - 1));
        // Clamps the stored position into the new range: with 5 pages the maximum is 4, and a
        // position of 7 shows as progress 4.
        seekBar.setProgress(Math.min(position, numberOfPages - 1));
        // The labels are one-based page numbers, so 5 pages show "1" and "5".
        leftLabel.setText("1");
        rightLabel.setText(String.valueOf(numberOfPages));
        seekBar.setVisibility(serviceTitleShown ? GONE : VISIBLE);
        serviceTitle.setVisibility(serviceTitleShown ? VISIBLE : GONE);
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Height of the bar itself, which the section pages leave free at their bottom.
     */
    public final int getMeasuredChildHeight() {
        // Takes the tallest child that is not GONE, plus the vertical padding.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        // Never less than the bar's own measured height, which includes the 48dp minimum once the
        // bar is measured; with the 48dp compose button tallest and no vertical padding the result
        // is 48dp.
        return Math.max(height + getPaddingTop() + getPaddingBottom(), getMeasuredHeight());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags update position and notify the listener, so setPosition and refresh
        // never echo back to it.
        if (fromUser && listener != null) {
            position = progress;
            listener.onScrubberPositionChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Sent at every end of a touch on the slider, even if the position did not change.
        if (listener != null) {
            listener.onScrubberReleased();
        }
    }
}
