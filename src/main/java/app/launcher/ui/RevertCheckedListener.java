/*
 * Cancel handler of the dialog that unlocks hidden apps: it sets the switch back to the opposite
 * of the requested state, which re-fires HideAppsCheckedListener and saves hiding on again.
 */
package app.launcher.ui;

import android.content.DialogInterface;

public class RevertCheckedListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;
    public final boolean hideApps;

    public RevertCheckedListener(LauncherScreen screen, boolean hideApps) {
        this.screen = screen;
        this.hideApps = hideApps;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.hideAppsSwitch.setChecked(!hideApps);
    }

}
