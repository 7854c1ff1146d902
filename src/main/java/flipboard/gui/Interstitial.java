/*
 * Full-screen ViewGroup that shows a partner service page and reports on it. Measuring and layout
 * place the background over the whole view and the toolbar at the top. The title is vertically
 * centred at the left margin, with the button container centred on the same line at the right
 * edge. Subtitle, footer, divider and label are stacked upward above the title, and the
 * description sits below it. The primary action and the secondary link are centred at the bottom.
 * As a MeterView, it records whether it was ever shown and, when detached, submits a partner
 * display_page event carrying the exit path.
 */
package flipboard.gui;

import flipboard.app.R;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper$ExitPath;
import flipboard.util.MeteringHelper$MeteringViewUsageType;

/**
 * Full-page view meant to display information about a partner service.
 */
public class Interstitial extends ViewGroup implements FLViewIntf, MeterView {

    public int mode;
    /**
     * Reported both as the event's target_id and by getService.
     */
    public String serviceName;

    public FLImageView serviceLogo;
    public FLStaticTextView title;
    public FLStaticTextView subtitle;
    public FLStaticTextView description;
    public FLImageView background;
    public FLStaticTextView label;
    private FLToolbar toolbar;
    private View divider;
    public FLTextView firstLink;

    private View footerView;
    private View buttonContainer;
    private View primaryAction;
    private View secondaryLink;

    private int margin;
    /**
     * Set only by onVisibilityChange and never cleared, so one qualifying visibility change is
     * enough to enable the detach event.
     */
    private boolean hasBeenVisible;
    /**
     * The event reports cancel unless setExitPath is called before detach.
     */
    private MeteringHelper$ExitPath exitPath = MeteringHelper$ExitPath.cancel;

