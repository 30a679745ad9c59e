/*
 * Click handler for the Delete PIN button: it opens a dialog asking for the current PIN, and its
 * Delete button passes the typed value to DeletePinListener for checking and clearing.
 */
package app.launcher.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import common.ResourceHelper;

public class DeletePinClickListener implements View.OnClickListener {

    public final LauncherScreen screen;

    public DeletePinClickListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        EditText pinInput = new EditText(screen.activity);
        AlertDialog.Builder builder = screen.createPinDialogBuilder(pinInput, ResourceHelper.getString("delete_pin", screen.activity), null);
        builder.setPositiveButton(ResourceHelper.getString("delete", screen.activity), new DeletePinListener(screen, pinInput));
        builder.setNegativeButton(ResourceHelper.getString("cancel", screen.activity), new CancelDeleteListener(screen));
        builder.show();
        // Focus is requested after show(), once the field belongs to the shown dialog.
        pinInput.requestFocus();
    }

}
