/*
 * Builds the sorted list of launchable installed apps and pulls icons out of apk files, with
 * helpers that test whether an icon is just the platform default. AppRepository.loadApps takes its
 * list from getInstalledApps, and getApkIcon is its fallback when the installed icon is missing or
 * default. isSameIcon compares drawables first by shared constant state and then pixel by pixel
 * through toBitmap. The static defaultIcon is shared with AppRepository and filled lazily by
 * whichever of them runs first.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.Logger;
import app.storage.AppEntry;
import app.storage.AppEntryComparator;

public final class AppHelper {
    public static Drawable defaultIcon;

    public static List<File> getInstalledApps(boolean leanback, Context context) {
        List<File> apps = new ArrayList<File>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packs = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packs) {
            File app = new File(applicationInfo.sourceDir);
            Intent appIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
            Intent leanbackAppIntent = null;
            if (leanback) {
                leanbackAppIntent = packageManager.getLeanbackLaunchIntentForPackage(applicationInfo.packageName);
            }
            // Keeps only apps whose apk is readable and that have a launcher intent, or a leanback
            // intent when leanback is set, and skips one fixed package name.
            if (app.canRead() && (appIntent != null || leanbackAppIntent != null)
                && !"net.telrovex.applauncher".equals(applicationInfo.packageName)) {
                // The package name is the starting label, so it stays the label if any lookup
                // below throws; otherwise the chain tries the application label, then loadLabel,
                // then the description, then the package name.
                String label = applicationInfo.packageName;
                // get label
                try {
                    ApplicationInfo applicationInfo2 = packageManager.getApplicationInfo(applicationInfo.packageName, 0);
                    label = packageManager.getApplicationLabel(applicationInfo2).toString();
                    if(TextUtils.isEmpty(label)){
                        label = applicationInfo2.loadLabel(packageManager).toString();
                        if(TextUtils.isEmpty(label)){
                            CharSequence description = applicationInfo2.loadDescription(packageManager);
                            label = description == null ? null : description.toString();
                            if (TextUtils.isEmpty(label)) {
                                label = applicationInfo.packageName;
                            }
                        }
                    }
                } catch (Throwable t) {
                }
                AppEntry appEntry = new AppEntry(app.getAbsolutePath());
                appEntry.label = label;
                appEntry.packageName = applicationInfo.packageName;
                apps.add(appEntry);
            }
        }
        // The list holds AppEntry objects typed as File; the comparator is built with argument 0
        // and sorts in ascending order.
        AppEntryComparator comparator =  new AppEntryComparator(0);
        comparator.ascending = true;
        Collections.sort(apps, comparator);
        return apps;
    }

    public static Drawable getApkIcon(String apk, Context context) {
        Drawable icon = null;
        try {
            if (defaultIcon == null) {
                defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageArchiveInfo(apk, 0);
                if (pi != null) {
                    // Both source paths are set to the apk so that loadIcon, loadLogo and
                    // loadBanner read resources from that file.
                    pi.applicationInfo.sourceDir = apk;
                    pi.applicationInfo.publicSourceDir = apk;
                    icon = pi.applicationInfo.loadIcon(pm);
                    // Tries icon, then logo, then banner while the result is null or equals the
                    // default icon; a null banner becomes defaultIcon, but a banner equal to the
                    // default is kept. If the archive cannot be parsed, the method returns null.
                    if (icon == null || isSameIcon(defaultIcon, icon)) {
                        icon = pi.applicationInfo.loadLogo(pm);
                        if (icon == null || isSameIcon(defaultIcon, icon)) {
                            icon = pi.applicationInfo.loadBanner(pm);
                            if (icon == null) {
                                icon = defaultIcon;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error(AppHelper.class.getName(), "getApkIcon", t);
        }
        return icon;
    }

    public static boolean isSameIcon(Drawable d1, Drawable d2) {
        Drawable.ConstantState constantState1 = d1.getConstantState();
        Drawable.ConstantState constantState2 = d2.getConstantState();
        // Equal constant states mean the drawables share one source, which is cheap to test;
        // otherwise both are rasterised and compared by size, config and pixels.
        boolean res = constantState1 != null && constantState2 != null && constantState1.equals(constantState2);
        if (!res) {
            Bitmap b1 = toBitmap(d1);
            Bitmap b2 = toBitmap(d2);
            res = b1.sameAs(b2);
        }
        return res;
    }

    public static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            return bitmapDrawable.getBitmap();
        }
        // Non-bitmap drawables are drawn at their intrinsic size, with unknown or zero sizes
        // clamped to 1 px; for example a drawable reporting -1 by -1 yields a 1 by 1 bitmap.
        // setBounds changes the bounds of the passed drawable.
        int width = d.getIntrinsicWidth();
        if (width <= 0) {
            width = 1;
        }
        int height = d.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

}
