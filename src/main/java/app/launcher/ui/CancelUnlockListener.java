/*
 * Negative button handler for the current-PIN check that comes before a change; it does nothing,
 * so the dialog closes with no change.
 */
package app.launcher.ui;

import android.content.DialogInterface;

public class CancelUnlockListener implements DialogInterface.OnClickListener {

    public final LauncherScreen screen;

    public CancelUnlockListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* nothing to do here */
    }

}
