/*
 * Listener for a native ad from the Facebook Audience Network library. On load, and also on error,
 * it puts an ad item built from the captured NativeAd at the front of the fragment's ungrouped
 * items. It then shows a toast saying which of the two happened. A click is printed to standard
 * output and toasted.
 */
package flipboard.gui.section;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

class SectionFragment$42
  implements AdListener
{
  final SectionFragment fragment;
  final NativeAd ad;
  FlipboardActivity activity;

  SectionFragment$42(SectionFragment fragment, NativeAd ad)
  {
    this.fragment = fragment;
    this.ad = ad;
    // The activity is looked up once, at construction, and all three callbacks use this stored
    // reference.
    this.activity = SectionFragment.getFlipboardActivity(this.fragment);
  }
  
  @Override
  public final void onAdClicked(Ad clickedAd)
  {
    System.out.println("Ad clicked: " + clickedAd);
    this.activity.getToast().show(R.drawable.toast_icon_success, "Native ad clicked");
  }
  
  @Override
  public final void onAdLoaded()
  {
    this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.ad, null));
    this.activity.getToast().show(R.drawable.toast_icon_success, "Successfully inserted ad");
  }
  
  @Override
  public final void onError(Ad failedAd, AdError error)
  {
    System.out.println("Error: " + failedAd + " - " + error.errorMessage + " (" + error.errorCode + ")");
    // The error path still builds the item from the same NativeAd, so an item is inserted on both
    // paths; only the toast icon and text differ.
    this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.ad, null));
    this.activity.getToast().show(R.drawable.toast_icon_error, "No ad from Facebook, inserting fake ad");
  }
}
