/*
 * Negative button handler for the delete-PIN dialog; it does nothing, so the dialog just closes
 * and the stored PIN stays as it was.
 */
package app.launcher.ui;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;

    public CancelDeleteListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* nothing to do here */
    }

}
