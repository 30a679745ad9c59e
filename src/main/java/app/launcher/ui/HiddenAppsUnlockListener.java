/*
 * Unlock button handler of the PIN dialog raised when the hide-apps switch is turned off: a
 * matching trimmed PIN saves the new setting and redraws the grid.
 */
package app.launcher.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import common.MessageHelper;
import common.ResourceHelper;
import pin.PinStore;

public class HiddenAppsUnlockListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;
    public final EditText pinInput;
    public final boolean hideApps;

    public HiddenAppsUnlockListener(LauncherScreen screen, EditText pinInput, boolean hideApps) {
        this.screen = screen;
        this.pinInput = pinInput;
        this.hideApps = hideApps;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (pinInput.getText().toString().trim().equals(PinStore.instance.getPin())) {
            screen.doHideApps(hideApps);
            screen.showAppsList();
            screen.showAppsList();
        } else {
            // A wrong PIN sets the switch back to the opposite of the requested state, so hideApps
            // false checks it again; this fires HideAppsCheckedListener with true, which saves
            // hiding on without asking for a PIN.
            screen.hideAppsSwitch.setChecked(!hideApps);
            MessageHelper.show(ResourceHelper.getString("wrong_pin", screen.activity), screen.activity);
        }
    }

}
