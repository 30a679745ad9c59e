/*
 * Background task that loads the installed apps for the current mode, redraws the grid, and
 * reveals the ad area and asks the ads manager for an ad, but only when no paid version is present
 * and ads are enabled.
 */
package app.launcher.ui;

import android.view.View;
import android.widget.TextView;

import ads.AdsManager;
import app.launcher.AppRepository;
import common.ResourceHelper;

public class AdsLoadRunnable implements Runnable {

    public final LauncherScreen screen;

    public AdsLoadRunnable(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        AppRepository.instance.loadApps(screen.tvMode);
        screen.showAppsList();
        if (!AppRepository.instance.hasPaidVersion) {
            if (AdsManager.instance.enabled) {
                TextView adsText = screen.activity.findViewById(ResourceHelper.getId("myAdsTextLineText", screen.activity));
                // The visibility change and the ad request are posted to the UI thread because
                // attachActivity starts this runnable on a plain background thread.
                screen.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adsText.setFocusable(true);
                        screen.adsRootContainer.setVisibility(View.VISIBLE);
                        AdsManager.instance.show(screen.activity, screen.tvMode);
                    }
                });
            }
        }
    }

}
