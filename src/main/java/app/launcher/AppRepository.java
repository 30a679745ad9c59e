/*
 * Holds the launcher's process-wide app state in one Observable singleton: persisted launch
 * records and hidden flags, the current installed app list and an icon cache. init must run once
 * with a Context; the other public methods call waitForInit, which polls until that has happened.
 * Three locks guard different data: the repository monitor guards saves, the lock object guards
 * the icon cache and launch records, and the primary ThreadLock guards installedApps. Observers
 * receive a reason string through notifyChanged after hidden or recent apps change.
 */
package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import app.support.Logger;
import app.support.ThreadLock;
import app.storage.AppEntry;
import app.storage.PreferenceStore;
import net.telrovex.applauncher.apps.LaunchedAppInfo;
import settings.AppSettings;

public final class AppRepository extends Observable {
    public final String tag = AppRepository.class.getName();
    public static final AppRepository instance = new AppRepository();
    public Context context;
    public boolean initialized = false;
    /**
     * Static, so LaunchRecordTask and AppGridAdapter reach it directly; it is null until init
     * loads or creates it.
     */
    public static HashMap<String, LaunchedAppInfo> launchedApps;
    public static HashMap<String, Boolean> hiddenApps;
    public List<File> installedApps;
    public HashMap<String, Drawable> iconCache;
    public final StringBuilder lock = new StringBuilder(0);
    public boolean hasPaidVersion = false;

    /**
     * Only the first call has any effect; later calls, even with another Context, return at once.
     * A map missing from storage is created empty and saved immediately.
     */
    public void init(Context context) {
        synchronized (this) {
            if (!initialized) {
                this.context = context;
                launchedApps = (HashMap) PreferenceStore.load("launched_apps_container", null, this.context);
                if (launchedApps == null) {
                    launchedApps = new HashMap<>();
                    saveLaunchedApps();
                }
                hiddenApps = (HashMap) PreferenceStore.load("hidden_apps_container", null, this.context);
                if (hiddenApps == null) {
                    hiddenApps = new HashMap<>();
                    saveHiddenApps();
                }
                installedApps = new ArrayList<>();
                iconCache = new HashMap<>();
                initialized = true;
            }
        }
    }

    public final synchronized void saveLaunchedApps() {
        if (launchedApps != null) {
            PreferenceStore.save(launchedApps, "launched_apps_container", null, this.context);
        }
    }

    public final synchronized void saveHiddenApps() {
        if (launchedApps != null) {
            PreferenceStore.save(hiddenApps, "hidden_apps_container", null, this.context);
        }
    }

    /**
     * On a miss the icon is computed but not stored, since only loadApps fills the cache. A hit
     * returns a fresh mutated drawable built from the cached one's constant state, so callers can
     * change bounds or tint without touching the cached copy.
     */
    public Drawable getAppIcon(String packageName, File apk) {
        waitForInit();
        synchronized (lock) {
            if (!iconCache.containsKey(packageName)) {
                Context context = this.context;
                // installed app icon, unless it is the default one
                Drawable icon = null;
                try {
                    if (AppHelper.defaultIcon == null) {
                        AppHelper.defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                    }
                    icon = context.getPackageManager().getApplicationIcon(packageName);
                    // A platform default icon is treated as missing so the apk's own icon, logo or
                    // banner can be tried; a package that is not installed throws, is logged and
                    // also falls through.
                    if (icon != null && AppHelper.isSameIcon(AppHelper.defaultIcon, icon)) {
                        icon = null;
                    }
                } catch (Throwable t) {
                    Logger.error(tag, "getAppIcon", t);
                }
                // fall back to the drawable from the apk
                if (icon == null) {
                    icon = AppHelper.getApkIcon(apk.getAbsolutePath(), this.context);
                }
                return icon;
            } else {
                // clone drawable from cache
                Drawable drawable = iconCache.get(packageName);
                if (drawable != null) {
                    drawable = drawable.getConstantState().newDrawable().mutate();
                }
                return drawable;
            }
        }
    }

    public void loadApps(boolean leanback) {
        waitForInit();
        try {
            List<File> retrieved = AppHelper.getInstalledApps(leanback, this.context);
            for (int i = 0; i < retrieved.size(); i++) {
                AppEntry app = (AppEntry) retrieved.get(i);
                String packageName = app.packageName;
                // The flag is only ever set, never cleared, and the scan stops at the first of the
                // two package names it finds.
                if (packageName != null && (packageName.equals("net.telrovex.pro") || packageName.equals("net.telrovex.tv"))) {
                    hasPaidVersion = true;
                    break;
                }
            }
            // The list is replaced in place under the primary lock so getVisibleApps never sees it
            // half filled.
            synchronized (ThreadLock.INSTANCE.getPrimary()) {
                installedApps.clear();
                installedApps.addAll(retrieved);
            }
            // Icons are cached one package at a time, holding lock per package only, and existing
            // entries are kept as they are.
            for (int i = 0; i < retrieved.size(); i++) {
                String packageName = ((AppEntry) retrieved.get(i)).packageName;
                synchronized (lock) {
                    if (!iconCache.containsKey(packageName)) {
                        Drawable icon = getAppIcon(packageName, retrieved.get(i));
                        iconCache.put(packageName, icon);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error(tag, "retrieve", t);
        }
    }

    public List<File> getVisibleApps() {
        waitForInit();
        synchronized (ThreadLock.INSTANCE.getPrimary()) {
            // filter hidden apps
            List<File> visibleApps = new ArrayList<>();
            boolean doNotShowHiddenApps = AppSettings.instance.store.isDoNotShowHiddenApps();
            for (int i = 0; i < installedApps.size(); i++) {
                AppEntry app = (AppEntry) installedApps.get(i);
                // Hidden apps are dropped only while the setting is on; otherwise every installed
                // app is returned, hidden or not.
                if (!doNotShowHiddenApps || !hiddenApps.containsKey(app.packageName)) {
                    visibleApps.add(app);
                }
            }
            return visibleApps;
        }
    }

    /**
     * Sleeps 10 ms between checks and ignores interrupts, so it blocks until init has run on some
     * thread.
     */
    public final void waitForInit() {
        while (!initialized) {
            try {
                Thread.sleep(10);
            } catch (Throwable t) {
                // nothing to do
            }
        }
    }

    public void notifyChanged(String reason) {
        // setChanged must come first because Observable notifies only when its changed flag is
        // set.
        setChanged();
        notifyObservers(reason);
    }

}
