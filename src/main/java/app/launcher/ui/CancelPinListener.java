/*
 * Negative button handler for the set and change PIN dialogs; it does nothing, so the dialog
 * closes and the stored PIN is left unchanged.
 */
package app.launcher.ui;

import android.content.DialogInterface;

public class CancelPinListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;

    public CancelPinListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* nothing to do here */
    }

}
