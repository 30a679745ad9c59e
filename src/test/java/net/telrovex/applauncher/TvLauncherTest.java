/*
 * Robolectric tests that run the launcher as on a television and check it through the views that
 * LauncherScreen exposes. Each test starts from the apps installed in tv(), then calls start() to
 * create, find and lay out the activity before it clicks anything. PIN dialogs are filled in by
 * answer(), which always works on the alert dialog that opened last, so dialogs must be answered
 * in the order they open. Persisted state is checked by changing it, calling Device.newProcess and
 * starting again.
 */
package net.telrovex.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.launcher.AppGridAdapter;
import app.launcher.AppRepository;
import app.launcher.ui.LauncherScreen;
import net.telrovex.applauncher.activity.MainActivity;
import net.telrovex.applauncher.activity.MainActivityTV;
import pin.PinStore;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class TvLauncherTest {

    Activity activity;
    LauncherScreen screen;

    /**
     * Runs before every test, so each test begins with org.a registered only as an ordinary
     * launcher app and org.b only as a leanback app; later assertions expect both, labelled A and
     * B.
     */
    @Before
    public void tv() throws Exception {
        Device.newProcess();
        Device.makeTv();
        Device.installApp("org.a", "A", Intent.CATEGORY_LAUNCHER);
        Device.installApp("org.b", "B", Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    /**
     * Tests that install apps, record launches or save settings do so before calling this; layout
     * runs last so the RecyclerView has view holders that findViewHolderForAdapterPosition can
     * return.
     */
    void start() {
        activity = Device.start();
        screen = Device.screen(activity);
        Device.layout(activity);
    }

    /** Types into the latest PIN dialog and presses one of its buttons. */
    static void answer(String pin, int button) {
        // The dialog's view is expected to hold the PIN field as its first child, and
        // Device.settle runs after the click so the caller can assert on its effects.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(pin);
        dialog.getButton(button).performClick();
        Device.settle();
    }

    static void assertShown(boolean shown, View... views) {
        for (View view : views) assertEquals(shown, view.getVisibility() == View.VISIBLE);
    }

    @Test
    public void redirectsToAnEightColumnGridThatLaunchesLeanbackApps() throws Exception {
        // X0 gets 10 as launched's second argument and X8 gets 2, so quick launch is expected to
        // show X0 through X7 in that order without X8, while the grid lists all 9 plus A and B, 11
        // in all.
        for (int i = 0; i < 9; i++) {
            Device.installApp("org.x" + i, "X" + i, Intent.CATEGORY_LEANBACK_LAUNCHER);
            Device.launched("org.x" + i, 10 - i, 1000);
        }
        Device.newProcess();
        start();

        assertTrue(activity instanceof MainActivityTV);
        assertEquals(8, ((GridLayoutManager) screen.appsRecycler.getLayoutManager()).getSpanCount());
        assertEquals(11, screen.appsAdapter.getItemCount());
        assertEquals(Arrays.asList("X0", "X1", "X2", "X3", "X4", "X5", "X6", "X7"), Device.labels(screen.quickLaunchAdapter));
        ((AppGridAdapter.AppViewHolder) screen.appsRecycler.findViewHolderForAdapterPosition(1)).internalContainer.performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.b", launched.getComponent().getPackageName());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
    }

    @Test
    public void uiModeTelevisionRedirectsToo() {
        // The leanback feature is turned off so that only the television UI mode can cause
        // MainActivity to start MainActivityTV and finish.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.leanback", false);
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Activity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        assertEquals(MainActivityTV.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void drawerOpensAndCloses() {
        start();
        assertShown(true, screen.drawerTopRootContainer, screen.drawerArrowDown);
        assertShown(false, screen.drawerTopContentContainer, screen.drawerArrowUp);
        screen.drawerArrowDown.performClick();
        assertShown(true, screen.drawerTopContentContainer, screen.drawerArrowUp, screen.setPinButton);
        assertShown(false, screen.drawerArrowDown, screen.changePinButton, screen.deletePinButton);
        screen.drawerArrowUp.performClick();
        assertShown(false, screen.drawerTopContentContainer, screen.drawerArrowUp);
        assertShown(true, screen.drawerArrowDown);
    }

    @Test
    public void pinIsSetChangedAndDeletedOnlyWithTheRightPin() {
        start();
        screen.drawerArrowDown.performClick();
        screen.setPinButton.performClick();
        answer("1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", PinStore.instance.getPin());
        assertShown(false, screen.setPinButton);
        assertShown(true, screen.changePinButton, screen.deletePinButton);

        screen.changePinButton.performClick();
        answer("9", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PinStore.instance.getPin());
        screen.changePinButton.performClick();
        // Changing takes two dialogs: the first checks the current PIN, and only after it matches
        // does a second one take the new PIN.
        answer("1234", DialogInterface.BUTTON_POSITIVE);
        answer("5678", DialogInterface.BUTTON_POSITIVE);
        assertEquals("5678", PinStore.instance.getPin());

        // The toast is cleared so the next assertion reads the toast from the empty entry, not the
        // one left over from the wrong change.
        ShadowToast.reset();
        screen.deletePinButton.performClick();
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", PinStore.instance.getPin());
        screen.deletePinButton.performClick();
        answer("5678", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", PinStore.instance.getPin());
        assertShown(true, screen.setPinButton);
        assertShown(false, screen.changePinButton, screen.deletePinButton);
    }

    @Test
    public void hideSwitchNeedsThePinToShowHiddenAppsAgain() {
        // The hidden set is saved and the process restarted before start(), so the screen picks up
        // org.a as hidden when it starts.
        AppRepository.instance.init(RuntimeEnvironment.getApplication());
        AppRepository.hiddenApps.put("org.a", Boolean.TRUE);
        AppRepository.instance.saveHiddenApps();
        Device.newProcess();
        start();
        screen.drawerArrowDown.performClick();

        // With no PIN the switch acts at once both ways: on lists only B and sets the stored flag,
        // off lists A again.
        screen.hideAppsSwitch.setChecked(true);
        Device.settle();
        assertEquals(Arrays.asList("B"), Device.labels(screen.appsAdapter));
        assertTrue(AppSettings.instance.store.isDoNotShowHiddenApps());
        screen.hideAppsSwitch.setChecked(false);
        Device.settle();
        assertEquals(Arrays.asList("A", "B"), Device.labels(screen.appsAdapter));

        // Once a PIN exists, switching off opens a PIN dialog; cancelling or giving 41 instead of
        // 42 puts the switch back on and keeps A hidden, and only the right PIN clears the flag.
        PinStore.instance.setPin("42");
        screen.hideAppsSwitch.setChecked(true);
        screen.hideAppsSwitch.setChecked(false);
        answer("", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.hideAppsSwitch.isChecked());
        screen.hideAppsSwitch.setChecked(false);
        answer("41", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.hideAppsSwitch.isChecked());
        assertEquals(Arrays.asList("B"), Device.labels(screen.appsAdapter));
        screen.hideAppsSwitch.setChecked(false);
        answer("42", DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppSettings.instance.store.isDoNotShowHiddenApps());
        assertEquals(Arrays.asList("A", "B"), Device.labels(screen.appsAdapter));
    }

    @Test
    public void pinAndSwitchAreWhatTheNextStartReads() {
        start();
        screen.drawerArrowDown.performClick();
        screen.setPinButton.performClick();
        answer("77", DialogInterface.BUTTON_POSITIVE);
        screen.hideAppsSwitch.setChecked(true);
        Device.settle();

        // The restart checks that the PIN and the switch set through the UI were stored where the
        // next start reads them.
        Device.newProcess();
        // The cached store is cleared so the second start cannot reuse the object the first one
        // wrote to.
        AppSettings.instance.store = null;
        start();
        assertEquals("77", PinStore.instance.getPin());
        assertTrue(screen.hideAppsSwitch.isChecked());
    }
}
