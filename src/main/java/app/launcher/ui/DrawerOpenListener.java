/*
 * Click handler for the TV drawer's down arrow: it shows the drawer content and swaps the down
 * arrow for the up arrow.
 */
package app.launcher.ui;

import android.view.View;

public class DrawerOpenListener implements View.OnClickListener {

    public final LauncherScreen screen;

    public DrawerOpenListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // The PIN buttons are refreshed first, so the opened drawer matches the current PIN.
        screen.updatePinButtons();
        screen.drawerTopContentContainer.setVisibility(View.VISIBLE);
        screen.drawerArrowDown.setVisibility(View.GONE);
        screen.drawerArrowUp.setVisibility(View.VISIBLE);
    }

}
