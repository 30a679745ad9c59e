/*
 * Hides the text-line ad container, looked up by resource name. It is posted through runOnUiThread
 * because view changes must happen on the UI thread.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import common.ResourceHelper;

public class HideTextLineRunnable implements Runnable {
    public final Activity activity;

    public HideTextLineRunnable(TextLineAd textLineAd, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ViewGroup container = activity.findViewById(ResourceHelper.getIdentifier("myAdsTextLineContainer", activity));
        container.setVisibility(View.GONE);
    }
}
