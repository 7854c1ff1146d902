/*
 * Calls from native code into the flipmag page's JavaScript, implemented by FlipmagBridge over the
 * web view. The detail view's first onLayout pushes configuration through the setters before it
 * loads the page URL. AudioEventObserver and the client's audio handler drive the audio callbacks.
 * getHtml, getScrollHeight and getScrollWidth deliver their values later through a Callback.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

import flipboard.util.MeteringHelper$MeteringFooter;

public interface FlipmagDetailViewTablet$Flipmag {
    public abstract void articleViewBecameVisible();

    /**
     * Sent when the player reaches the PREPARED state.
     */
    public abstract void audioBufferingDidStart(String audioUrl);

    /**
     * The no-argument form is sent after audio has been handed to an external app, since no in-app
     * playback will follow.
     */
    public abstract void audioPlaybackDidFinish();

    public abstract void audioPlaybackDidFinish(String audioUrl);

    public abstract void audioPlaybackDidPause(String audioUrl);

    public abstract void audioPlaybackDidStart(String audioUrl);

    /**
     * The index counts only web pages; native pages from pageViews are already subtracted.
     */
    public abstract void didFlipToPageAtIndex(int pageIndex);

    public abstract void getHtml(Callback<String> callback);

    /**
     * The value arrives in page units; ScrollHeightCallback multiplies it by density to get
     * pixels.
     */
    public abstract void getScrollHeight(Callback<Integer> callback);

    public abstract void getScrollWidth(Callback<Integer> callback);

    public abstract void setAllowMultipleImageParams(boolean allowMultipleImageParams);

    public abstract void setAudioEnabled(boolean audioEnabled);

    /**
     * onLayout sends 1 for active audio that is neither playing nor paused, 2 for paused and 3 for
     * playing.
     */
    public abstract void setAudioState(int audioState);

    /**
     * Whole seconds of the current position.
     */
    public abstract void setAudioTime(int audioTime);

    public abstract void setAudioUrl(String audioUrl);

    public abstract void setBridgeEnabled(boolean enabled);

    public abstract void setEndOfArticleHtml(String endOfArticleHtml);

    public abstract void setFlipboardFtEid(String ftEid);

    public abstract void setHasCloseAction(boolean hasCloseAction);

    public abstract void setHasNativeFlip(boolean hasNativeFlip);

    public abstract void setIsMagazine(boolean isMagazine);

    public abstract void setIsNativeAdManagerEnabled(boolean isNativeAdManagerEnabled);

    public abstract void setMagazineData(MeteringHelper$MeteringFooter meteringFooter);

    public abstract void setNeedsPageReady(boolean needsPageReady);

    /**
     * onLayout sends 0 for portrait and 90 for landscape.
     */
    public abstract void setOrientation(int orientation);

    /**
     * Both sizes are in dp.
     */
    public abstract void setPageSizes(FlipmagDetailViewTablet$PageSizes pageSizes);

    public abstract void setServiceSubscriptionStatus(String serviceSubscriptionStatus);

    public abstract void setShouldSignalTapToClose(boolean shouldSignalTapToClose);

    public abstract void setShouldUseClickEventsInsteadOfTaps(boolean shouldUseClickEventsInsteadOfTaps);

    public abstract void setShowClickRect(boolean showClickRect);

    public abstract void setShowImageEnabled(boolean enabled);

    /**
     * Height in dp.
     */
    public abstract void setSocialBarHeight(float socialBarHeight);

    public abstract void setUsageEnabled(boolean enabled);

    public abstract void setViewIsVisible(boolean viewIsVisible);
}
