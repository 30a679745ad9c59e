/*
 * OK button of the current-PIN check before a change: if the trimmed entry equals the stored PIN,
 * it opens the shared PIN dialog titled for changing, whose save replaces the PIN. Otherwise it
 * shows a wrong-PIN message and nothing changes.
 */
package app.launcher.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import common.MessageHelper;
import common.ResourceHelper;
import pin.PinStore;

public class VerifyPinForChangeListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;
    public final EditText pinInput;

    public VerifyPinForChangeListener(LauncherScreen screen, EditText pinInput) {
        this.screen = screen;
        this.pinInput = pinInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (pinInput.getText().toString().trim().equals(PinStore.instance.getPin())) {
            LauncherScreen.showPinDialog(screen, ResourceHelper.getString("change_pin", screen.activity), ResourceHelper.getString("change", screen.activity));
        } else {
            MessageHelper.show(ResourceHelper.getString("wrong_pin", screen.activity), screen.activity);
        }
    }

}
