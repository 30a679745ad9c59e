/*
 * Delete button handler of the delete-PIN dialog: it clears the stored PIN only when the trimmed
 * input equals it, then refreshes the PIN buttons and the app grid; otherwise it shows a wrong-PIN
 * message.
 */
package app.launcher.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import common.MessageHelper;
import common.ResourceHelper;
import pin.PinStore;

public class DeletePinListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;
    public final EditText pinInput;

    public DeletePinListener(LauncherScreen screen, EditText pinInput) {
        this.screen = screen;
        this.pinInput = pinInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pin = pinInput.getText().toString().trim();
        PinStore pinStore = PinStore.instance;
        if (pin.equals(pinStore.getPin())) {
            synchronized (pinStore) {
                // Clearing stores an empty string, which updatePinButtons and
                // HideAppsCheckedListener treat as no PIN set.
                pinStore.setPin("");
            }
            screen.updatePinButtons();
            screen.showAppsList();
        } else {
            MessageHelper.show(ResourceHelper.getString("wrong_pin", screen.activity), screen.activity);
        }
    }

}
