// Stand-in for the ad service's banner sizes (Google Mobile Ads).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the real size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
