/*
 * Checks the house-ad text line: when it starts showing, how fast it rotates, how a tap opens an
 * ad's link and how pause, resume and close affect it. The first-start time is planted directly in
 * the ad's shared preferences before the launcher starts. AD is the singleton under test, and its
 * rotation thread, counters and stopped flag are read or set from the test. The tests wake the
 * rotation early by interrupting its thread, and they wait on the text and visibility of views
 * found by resource name.
 */
package net.telrovex.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ads.TextLineAd;
import common.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class TextLineAdTest {

    static final TextLineAd AD = TextLineAd.INSTANCE;
    Activity activity;
    TextView text;
    View close;
    View line;

    @Before
    public void device() throws Exception {
        Device.newProcess();
        // One launchable app is installed before each start.
        Device.installApp("org.a", "A", Intent.CATEGORY_LAUNCHER);
    }

    static void firstStartDaysAgo(int days) {
        // The date is stored as a string of epoch ms; the long constant 86400000L keeps days *
        // 86400000 from overflowing, which for 25 days as int would exceed 2,147,483,647.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.telrovex.myads.textline", Context.MODE_PRIVATE).edit()
                .putString("startDateTime", "" + (System.currentTimeMillis() - days * 86400000L)).commit();
    }

    void start() {
        activity = Device.start();
        text = activity.findViewById(ResourceHelper.getId("myAdsTextLineText", activity));
        close = activity.findViewById(ResourceHelper.getId("myAdsTextLineClose", activity));
        // line is the inner container; some checks use the outer myAdsTextLineRootContainer
        // instead.
        line = activity.findViewById(ResourceHelper.getId("myAdsTextLineContainer", activity));
    }

    String ad(String key) {
        return ResourceHelper.getString(key, activity);
    }

    /** Wakes the rotation from its sleep and waits for the line to show the given ad. */
    void next(String key) {
        // Interrupting the sleeping thread makes the rotation move on without waiting its full
        // interval.
        AD.thread.interrupt();
        // The key's string must equal the text now shown.
        Device.waitFor(() -> ad(key).contentEquals(text.getText()));
    }

    @Test
    public void lineStaysHiddenForTenDaysAndWithAPaidVersion() throws Exception {
        start();
        // No start date is stored on the first run, and the ad stays stopped with empty text.
        assertTrue(AD.stopped);
        assertEquals("", text.getText().toString());

        // Each start in this test needs its own reset process so the planted date is read afresh.
        Device.newProcess();
        // Nine days is still too early for the line to show.
        firstStartDaysAgo(9);
        start();
        assertTrue(AD.stopped);

        Device.newProcess();
        firstStartDaysAgo(11);
        // After 11 days the installed package net.telrovex.pro alone keeps the line stopped and
        // its root container gone.
        Device.installApp("net.telrovex.pro", "Pro", Intent.CATEGORY_LAUNCHER);
        start();
        assertTrue(AD.stopped);
        assertEquals(View.GONE, activity.findViewById(ResourceHelper.getId("myAdsTextLineRootContainer", activity)).getVisibility());
    }

    @Test
    public void lineChangesAfterThreeAndAHalfSecondsThenEveryTwelve() {
        firstStartDaysAgo(11);
        // Taken before start, so the measured delay includes the time it takes to start.
        long before = System.currentTimeMillis();
        start();
        assertFalse(AD.stopped);
        // The close button stays hidden until an ad is shown.
        assertEquals(View.GONE, close.getVisibility());
        Device.waitFor(() -> text.length() > 0);
        long first = System.currentTimeMillis();
        // The first ad appears no sooner than 3500 ms after start.
        assertTrue(first - before >= 3500);
        assertEquals(ad("my_ads_gotv"), text.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        Device.waitFor(() -> ad("my_ads_pro").contentEquals(text.getText()));
        // The change to the second ad takes more than 11500 ms, which allows for timing slack
        // around the twelve-second interval.
        assertTrue(System.currentTimeMillis() - first > 11500);
    }

    @Test
    public void onATvTheRotationSkipsFilteredAdsAndEndsAfterThreeCycles() {
        firstStartDaysAgo(11);
        Device.makeTv();
        start();
        Device.waitFor(() -> text.length() > 0);
        // Each next() cuts a wait short, and the keys listed are the order the line shows on a TV.
        next("my_ads_pro");
        next("my_ads_applauncher");
        next("my_ads_medixdoctor");
        // Setting cycles to 2 and waking the thread makes the rotation end its third cycle and
        // hide the line.
        AD.cycles = 2;
        AD.thread.interrupt();
        Device.waitFor(() -> line.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(ResourceHelper.getId("myAdsTextLineRootContainer", activity)).getVisibility());
    }

    @Test
    public void tapOpensTheAdsLinkOnlyWhereSomethingHandlesIt() throws Exception {
        firstStartDaysAgo(11);
        start();
        // With no activity handling the market scheme yet, a tap shows no dialog.
        text.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ComponentName store = new ComponentName("org.store", "org.store.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // An activity accepting VIEW with DEFAULT category and the market scheme is now
        // registered.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        Device.waitFor(() -> text.length() > 0);
        text.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message starts with the ad text that was tapped.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(ad("my_ads_gotv")));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        // Negative opens nothing and leaves the line showing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, line.getVisibility());

        text.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Positive starts a VIEW of the ad's market link, and afterwards the line goes away.
        assertEquals("market://details?id=com.example.media", shadowOf(activity).getNextStartedActivity().getDataString());
        Device.waitFor(() -> line.getVisibility() == View.GONE);
    }

    @Test
    public void pauseStopsTheRotationResumeStartsItUnlessClosed() {
        firstStartDaysAgo(11);
        start();
        Device.waitFor(() -> text.length() > 0);
        // Kept so the test can tell whether resume made a new thread.
        Thread rotation = AD.thread;
        Device.controller.pause();
        // Pause makes the rotation thread end.
        Device.waitFor(() -> !rotation.isAlive());
        Device.controller.resume();
        Device.settle();
        // Resume starts a new, live thread rather than reviving the old one.
        assertTrue(AD.thread != rotation && AD.thread.isAlive());

        // Closing hides the line at once.
        close.performClick();
        assertEquals(View.GONE, line.getVisibility());
        // After a close, pause and resume neither show the line again nor restart the rotation.
        Device.controller.pause().resume();
        Device.settle();
        assertEquals(View.GONE, line.getVisibility());
        assertTrue(AD.stopped);
    }
}
