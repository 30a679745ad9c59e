/*
 * Click handler for the Change PIN button: it asks for the current PIN, and
 * VerifyPinForChangeListener opens the dialog for a new PIN only when that entry matches.
 */
package app.launcher.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import common.ResourceHelper;

public class ChangePinClickListener implements View.OnClickListener {

    public final LauncherScreen screen;

    public ChangePinClickListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        EditText pinInput = new EditText(screen.activity);
        AlertDialog.Builder builder = screen.createPinDialogBuilder(pinInput, ResourceHelper.getString("enter_pin", screen.activity), null);
        builder.setPositiveButton(ResourceHelper.getString("unlock", screen.activity), new VerifyPinForChangeListener(screen, pinInput));
        builder.setNegativeButton(ResourceHelper.getString("cancel", screen.activity), new CancelUnlockListener(screen));
        builder.show();
        // Focus is requested only after show(), once the field is attached to the dialog's window.
        pinInput.requestFocus();
    }

}
