/*
 * Helpers for window styling from the theme: a status bar color taken from the theme, and a dialog
 * theme for dark or light mode.
 */
package app.support;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public final class ThemeHelper {

    /**
     * Colors the status bar with the theme's colorPrimary attribute.
     */
    public static void applyStatusBarColor(Activity activity) {
        Window window = activity.getWindow();

        // A translucent status bar ignores setStatusBarColor, and the color is drawn only when the
        // window draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The attribute id is looked up by name in the app's own package, then resolved against
        // the activity theme, following references.
        int primaryColorResId = activity.getResources()
                .getIdentifier("colorPrimary", "attr", activity.getPackageName());
        theme.resolveAttribute(primaryColorResId, typedValue, true);
        window.setStatusBarColor(typedValue.data);
    }

    public static int getDialogTheme(boolean dark) {
        if (dark) {
            return android.R.style.Theme_Material_Dialog_Alert;
        }
        return android.R.style.Theme_Material_Light_Dialog_Alert;
    }

}
