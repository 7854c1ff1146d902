/*
 * Wraps an item view for a native ad. The caller supplies the inner view with setChildView, then
 * setItem binds that view to the item the ad refers to, sets up click handling for whichever ad
 * object the item carries, and shows or hides a call-to-action button. With a Google ad, clicks
 * are tracked through FLAdManager before being passed to the ad, and visibility changes record
 * impressions.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.facebook.ads.a.ac;
import com.google.ads.formats.NativeContentAd;

import flipboard.gui.FLButton;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;

import java.util.ArrayList;

public class NativeAdItemView extends LinearLayout implements View.OnClickListener, FLViewIntf, ItemView {

    ViewGroup container;
    View childView;
    FLButton callToActionButton;
    FeedItem feedItem;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Must be called before setItem; the view must implement ItemView, or the cast in setItem
     * fails. Each call adds another child to the container.
     */
    public void setChildView(View view) {
        this.childView = view;
        container.addView(view);
    }

    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;

        ((ItemView)childView).setItem(section, feedItem.refersTo);

        if (feedItem.facebookNativeAd != null) {
            final ac nativeAd = feedItem.facebookNativeAd;
            ArrayList<View> clickableViews = new ArrayList<>();
            nativeAd.registerViewForInteraction(clickableViews, this);
            nativeAd.registerViewForInteraction(this, clickableViews);
        } else if (feedItem.googleNativeAd != null) {
            // Both the wrapper and the child send their clicks to onClick, which is the only path
            // to it set up in this class.
            setOnClickListener(this);
            childView.setOnClickListener(this);
        }

        String callToActionTitle = feedItem.refersTo.getCallToActionText();
        // A null or empty call-to-action text hides the button.
        if (!JavaUtil.isEmpty(callToActionTitle)) {
            callToActionButton.setText(callToActionTitle);
            callToActionButton.setVisibility(VISIBLE);
        } else {
            callToActionButton.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void onClick(View view) {
        String trackingEvent;
        // The event string passed to the ad depends only on whether the Google ad is a
        // NativeContentAd. The method reads googleNativeAd and flintAd without null checks.
        if (feedItem.googleNativeAd instanceof NativeContentAd) {
            trackingEvent = "1002";
        } else {
            trackingEvent = "2004";
        }
        // The click is tracked through FLAdManager before it is passed on to the ad.
        FLAdManager.trackClick(feedItem.flintAd.click_value, feedItem.flintAd.click_tracking_urls);
        feedItem.googleNativeAd.performClick(trackingEvent);
    }

    @Override
    public final void onVisibilityChange(boolean visible, int visibility)
    {
        // Only a fully visible view with a Google ad triggers the ad's recordImpression() call, which
        // may fire on each visibility change.
        if (visible && (visibility == View.VISIBLE) && feedItem.googleNativeAd != null) {
            feedItem.googleNativeAd.recordImpression();
        }
    }
}
