/*
 * Static helpers that make a view focusable and clickable, with a translucent white background
 * while it has focus. They also open the system app-details screen for a package, logging any
 * failure instead of throwing it.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support.Logger;

/**
 * Makes views reachable with a TV remote's D-pad and opens the system's app details.
 */
public final class AppLauncher {

    /**
     * ARGB colour: alpha 0x40, about 25% opaque, over white.
     */
    private static final int FOCUS_COLOR = 0x40FFFFFF;

    public static void setupButton(View view) {
        view.setFocusable(true);
        view.setClickable(true);
        // Replaces any focus listener already on the view, and on blur sets the background to
        // transparent, which drops any earlier background.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundColor(hasFocus ? FOCUS_COLOR : Color.TRANSPARENT);
            }
        });
    }

    /**
     * initContainer and apply only forward to setupButton.
     */
    public static void initContainer(ViewGroup container) {
        setupButton(container);
    }

    public static void apply(TextView textView) {
        setupButton(textView);
    }

    public static void openAppInfo(String packageName, Activity activity) {
        try {
            // The package URI names the app whose details screen opens.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
            activity.startActivity(intent);
        } catch (Throwable e) {
            Logger.error(AppLauncher.class.getName(), "openAppInfo", e);
        }
    }
}