    public Interstitial(Context context) {
        super(context);
    }

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Interstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure and onLayout dereference every view found here without null checks, so each id
        // must exist in the inflated layout.
        toolbar = (FLToolbar) findViewById(R.id.toolbar);
        background = (FLImageView) findViewById(R.id.background);
        label = (FLStaticTextView) findViewById(R.id.label);
        firstLink = (FLTextView) findViewById(R.id.first_link);
        // OR-ing in the underline flag keeps the link's existing paint flags.
        firstLink.setPaintFlags(firstLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        firstLink.setTag(this);
        // second_link is looked up again below as secondaryLink, so both names refer to the same
        // view.
        FLTextView privacyLink = (FLTextView) findViewById(R.id.second_link);
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setTag(this);
        subtitle = (FLStaticTextView) findViewById(R.id.subtitle_text);
        title = (FLStaticTextView) findViewById(R.id.title_text);
        description = (FLStaticTextView) findViewById(R.id.description_text);
        buttonContainer = findViewById(R.id.button_container);
        footerView = findViewById(R.id.footer_view);
        primaryAction = findViewById(R.id.primary_action_button);
        secondaryLink = findViewById(R.id.second_link);
        margin = getResources().getDimensionPixelSize(R.dimen.margin_small);
        divider = findViewById(R.id.divider);
        // Fills serviceLogo through the generated injector.
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 1080px width with a 16px margin gives 1080 - 32 = 1048px for most children.
        int innerWidth = measureWidth - margin * 2;
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.AT_MOST);
        // The button container is measured first because the title's width depends on it.
        buttonContainer.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        // Example: 1080 - 3 * 16 - 200 (button width) = 832px at most, so the title never runs
        // under the buttons. Its height is capped at half the view.
        title.measure(MeasureSpec.makeMeasureSpec(measureWidth - margin * 3 - buttonContainer.getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(measureHeight / 2, MeasureSpec.AT_MOST));
        // The subtitle is measured only when this resource flag is true; onLayout checks the same
        // flag.
        if (getResources().getBoolean(R.bool.show_interstitial_subtitle)) {
            subtitle.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        description.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        footerView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        toolbar.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), childHeightMeasureSpec);
        primaryAction.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        secondaryLink.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        label.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        // The divider takes exactly the label's width. Its height comes from its layout params, so
        // those params must give a fixed pixel height.
        divider.measure(MeasureSpec.makeMeasureSpec(label.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(divider.getLayoutParams().height, MeasureSpec.EXACTLY));
        background.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
        // Takes the spec sizes as they are, whatever their mode.
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measureWidth = r - l;
        int measureHeight = b - t;
        background.layout(0, 0, measureWidth, measureHeight);
        toolbar.layout(0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());
        // Vertically centred on the view, with its right edge flush against the view and no
        // margin.
        int nextButtonTop = measureHeight / 2 - buttonContainer.getMeasuredHeight() / 2;
        buttonContainer.layout(measureWidth - buttonContainer.getMeasuredWidth(), nextButtonTop,
                measureWidth, nextButtonTop + buttonContainer.getMeasuredHeight());
        int titleTop = measureHeight / 2 - title.getMeasuredHeight() / 2;
        int titleBottom = titleTop + title.getMeasuredHeight();
        title.layout(margin, titleTop, margin + title.getMeasuredWidth(), titleBottom);
        // The upward stack starts one margin above the title. Example: titleTop 500, margin 16,
        // subtitle 40 gives a subtitle top of 444.
        int subtitleBottom = titleTop - margin;
        subtitleBottom -= subtitle.getMeasuredHeight();
        if (getResources().getBoolean(R.bool.show_interstitial_subtitle)) {
            subtitle.layout(margin, subtitleBottom, margin + subtitle.getMeasuredWidth(), subtitleBottom + subtitle.getMeasuredHeight());
            subtitleBottom -= margin;
        }
        // The footer sits one margin above the subtitle when it is shown, otherwise directly above
        // the title's gap.
        subtitleBottom -= footerView.getMeasuredHeight();
        footerView.layout(margin, subtitleBottom, margin + footerView.getMeasuredWidth(), subtitleBottom + footerView.getMeasuredHeight());
        subtitleBottom -= margin;
        subtitleBottom -= divider.getMeasuredHeight();
        divider.layout(margin, subtitleBottom, margin + divider.getMeasuredWidth(), subtitleBottom + divider.getMeasuredHeight());
        subtitleBottom -= margin;
        subtitleBottom -= label.getMeasuredHeight();
        label.layout(margin, subtitleBottom, margin + label.getMeasuredWidth(), subtitleBottom + label.getMeasuredHeight());
        // The description hangs one margin below the title's bottom edge.
        description.layout(margin, titleBottom + margin, margin + description.getMeasuredWidth(), titleBottom + margin + description.getMeasuredHeight());
        int primaryActionLeft = (measureWidth - primaryAction.getMeasuredWidth()) / 2;
        // The primary action's bottom is one margin above the view's bottom, and it is centred
        // horizontally.
        int primaryActionBottom = measureHeight - margin;
        int primaryActionTop = primaryActionBottom - primaryAction.getMeasuredHeight();
        primaryAction.layout(primaryActionLeft, primaryActionTop, primaryActionLeft + primaryAction.getMeasuredWidth(), primaryActionBottom);
        int secondaryLinkLeft = (measureWidth - secondaryLink.getMeasuredWidth()) / 2;
        // The secondary link is centred one margin above the primary action.
        int secondaryLinkBottom = primaryActionTop - margin;
        int secondaryLinkTop = secondaryLinkBottom - secondaryLink.getMeasuredHeight();
        secondaryLink.layout(secondaryLinkLeft, secondaryLinkTop, secondaryLinkLeft + secondaryLink.getMeasuredWidth(), secondaryLinkBottom);
    }

    @Override
    public void setExitPath(MeteringHelper$ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper$MeteringViewUsageType getViewType() {
        return MeteringHelper$MeteringViewUsageType.interstitialPage;
    }

    @Override
    public String getService() {
        return this.serviceName;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The usage event is submitted only if the page actually became visible while attached.
        super.onDetachedFromWindow();
        // do metering
        if (hasBeenVisible) {
            UsageEvent.create(UsageEvent.EventAction.display_page, UsageEvent.EventCategory.partner)
                    .set(UsageEvent.CommonEventData.target_id, serviceName)
                    .set(UsageEvent.CommonEventData.display_style, MeteringHelper$MeteringViewUsageType.interstitialPage)
                    .set(UsageEvent.CommonEventData.method, exitPath)
                    .submit();
        }
    }

    @Override
    public final void onVisibilityChange(boolean isVisible, int reason) {
        // Only a visible change whose reason equals View.VISIBLE counts; the flag is never reset
        // afterwards.
        if (isVisible && reason == View.VISIBLE) {
            hasBeenVisible = true;
        }
    }
}
