/*
 * Handles the do-not-ask-again button of the app info dialog: stores that choice in the settings,
 * saves them, and then opens system app info for the package.
 */
package app.launcher;

import android.content.DialogInterface;

import settings.AppSettings;
import utils.AppLauncher;

public class DoNotPromptClickListener implements DialogInterface.OnClickListener {
    public final AppGridAdapter adapter;
    public final String packageName;

    public DoNotPromptClickListener(AppGridAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSettings.instance.store.setOpenAppInfoDoNotPrompt(true);
        AppSettings.instance.save();
        AppLauncher.openAppInfo(packageName, adapter.activity);
    }

}
