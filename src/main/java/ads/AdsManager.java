/*
 * Singleton entry point for the text-line ad. It hands the activity to the shared ad, runs its
 * ad-free-days check, then shows the line.
 */
package ads;

import android.app.Activity;

/**
 * Shows the house-ad text line.
 */
public final class AdsManager {

    public static final AdsManager instance = new AdsManager();
    public boolean enabled = true;

    public void show(Activity activity, boolean tvMode) {
        TextLineAd ad = TextLineAd.INSTANCE;
        // The context is set first because the check and the display on the next lines run on the
        // same shared instance.
        ad.context = activity;
        ad.checkDaysWithoutAds();
        ad.showTextLine(activity, tvMode);
    }
}
