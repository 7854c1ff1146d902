/*
 * Shows one ad image, turns taps on hot spots into video playback or click-URL opening, and hands
 * any ad buttons to an AdButtonGroup. loadAsset must run before setItem: it picks the asset for
 * the given maximum size, stores the button info and tracking URLs, and maps each hot spot to its
 * screen rectangle. setItem then loads the image and binds or hides the buttons. onTouchEvent
 * matches the up position against the rectangles, and draw can overlay them in translucent green.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.Ad$Asset;
import flipboard.model.Ad$ButtonInfo;
import flipboard.model.Ad$HotSpot;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card for an item.
 */
public class AdItemView extends FLRelativeLayout implements ItemView {

    FeedItem feedItem;
    private Section section;
    Ad$Asset asset;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL; an UP acts only when a DOWN was seen first.
     */
    boolean touchDown;

    /**
     * Static, so every instance shares one translucent green fill; alpha is set after color
     * because setColor also replaces alpha.
     */
    private static final Paint hotSpotPaint;
    private Ad$VideoInfo videoInfo;

    FLImageView imageView;

    private List<String> clickTrackingUrls;
    private Ad$ButtonInfo buttonInfo;
    private AdButtonGroup buttonGroup;

    /**
     * Keys are hot-spot rectangles in view coordinates; null when the current asset has no hot
     * spots.
     */
    private Map<RectF, Ad$HotSpot> hotSpots;

    static {
        hotSpotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hotSpotPaint.setColor(Color.GREEN);
        hotSpotPaint.setAlpha(100);
        hotSpotPaint.setStrokeWidth(2);
        hotSpotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With willNotDraw cleared, the framework calls the overridden draw instead of skipping
        // straight to dispatchDraw, so the hot-spot overlay can appear.
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    /**
     * Must precede setItem, which asserts that asset is set. The chosen asset is also written back
     * into ad.asset.
     */
    public final void loadAsset(FLAdManager$AdAsset ad, int maxWidth, int maxHeight) {
        this.clickTrackingUrls = ad.ad.click_tracking_urls;
        ad.asset = ad.ad.getBestAssetToDisplay(maxWidth, maxHeight, true);
        asset = ad.asset;
        buttonInfo = ad.ad.getButtonInfo();
        // When the asset has no hot_spots, the hotSpots map from an earlier call is cleared.
        hotSpots = null;
        if (asset.hot_spots != null) {
            // Rectangles are computed for the same maxWidth and maxHeight used to pick the asset,
            // so touch coordinates can be compared with them directly.
            float scaleFactor = asset.getScaleFactor(maxWidth, maxHeight);
            hotSpots = new HashMap<>(asset.hot_spots.size());
            for (Ad$HotSpot hotSpot : asset.hot_spots) {
                hotSpots.put(asset.getHotspotScreenRectF(hotSpot, scaleFactor, maxWidth, maxHeight), hotSpot);
            }
        }
    }

    public void setVideoInfo(Ad$VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(R.id.image_view);
        buttonGroup = (AdButtonGroup) findViewById(R.id.ad_button_group);

        Drawable foreground = ResourcesCompat.getDrawable(getResources(), R.drawable.ad_image_foreground, null);
        imageView.setForeground(foreground);

        imageView.setAllowPreloadOnUIThread(true);

        // The long-click listener consumes long presses by returning true, so a long press does
        // not open the context menu registered above.
        FlipboardManager.instance.post(new Runnable() {
            @Override
            public void run() {
                setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;

        assert feedItem != null;
        assert section != null;
        assert asset != null;

        setTag(feedItem);

        imageView.setScaling(false);
        // The image is loaded without scaling and with its focus point at the center.
        imageView.loadImage(this.asset.url, null, new PointF(0.5f, 0.5f), null);

        if (buttonInfo != null) {
            buttonGroup.bindButtons(section, buttonInfo, clickTrackingUrls);
            buttonGroup.setVideoInfo(videoInfo);
            buttonGroup.setVisibility(VISIBLE);
        } else {
            buttonGroup.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;

            case MotionEvent.ACTION_UP:
                if (touchDown) {

                    if (!FlipboardManager.instance.isInteractionBlocked()) {
                        Ad$HotSpot hotSpot = null;
                        if (hotSpots != null) {
                            // The first rectangle containing the touch wins, in HashMap iteration
                            // order, which is not defined when rectangles overlap.
                            for (Map.Entry<RectF, Ad$HotSpot> entry : hotSpots.entrySet()) {
                                if (entry.getKey().contains(event.getX(), event.getY())) {
                                    hotSpot = entry.getValue();
                                    break;
                                }
                            }
                        }
                        if (hotSpot != null) {
                            // A hot spot's own tracking URLs take priority over the ad-wide list.
                            List<String> clickTrackingUrls = hotSpot.click_tracking_urls != null ? hotSpot.click_tracking_urls : this.clickTrackingUrls;
                            // The click is tracked and the event consumed even when videoInfo has
                            // no URL and nothing plays.
                            if (hotSpot.video_supported && this.videoInfo != null) {
                                FLAdManager.trackClick(hotSpot.click_value, clickTrackingUrls);
                                if (this.videoInfo.url != null) {
                                    VideoUtil.playVideo(getContext(), this.videoInfo);
                                }
                                handled = true;
                            } else if (hotSpot.click_url != null) {
                                FLAdManager.openClickUrl(getContext(), this.section, hotSpot.click_url);
                                FLAdManager.trackClick(hotSpot.click_value, clickTrackingUrls);
                                handled = true;
                            }
                        }
                    }
                    touchDown = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (touchDown) {
                    touchDown = false;
                }
                break;
        }


        // Unhandled events, and every DOWN, go to the superclass so normal click handling still
        // runs.
        return handled || super.onTouchEvent(event);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The overlay appears only when FLAdManager.shouldDrawHotSpots() is true.
        if (hotSpots != null && FLAdManager.shouldDrawHotSpots()) {
            RectF rect;
            for (Map.Entry<RectF, Ad$HotSpot> entry : hotSpots.entrySet()) {
                rect = entry.getKey();
                canvas.drawRect(rect, hotSpotPaint);
            }
        }
    }
}
