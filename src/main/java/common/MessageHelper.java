/*
 * Shows a short toast with the given text over the activity.
 */
package common;

import android.app.Activity;
import android.widget.Toast;

public final class MessageHelper {

    public static void show(String text, Activity activity) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
