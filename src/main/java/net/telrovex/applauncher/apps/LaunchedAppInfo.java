/*
 * Settings record for one launched app: its package name, last-use date, run count and an
 * AppEntry. The getters and setters store and return values as given, with no checks or copies.
 */
package net.telrovex.applauncher.apps;

import java.util.Date;

import app.storage.AppEntry;
import net.fenletix.utils.DefaultSetting;

/**
 * One launched app, as kept in launched_apps_container.
 */
public class LaunchedAppInfo extends DefaultSetting {

    private static final long serialVersionUID = 1L;
    private String packageName;
    /**
     * Null until set, and the same Date object is handed back, so changing it changes this record.
     */
    private Date lastUsed;
    /**
     * Starts at 0; setRuns accepts any int, negatives included.
     */
    private int runs;
    private AppEntry myFileName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    public int getRuns() {
        return runs;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public AppEntry getMyFileName() {
        return myFileName;
    }

    public void setMyFileName(AppEntry myFileName) {
        this.myFileName = myFileName;
    }
}
