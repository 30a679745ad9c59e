/*
 * Click handler for the Set PIN button: it opens the shared PIN dialog with the set-PIN title and
 * a save label, and SavePinListener stores the entry without asking for an old PIN.
 */
package app.launcher.ui;

import android.view.View;

import common.ResourceHelper;

public class SetPinClickListener implements View.OnClickListener {

    public final LauncherScreen screen;

    public SetPinClickListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        LauncherScreen.showPinDialog(screen, ResourceHelper.getString("set_pin", screen.activity), ResourceHelper.getString("save", screen.activity));
    }

}
