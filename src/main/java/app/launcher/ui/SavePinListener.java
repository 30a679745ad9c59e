/*
 * Save button of the set and change PIN dialogs: it stores the field's text, untrimmed, as the new
 * PIN in place of any old one, then refreshes the drawer's PIN buttons. Saving an empty entry
 * stores an empty PIN, which counts as no PIN.
 */
package app.launcher.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import pin.PinStore;

public class SavePinListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;
    public final EditText pinInput;

    public SavePinListener(LauncherScreen screen, EditText pinInput) {
        this.screen = screen;
        this.pinInput = pinInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PinStore.instance.setPin(pinInput.getText().toString());
        screen.updatePinButtons();
    }

}
