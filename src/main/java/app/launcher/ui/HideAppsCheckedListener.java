/*
 * Handles the TV hide-apps switch. Turning hiding on, or turning it off while no PIN is set, saves
 * the setting and redraws the grid at once. Turning it off while a PIN is set first asks for that
 * PIN, and either dialog button decides whether the change is kept or undone.
 */
package app.launcher.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;

import common.ResourceHelper;
import pin.PinStore;

public class HideAppsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final LauncherScreen screen;

    public HideAppsCheckedListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // showing hidden apps again requires the PIN, if one is set
        if (!isChecked && !TextUtils.isEmpty(PinStore.instance.getPin())) {
            EditText pinInput = new EditText(screen.activity);
            AlertDialog.Builder builder = screen.createPinDialogBuilder(pinInput, ResourceHelper.getString("enter_pin", screen.activity), null);
            // isChecked is always false on this branch, so the unlock handler saves false on
            // success, and both handlers set the switch back to checked on failure or cancel.
            builder.setPositiveButton(ResourceHelper.getString("unlock", screen.activity), new HiddenAppsUnlockListener(screen, pinInput, isChecked));
            builder.setNegativeButton(ResourceHelper.getString("cancel", screen.activity), new RevertCheckedListener(screen, isChecked));
            builder.show();
            pinInput.requestFocus();
        } else {
            screen.doHideApps(isChecked);
            screen.showAppsList();
        }
    }

}
