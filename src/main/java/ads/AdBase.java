/*
 * Shared state and helpers for rotating in-app ads. It stores a first-start timestamp in shared
 * preferences and derives from it whether ads may show yet. It also stops the worker thread under
 * a lock. Subclasses read and write the public flags and counters from both the UI thread and a
 * worker thread, and guard changes with lock.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.support.Logger;

import java.util.Date;

public abstract class AdBase {

    public String currentUrl;
    public Context context;

    public Thread thread;
    public final String logTag = getClass().getName();
    public int index = 0;
    public int cycles = 0;
    public boolean stopped = true;
    /**
     * Used only as a monitor object for synchronized blocks.
     */
    public final StringBuilder lock = new StringBuilder(0);
    public boolean dismissed = false;
    public boolean shouldShow = true;

    /**
     * context must be set first; any failure, including a null context or an unparsable stored
     * value, is logged and leaves shouldShow unchanged.
     */
    public void checkDaysWithoutAds() {
        try {
            long now = new Date().getTime();
            SharedPreferences sharedPreferences = context.getSharedPreferences("net.telrovex.myads.textline", Context.MODE_PRIVATE);
            String startDateSTR = sharedPreferences.getString("startDateTime", "");
            // On the first call the current time is stored, so shouldShow stays false until ten
            // days later.
            if (TextUtils.isEmpty(startDateSTR)) {
                startDateSTR = "" + now;
                SharedPreferences.Editor editor = context.getSharedPreferences("net.telrovex.myads.textline", Context.MODE_PRIVATE).edit();
                editor.putString("startDateTime", startDateSTR);
                editor.apply();

            }
            long startDate = Long.parseLong(startDateSTR);
            // ads are shown only once ten days have passed since the first start
            shouldShow = ((startDate + 864000000L) < now);
        } catch (Throwable e) {
            Logger.logError(logTag, "checkDaysWithoutAds", e);
        }
    }

    /**
     * The interrupt wakes a rotation thread that is sleeping, so it re-checks stopped at once.
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            if (thread != null) thread.interrupt();
        }
    }
}
