/*
 * Handles the yes button of the app info dialog by opening system app info for the package,
 * without storing any preference.
 */
package app.launcher;

import android.content.DialogInterface;

import utils.AppLauncher;

public class OpenAppInfoClickListener implements DialogInterface.OnClickListener {
    public final AppGridAdapter adapter;
    public final String packageName;

    public OpenAppInfoClickListener(AppGridAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLauncher.openAppInfo(packageName, adapter.activity);
    }

}
