/*
 * Builds a centered horizontal row of ad buttons over a full-size gradient backdrop, and draws a
 * rounded outline around each button. bindButtons throws away any earlier buttons and inflates one
 * view per button in the ad's button info, recording each button's color at the same index in a
 * parallel list. onMeasure sizes every button to the largest natural size that fits an equal share
 * of the width, and onLayout centers the row. dispatchDraw reads both lists by index to stroke the
 * outlines beneath the buttons. The gradient is shown or hidden on each bind.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.model.Ad$Button;
import flipboard.model.Ad$ButtonInfo;
import flipboard.model.Ad$VideoInfo;
import flipboard.service.FLAdManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

public class AdButtonGroup extends ViewGroup {

    Ad$VideoInfo videoInfo;

    /**
     * Parallel to buttonColors: entry i of one belongs to entry i of the other. bindButtons clears
     * and fills both together, and dispatchDraw relies on their sizes matching.
     */
    private final List<View> buttonViews = new ArrayList<>(2);
    private final List<Integer> buttonColors = new ArrayList<>(2);
    /**
     * One paint is shared by all outlines; dispatchDraw sets its color and alpha again for each
     * button before drawing.
     */
    private final Paint strokePaint = new Paint();
    private final RectF buttonRect = new RectF();

    private final int buttonSpacing;
    private final int cornerRadius;
    private final View gradientView;

    public AdButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ad_button_stroke_width));

        cornerRadius = getResources().getDimensionPixelSize(R.dimen.ad_button_corner_radius);
        buttonSpacing = getResources().getDimensionPixelSize(R.dimen.ad_button_spacing);

        // Added before any button, so it is child 0 and draws beneath the buttons; its real size
        // is forced in onMeasure and onLayout.
        gradientView = new View(context);
        gradientView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gradientView.setBackgroundResource(R.drawable.ad_button_gradient);
        addView(gradientView);

    }


    public AdButtonGroup(Context context) {
        this(context, null, 0);
    }

    public AdButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setVideoInfo(Ad$VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the mode, so the group always claims the full space
        // its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (gradientView.getVisibility() != GONE) {
            gradientView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }

        int buttonCount = buttonViews.size();
        if (buttonCount > 0) {
            // Example: width 1000, padding 20 each side, spacing 10 and 3 buttons give a spacing
            // total of 20 and (1000 - 40 - 20) / 3 = 313 as each button's width limit.
            int buttonSpacingTotal = buttonSpacing * (buttonCount - 1);
            int maxButtonWidth = (width - getPaddingLeft() - getPaddingRight() - buttonSpacingTotal) / buttonCount;
            int buttonWidthSpec = MeasureSpec.makeMeasureSpec(maxButtonWidth, MeasureSpec.AT_MOST);
            int buttonHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            int buttonWidth = 0;
            int buttonHeight = 0;
            for (View buttonView : buttonViews) {
                buttonView.measure(buttonWidthSpec, buttonHeightSpec);
                buttonWidth = Math.max(buttonWidth, buttonView.getMeasuredWidth());
                buttonHeight = Math.max(buttonHeight, buttonView.getMeasuredHeight());
            }

            // Second pass: every button is remeasured exactly to the largest width and height
            // found, so all buttons end up the same size.
            buttonWidthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
            buttonHeightSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
            for (View buttonView : buttonViews) {
                buttonView.measure(buttonWidthSpec, buttonHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (gradientView.getVisibility() != GONE) {
            gradientView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        int buttonCount = buttonViews.size();
        if (buttonCount > 0) {
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            int buttonSpacingTotal = buttonSpacing * (buttonCount - 1);
            int buttonWidthTotal = 0;
            for (View buttonView : buttonViews) {
                buttonWidthTotal += buttonView.getMeasuredWidth();
            }

            // Example: a padded width of 960, spacing total 20 and three 200-wide buttons give
            // (960 - 20 - 600) / 2 + 20 = 190, so the buttons span 190–390, 400–600 and 610–810.
            left = (width - buttonSpacingTotal - buttonWidthTotal) / 2 + getPaddingLeft();
            for (View buttonView : buttonViews) {
                int buttonHeight = buttonView.getMeasuredHeight();
                // Each button is centered vertically in the height left after padding.
                top = (height - buttonHeight) / 2;
                right = left + buttonView.getMeasuredWidth();
                bottom = top + buttonHeight;
                buttonView.layout(left, top, right, bottom);
                left = right + buttonSpacing;
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int buttonCount = buttonViews.size();
        for (int i = 0; i < buttonCount; i++) {
            View buttonView = buttonViews.get(i);
            buttonRect.set(buttonView.getLeft(), buttonView.getTop(), buttonView.getRight(), buttonView.getBottom());
            // Color is set before alpha because setColor also replaces the alpha; a pressed
            // button's outline is opaque, otherwise half transparent.
            strokePaint.setColor(buttonColors.get(i));
            strokePaint.setAlpha(buttonView.isPressed() ? 255 : 128);
            canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, strokePaint);
        }
        // The outlines are drawn first so the children paint over them.
        super.dispatchDraw(canvas);
    }

    /**
     * Can be called again to rebind; a null buttonInfo or button list leaves the group with no
     * buttons and the gradient hidden.
     */
    public final synchronized void bindButtons(final Section section, Ad$ButtonInfo buttonInfo, final List<String> clickTrackingUrls) {
        // Old buttons must be removed before the lists are cleared, because the list is the only
        // record of which children are buttons; the gradient child is kept.
        for (View buttonView : buttonViews) {
            removeView(buttonView);
        }
        buttonViews.clear();
        buttonColors.clear();

        // Stays true when there is nothing to bind, which hides the gradient.
        boolean disableGradient = true;
        if (buttonInfo != null && buttonInfo.buttons != null) {
            disableGradient = buttonInfo.disable_gradient;
            for (final Ad$Button button : buttonInfo.buttons) {
                // Inflated with no root so it is not attached yet; addView below adds it after the
                // lists are updated.
                View buttonView = inflate(getContext(), R.layout.ad_button, null);
                FLImageView iconImageView = (FLImageView) buttonView.findViewById(R.id.image_view);
                FLLabelTextView labelTextView = (FLLabelTextView) buttonView.findViewById(R.id.label_view);

                if (button.icon_url != null) {
                    iconImageView.setImage(button.icon_url);
                } else {
                    iconImageView.setVisibility(View.GONE);
                }

                int color = button.getColor();
                // The label uses the button color with alpha forced to full.
                labelTextView.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                labelTextView.setText(button.text);


                // A click first reports button.click_value with the tracking URLs captured at bind
                // time, then opens the button's click URL in the bound section.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FLAdManager.trackClick(button.click_value, clickTrackingUrls);
                        FLAdManager.openClickUrl(getContext(), section, button.click_url);
                    }
                });

                final StateListDrawable stateDrawable = new StateListDrawable();
                // Eight radii are x,y pairs for the four corners; with no inset the shape is a
                // filled rounded rectangle.
                ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius,
                        cornerRadius, cornerRadius
                }, null, null));
                backgroundDrawable.getPaint().setColor(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color)));
                backgroundDrawable.getPaint().setStyle(Paint.Style.FILL);
                // Only the pressed state is registered, so an unpressed button has no background
                // and a pressed one shows the color at alpha 50.
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundDrawable);

                buttonView.setBackgroundDrawable(stateDrawable);

                buttonViews.add(buttonView);
                buttonColors.add(button.getColor());
                addView(buttonView);
            }
        }

        // The gradient follows the ad's disable_gradient flag only when buttons were supplied.
        gradientView.setVisibility(disableGradient ? GONE : VISIBLE);
    }
}
