/*
 * Resolves resource names to ids inside the app's own package through Resources.getIdentifier, by
 * type: id, layout or string.
 */
package common;

import android.content.Context;

/**
 * Finds the app's resources by name.
 */
public final class ResourceHelper {

    /**
     * Returns 0 when no id of that name exists; getIdentifier is an alias.
     */
    public static int getId(String name, Context context) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdentifier(String name, Context context) {
        return getId(name, context);
    }

    public static int getLayout(String name, Context context) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * An unknown name yields id 0, and getString then throws Resources.NotFoundException.
     */
    public static String getString(String name, Context context) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
