/*
 * Click handler for the TV drawer's up arrow: it hides the drawer content and swaps the up arrow
 * for the down arrow, the reverse of DrawerOpenListener.
 */
package app.launcher.ui;

import android.view.View;

public class DrawerCloseListener implements View.OnClickListener {

    public final LauncherScreen screen;

    public DrawerCloseListener(LauncherScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.drawerTopContentContainer.setVisibility(View.GONE);
        screen.drawerArrowUp.setVisibility(View.GONE);
        screen.drawerArrowDown.setVisibility(View.VISIBLE);
    }

}
