/*
 * Shows AdMob ads. loadAdTo adds a smart banner to a layout and loads it. loadPopup builds the
 * single static interstitial and loads it, and its listener shows the interstitial as soon as it
 * has loaded. displayInterstitial relies on loadPopup having set that field first.
 */
package com.torvato.ghostcamera.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdmobProvider {
    /**
     * Shared by all callers; each loadPopup call replaces it with a new interstitial.
     */
    static private PublisherInterstitialAd interstitial;
    public static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	public static final String AD_POPUP_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final boolean ADS_ENABLED = true;

    private static class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // The popup is shown the moment it finishes loading, not at a point the caller
            // chooses.
            displayInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        /**
         * Turns a load error code into a short readable label, with "Unknown error" for any code
         * not listed.
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch (errorCode) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
                default:
                    errorReason = "Unknown error";
                    break;
            }
            return errorReason;
        }
    }


    /**
     * The container id must name a LinearLayout in the activity's current layout, since the view
     * is cast to one before the banner is added.
     */
    public static void loadAdTo(int admobContainer, Activity activity){

        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout layout = (LinearLayout) activity.findViewById(admobContainer);

        layout.addView(adView);

        AdRequest adRequest =
            new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                .build();

        adView.loadAd(adRequest);
    }

    public static void loadPopup(Activity activity){

        interstitial = new PublisherInterstitialAd(activity);
        interstitial.setAdUnitId(AD_POPUP_UNIT_ID);

        PublisherAdRequest adRequest =
            new PublisherAdRequest.Builder()
                .build();

        interstitial.setAdListener(new InterstitialAdListener());
        interstitial.loadAd(adRequest);

    }

    /**
     * Showing is skipped until the ad has loaded, so an early call does nothing.
     */
    public static void displayInterstitial() {

        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
