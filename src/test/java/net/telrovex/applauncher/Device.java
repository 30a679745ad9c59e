/*
 * Stands in for the device the launcher runs on: it installs apps into Robolectric's package
 * manager, seeds saved launch records, starts the launcher's activities and drives the main looper
 * until background work has landed. The static singletons outlive each test, so newProcess puts
 * their fields back as a fresh process would find them. start() leaves the running controller in a
 * shared field for later pause and resume calls. waitFor and settle are the two ways tests let
 * posted work run, and layout and screenshot measure and draw the resulting screen.
 */
package net.telrovex.applauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ads.TextLineAd;
import app.launcher.AppGridAdapter;
import app.launcher.AppRepository;
import app.launcher.ui.LauncherScreen;
import app.storage.AppEntry;
import net.telrovex.applauncher.activity.MainActivity;
import net.telrovex.applauncher.activity.MainActivityTV;
import net.telrovex.applauncher.apps.LaunchedAppInfo;

/** The host's part: a device with installed apps, on which the launcher starts as Android starts it. */
public final class Device {

    /** The controller of the launcher's screen that start() brought up. */
    public static ActivityController<? extends Activity> controller;

    /** Gives the singletons a new process, as Android does for each start. */
    public static void newProcess() {
        // Setting initialized to false makes the next start load the repository again instead of
        // reusing the previous test's data.
        AppRepository repository = AppRepository.instance;
        repository.initialized = false;
        repository.hasPaidVersion = false;
        // Drops observers from earlier activities so they are not notified by this test's changes.
        repository.deleteObservers();
        TextLineAd ad = TextLineAd.INSTANCE;
        // Ends any rotation still running before its counters are reset, so that thread cannot
        // write them back afterwards.
        ad.stop();
        ad.thread = null;
        ad.index = ad.cycles = 0;
        ad.dismissed = false;
        // Leaves the ad state as on a first start: not dismissed, not yet cycled, allowed to show.
        ad.shouldShow = true;
    }

    /**
     * Sets up a package whose entry activity is packageName + ".Main", with a MAIN filter in the
     * given category; apps installed with CATEGORY_DEFAULT instead of CATEGORY_LAUNCHER are not
     * expected to appear in the grid.
     */
    public static void installApp(String packageName, String label, String category) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        // sourceDir points to an empty file that exists in the cache directory, not to a real APK.
        apk.createNewFile();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.sourceDir = apk.getPath();
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** A launch record, saved as an earlier start saves it. */
    public static void launched(String packageName, int runs, long lastUsed) {
        // The repository is initialised against the application before its static launchedApps map
        // is written and saved.
        AppRepository.instance.init(RuntimeEnvironment.getApplication());
        LaunchedAppInfo info = new LaunchedAppInfo();
        info.setPackageName(packageName);
        info.setRuns(runs);
        info.setLastUsed(new Date(lastUsed));
        AppRepository.launchedApps.put(packageName, info);
        // The record is saved to storage; tests call newProcess afterwards so the next start reads
        // it from there.
        AppRepository.instance.saveLaunchedApps();
    }

    public static void makeTv() {
        // With FEATURE_LEANBACK set, start() finds that MainActivity started MainActivityTV and
        // follows it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    }

    /** Starts MainActivity, follows its redirect to MainActivityTV on a TV, and waits for the grid. */
    public static Activity start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        // A started intent means MainActivity handed over to another activity, and the TV activity
        // is built from that exact intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            controller = Robolectric.buildActivity(MainActivityTV.class, next).setup();
            activity = controller.get();
        }
        // The lambda below needs an effectively final variable, and activity is reassigned above.
        Activity started = activity;
        // Ready means the screen object and its grid adapter exist and the waiting view has been
        // hidden.
        waitFor(() -> screen(started) != null && screen(started).appsAdapter != null
                && screen(started).waitView.getVisibility() == View.GONE);
        // After the grid appears, settle gives any remaining posted work time to finish.
        settle();
        return activity;
    }

    public static LauncherScreen screen(Activity activity) {
        // Any activity that is not a MainActivity is cast to MainActivityTV, so another type
        // throws ClassCastException.
        return activity instanceof MainActivity ? ((MainActivity) activity).appStarter : ((MainActivityTV) activity).appStarter;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Allows 20 seconds before giving up.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling the main looper runs what background threads posted, and the condition is
            // checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(10);
        }
    }

    /** Lets the launcher's background threads finish what they post. */
    public static void settle() {
        // Thirty rounds of idling and 10 ms sleeps give at least 300 ms, with no condition to end
        // the wait early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    public static List<String> labels(AppGridAdapter adapter) {
        List<String> labels = new ArrayList<>();
        // A null adapter, as before the grid exists, gives an empty list instead of an exception.
        if (adapter != null) {
            // Each entry in apps is cast to AppEntry to read its label.
            for (File app : adapter.apps) labels.add(((AppEntry) app).label);
        }
        return labels;
    }

    /** Lays the screen out at the display's size, so that the lists create and bind their items. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // EXACTLY specs force the full display size; w360dp at xhdpi, for example, measures 720 px
        // wide.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        // RecyclerView binds no view holders until it has been laid out, so item lookups in tests
        // need this first.
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        return root;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = layout(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // ARGB_8888 keeps full colour and alpha in the picture.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the PNG goes into target/ under the given
        // name.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
