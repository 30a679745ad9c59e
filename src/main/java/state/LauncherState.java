package state;

import android.app.Activity;

import ads.AdsManager;
import ads.TextLineAd;
import app.launcher.AppRepository;

/**
 * Stops the house-ad rotation while the launcher is in the background and starts it again on return.
 */
public final class LauncherState {

    public static final LauncherState instance = new LauncherState();

    public void pause() {
        TextLineAd.INSTANCE.stop();
    }

    public void resume(Activity activity, boolean tvMode) {
        if (!AppRepository.instance.hasPaidVersion && AdsManager.instance.enabled) {
            AdsManager.instance.show(activity, tvMode);
        }
    }
}
