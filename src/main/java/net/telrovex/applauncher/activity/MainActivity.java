/*
 * Launcher entry activity. On a TV device it starts MainActivityTV and finishes itself; otherwise
 * it initialises the app context and builds a LauncherScreen on the UI thread after a short delay.
 * The initialized flag keeps onPause and onResume from touching LauncherState before that screen
 * exists. resumeCount skips the first resume, which directly follows creation, so
 * LauncherState.resume runs only on later returns to the activity.
 */
package net.telrovex.applauncher.activity;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import core.AppContextHolder;

import app.launcher.ui.LauncherScreen;

import app.support.Logger;
import app.support.ThemeHelper;

import state.LauncherState;

final public class MainActivity extends FragmentActivity {

    public LauncherScreen appStarter;
    public final String className = MainActivity.class.getName();
    public final static int ZERO_DEFAULT = 0;
    /**
     * Set in a finally block, so it becomes true even if building the screen threw.
     */
    public boolean initialized = false;
    public int resumeCount = 0;

    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            boolean isTV = false;
            // The UI-mode check is used only on API 23 and later; when it does not report a TV,
            // the television and leanback system features are checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UiModeManager uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);
                isTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
            }
            if (!isTV) {
                isTV = ((getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) || (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)));
            }

            if (isTV) {
                try {
                    Intent tvIntent = new Intent(this, MainActivityTV.class);
                    tvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tvIntent);
                } catch (Throwable e) {
                    // Ignore
                }
                // Finishing is posted to the UI thread; the return skips all setup, so no
                // LauncherScreen is built here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                return;
            }

            AppContextHolder.instance.init(getApplicationContext());

            // The screen is built on the UI thread roughly 100 ms after onCreate returns; an
            // interrupted sleep is ignored.
            new Thread(new Runnable() {

                public void run() {

                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {

                    }

                    runOnUiThread(new Runnable() {

                        public void run() {

                            try {

                                appStarter = new LauncherScreen();
                                appStarter.attachActivity(MainActivity.this);
                                ThemeHelper.applyStatusBarColor(MainActivity.this);

                            } catch (Throwable e) {

                                Logger.error(className, "onCreate", e);
                                // The error is rethrown on the UI thread after logging, and the
                                // finally block still marks the activity initialized.
                                throw e;

                            } finally {

                                initialized = true;

                            }

                        }

                    });

                }

            }).start();

        } catch (Throwable e) {

            Logger.error(className, "onCreate", e);
            throw e;

        }

    }

    public void onPause() {

        super.onPause();

        if (initialized == false) {

            return;

        }

        LauncherState.instance.pause();

    }

    public void onResume() {

        super.onResume();

        // Counted before the initialized check, so resumes that happen before setup finishes still
        // count.
        resumeCount++;

        if (initialized == false) {

            return;

        }

        final LauncherScreen screen = appStarter;

        if (screen != null) {

            screen.loadQuickLaunchApps();

            // The first resume follows onCreate; this passes false where MainActivityTV passes
            // true.
            if (resumeCount > 1) {

                LauncherState.instance.resume(this, false);

            }

        }

    }

}
