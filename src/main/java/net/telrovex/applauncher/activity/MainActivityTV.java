/*
 * TV launcher activity with the same setup as MainActivity but without the device check. It
 * initialises the app context, then about 100 ms later builds a LauncherScreen on the UI thread.
 * It gates pause and resume on the initialized flag and passes true to LauncherState.resume.
 */
package net.telrovex.applauncher.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import core.AppContextHolder;

import app.launcher.ui.LauncherScreen;

import app.support.Logger;
import app.support.ThemeHelper;

import state.LauncherState;

final public class MainActivityTV extends FragmentActivity {

    public LauncherScreen appStarter;
    public final String className = MainActivityTV.class.getName();
    public final static int ZERO_DEFAULT = 0;
    /**
     * Becomes true in a finally block once screen creation has been attempted, even if it failed;
     * onPause and onResume do nothing until then.
     */
    public boolean initialized = false;
    public int resumeCount = 0;

    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            AppContextHolder.instance.init(getApplicationContext());

            // The worker thread only waits; the screen itself is built and attached on the UI
            // thread, and an interrupted sleep is ignored.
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
                                appStarter.attachActivity(MainActivityTV.this);
                                ThemeHelper.applyStatusBarColor(MainActivityTV.this);

                            } catch (Throwable e) {

                                Logger.error(className, "onCreate", e);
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

        resumeCount++;

        if (initialized == false) {

            return;

        }

        final LauncherScreen screen = appStarter;

        if (screen != null) {

            screen.loadQuickLaunchApps();

            // Skips the first resume, which follows creation, so only later returns resume the
            // launcher state.
            if (resumeCount > 1) {

                LauncherState.instance.resume(this, true);

            }

        }

    }

}
