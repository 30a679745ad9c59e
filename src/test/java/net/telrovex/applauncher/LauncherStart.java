package net.telrovex.applauncher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.launcher.ui.LauncherScreen;
import common.ResourceHelper;

/**
 * Starts the launcher as Android does, on a device with the apps of -Dapps=package:Label,...
 * (a TV with -Dtv=true), prints what the screen shows and writes a PNG of it under target/.
 * Run: mvn test -Dtest=LauncherStart [-Dapps=...] [-Dtv=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    /**
     * Resource names looked up at run time; a view not found is skipped.
     */
    static final String[] VIEWS = {"drawerArrowDown", "drawerArrowUp", "setPin", "changePin", "deletePin",
            "hideAppsSwitch", "myAdsTextLineRootContainer", "myAdsTextLineText", "myAdsTextLineClose"};

    @Test
    public void start() throws Exception {
        boolean tv = Boolean.getBoolean("tv");
        // TV: 960x540 dp at mdpi; phone: 360x640 dp at xhdpi, which is 720x1280 px.
        RuntimeEnvironment.setQualifiers(tv ? "w960dp-h540dp-mdpi" : "w360dp-h640dp-xhdpi");
        if (tv) Device.makeTv();
        String apps = System.getProperty("apps", "org.example.mail:Mail,org.example.notes:notes,"
                + "org.example.camera:camera,org.example.clock:Clock,org.example.zebra:Zebra Paint");
        for (String app : apps.split(",")) {
            // The limit of 2 lets a label contain ':'; without a ':' the package name is the
            // label.
            String[] parts = app.split(":", 2);
            // the paid versions are never put on the device here
            if (parts[0].equals("net.telrovex.pro") || parts[0].equals("net.telrovex.tv")) continue;
            // The package name is trimmed, the label kept as given.
            Device.installApp(parts[0].trim(), parts.length > 1 ? parts[1] : parts[0].trim(), Intent.CATEGORY_LAUNCHER);
        }
        Activity activity = Device.start();
        LauncherScreen screen = Device.screen(activity);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("grid: " + Device.labels(screen.appsAdapter));
        System.out.println("most used: " + Device.labels(screen.quickLaunchAdapter));
        StringBuilder visible = new StringBuilder();
        for (String name : VIEWS) {
            View view = activity.findViewById(ResourceHelper.getId(name, activity));
            if (view != null && view.isShown()) visible.append(name).append(' ');
        }
        System.out.println("visible: " + visible);
        System.out.println("picture: " + Device.screenshot(activity, tv ? "launcher-tv" : "launcher").getAbsolutePath());
    }
}
