/*
 * Checks the phone launcher from the user's side: which apps the grid lists, what a tap and the
 * long-press menu actions do, how the most-used row is ordered and what survives into the next
 * start. Each test resets the singletons, installs apps and saved launch records through Device,
 * then starts and lays out the screen. Menu actions are driven through Robolectric's shadow popup
 * menu and the latest alert dialog. After each action the main looper is settled and the screen
 * laid out again, so the assertions see rebound items.
 */
package net.telrovex.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.launcher.AppGridAdapter;
import app.launcher.AppRepository;
import app.launcher.ui.LauncherScreen;
import app.storage.PreferenceStore;
import common.ResourceHelper;
import net.telrovex.applauncher.apps.LaunchedAppInfo;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncherTest {

    /**
     * Set by start(); each test starts at most once unless it calls newProcess.
     */
    Activity activity;
    LauncherScreen screen;

    /**
     * Runs before each test so that state left by an earlier test cannot leak into it.
     */
    @Before
    public void newProcess() {
        Device.newProcess();
    }

    void start() {
        activity = Device.start();
        screen = Device.screen(activity);
        // Without layout, findViewHolderForAdapterPosition would find no bound items and item()
        // would return null.
        Device.layout(activity);
    }

    AppGridAdapter.AppViewHolder item(RecyclerView recycler, int position) {
        // Returns null for a position that is not laid out.
        return (AppGridAdapter.AppViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    MenuItem longPressAndFind(RecyclerView recycler, int position, String item) {
        // The long press goes to internalContainer, and the menu it opens is then read through
        // ShadowPopupMenu.
        item(recycler, position).internalContainer.performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(ResourceHelper.getId(item, activity));
    }

    void click(MenuItem item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly, as tapping the item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        // Settling runs the action's posted work, and a new layout rebinds items whose state
        // changed.
        Device.settle();
        Device.layout(activity);
    }

    @Test
    public void gridListsTheLaunchableAppsAtoZWithTheirIcons() throws Exception {
        Device.installApp("org.b.mail", "mail", Intent.CATEGORY_LAUNCHER);
        Device.installApp("org.a.zebra", "Zebra", Intent.CATEGORY_LAUNCHER);
        Device.installApp("org.c.apple", "Apple", Intent.CATEGORY_LAUNCHER);
        // This app has only a DEFAULT-category entry, so it is expected to be left out of the
        // grid.
        Device.installApp("org.d.service", "A service", Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("org.c.apple", new ColorDrawable(Color.RED));
        start();

        // The order is case-insensitive, since lowercase "mail" sits between "Apple" and "Zebra".
        assertEquals(Arrays.asList("Apple", "mail", "Zebra"), Device.labels(screen.appsAdapter));
        assertEquals(4, ((GridLayoutManager) screen.appsRecycler.getLayoutManager()).getSpanCount());
        // The red drawable set as the icon of org.c.apple must appear on the first item, which is
        // Apple.
        assertEquals(Color.RED, ((ColorDrawable) item(screen.appsRecycler, 0).icon.getDrawable()).getColor());
        assertNotNull(item(screen.appsRecycler, 1).icon.getDrawable());
        assertEquals(0xFF263238, activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, screen.waitView.getVisibility());
        // No launch records exist yet, so the most-used row stays hidden.
        assertEquals(View.GONE, screen.quickLaunchLine.getVisibility());
    }

    @Test
    public void tapLaunchesTheAppRecordsItAndTheRowShowsItOnResume() throws Exception {
        Device.installApp("org.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        start();
        long before = System.currentTimeMillis();
        // A tap on the first item starts the app and records the launch in the background, hence
        // the wait below.
        item(screen.appsRecycler, 0).internalContainer.performClick();

        assertEquals("org.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        Device.waitFor(() -> AppRepository.launchedApps.containsKey("org.example.mail"));
        LaunchedAppInfo info = AppRepository.launchedApps.get("org.example.mail");
        assertEquals(1, info.getRuns());
        assertTrue(info.getLastUsed().getTime() >= before);
        // The row is not rebuilt at the moment of the tap.
        assertEquals(View.GONE, screen.quickLaunchLine.getVisibility());

        // Pausing and resuming the activity is what brings the new launch into the row.
        Device.controller.pause().resume();
        Device.settle();
        assertEquals(Arrays.asList("Mail"), Device.labels(screen.quickLaunchAdapter));
        assertEquals(View.VISIBLE, screen.quickLaunchLine.getVisibility());
        assertEquals(View.VISIBLE, screen.quickLaunchRecycler.getVisibility());
    }

    @Test
    public void rowShowsFourLaunchedAppsByRunsThenLatestUse() throws Exception {
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            Device.installApp("org." + name, name.toUpperCase(), Intent.CATEGORY_LAUNCHER);
        }
        // Records in the form package, runs, last-used time in ms.
        Device.launched("org.a", 1, 1000);
        Device.launched("org.b", 5, 1000);
        Device.launched("org.c", 1, 3000);
        Device.launched("org.d", 2, 500);
        Device.launched("org.e", 1, 2000);
        // org.gone is not installed, so its 9 runs must not put it in the row.
        Device.launched("org.gone", 9, 9000);
        // The records were saved by Device.launched; a new process makes start read them back from
        // storage.
        Device.newProcess();
        start();

        // Runs decide first: B with 5, then D with 2; among apps with 1 run the later use wins, C
        // at 3000 over E at 2000, and A at 1000 drops out because the row holds four.
        assertEquals(Arrays.asList("B", "D", "C", "E"), Device.labels(screen.quickLaunchAdapter));
    }

    @Test
    public void appInfoAsksFirstAndCanStopAsking() throws Exception {
        Device.installApp("org.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        start();
        // The MenuItem stays valid for later clicks, since each click() goes through the latest
        // popup menu.
        MenuItem info = longPressAndFind(screen.appsRecycler, 0, "menuActionInfo");

        click(info);
        // Negative cancels: nothing is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Positive opens the details screen once without turning off the prompt.
        click(info);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.example.mail", details.getDataString());
        assertFalse(AppSettings.instance.store.isOpenAppInfoDoNotPrompt());

        click(info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Neutral also opens the details screen, and it stores the do-not-prompt choice.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.settle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppSettings.instance.store.isOpenAppInfoDoNotPrompt());

        click(info);
        // With the choice stored, no new dialog is built; the latest one is still the earlier
        // dialog, and the details screen opens straight away.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("package:org.example.mail", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void hideTogglesAndTheFilterLeavesHiddenAppsOutOnlyWhileOn() throws Exception {
        Device.installApp("org.a", "A", Intent.CATEGORY_LAUNCHER);
        Device.installApp("org.b", "B", Intent.CATEGORY_LAUNCHER);
        // B has a launch record, so it is the only app in the most-used row.
        Device.launched("org.b", 1, 1000);
        Device.newProcess();
        start();

        MenuItem hide = longPressAndFind(screen.appsRecycler, 0, "menuActionHide");
        assertFalse(hide.isChecked());
        // While the filter is off, a hidden app is still listed in the grid.
        click(hide);
        assertTrue(AppRepository.hiddenApps.containsKey("org.a"));
        assertEquals(Arrays.asList("A", "B"), Device.labels(screen.appsAdapter));
        // Position 0 is still A, and its menu now shows Hide as checked, so Hide works as a
        // toggle.
        assertTrue(longPressAndFind(screen.appsRecycler, 0, "menuActionHide").isChecked());

        // Set directly in the store, without going through the UI.
        AppSettings.instance.store.setDoNotShowHiddenApps(true);
        // Position 1 is B; hiding it with the filter on leaves the grid empty and also removes B
        // from the row.
        click(longPressAndFind(screen.appsRecycler, 1, "menuActionHide"));
        assertEquals(Arrays.asList(), Device.labels(screen.appsAdapter));
        assertEquals(View.GONE, screen.quickLaunchLine.getVisibility());

        AppSettings.instance.store.setDoNotShowHiddenApps(false);
        // Turning the filter off again makes both hidden apps count as visible.
        assertEquals(2, AppRepository.instance.getVisibleApps().size());
    }

    @Test
    public void removeFromRecentIsOfferedOnlyInTheRow() throws Exception {
        Device.installApp("org.a", "A", Intent.CATEGORY_LAUNCHER);
        Device.launched("org.a", 1, 1000);
        Device.newProcess();
        start();

        // The same menu item exists in the grid's menu but is not visible there.
        assertFalse(longPressAndFind(screen.appsRecycler, 0, "menuActionRemoveFromRecent").isVisible());
        MenuItem remove = longPressAndFind(screen.quickLaunchRecycler, 0, "menuActionRemoveFromRecent");
        assertTrue(remove.isVisible());
        click(remove);
        assertFalse(AppRepository.launchedApps.containsKey("org.a"));
        assertEquals(View.GONE, screen.quickLaunchLine.getVisibility());
        // The removal is saved as well: the stored launch map is now empty.
        assertTrue(((HashMap) PreferenceStore.load("launched_apps_container", null, activity)).isEmpty());
    }

    @Test
    public void whatOneStartSavedIsWhatTheNextStartReads() throws Exception {
        Device.installApp("org.a", "A", Intent.CATEGORY_LAUNCHER);
        Device.installApp("org.b", "B", Intent.CATEGORY_LAUNCHER);
        start();
        // Position 1 is B, which becomes the one launched app.
        item(screen.appsRecycler, 1).internalContainer.performClick();
        Device.waitFor(() -> AppRepository.launchedApps.containsKey("org.b"));
        click(longPressAndFind(screen.appsRecycler, 0, "menuActionHide"));
        // A is still at position 0 because the filter is off, and its info prompt is answered with
        // neutral to store the do-not-prompt choice.
        click(longPressAndFind(screen.appsRecycler, 0, "menuActionInfo"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.settle();

        // Resetting the singletons and clearing the static maps and the settings store means the
        // values asserted after start can only come from what was saved.
        Device.newProcess();
        AppRepository.launchedApps = null;
        AppRepository.hiddenApps = null;
        AppSettings.instance.store = null;
        start();
        assertEquals(1, AppRepository.launchedApps.get("org.b").getRuns());
        assertTrue(AppRepository.hiddenApps.containsKey("org.a"));
        assertTrue(AppSettings.instance.store.isOpenAppInfoDoNotPrompt());
        assertEquals(Arrays.asList("B"), Device.labels(screen.quickLaunchAdapter));
    }

    @Test
    public void storeFallsBackToTheBackupCopy() throws Exception {
        Activity context = Device.start();
        // The store's behaviour below depends on a backup copy of each container.
        PreferenceStore.save("kept", "some_container", null, context);
        // With the main file gone, load must return the backup's value.
        context.getFileStreamPath("some_container").delete();
        assertEquals("kept", PreferenceStore.load("some_container", null, context));

        PreferenceStore.save("kept again", "some_container", null, context);
        // A main file that is not a valid stored object must also fall back to the backup, which
        // the second save updated.
        try (FileOutputStream out = new FileOutputStream(context.getFileStreamPath("some_container"))) {
            out.write("not an object".getBytes());
        }
        assertEquals("kept again", PreferenceStore.load("some_container", null, context));
        // A container never saved gives null.
        assertNull(PreferenceStore.load("missing_container", null, context));
    }
}
