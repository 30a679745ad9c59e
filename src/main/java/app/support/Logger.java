/*
 * Thin wrappers over android.util.Log that prefix each message with the method name. The error
 * variants log at error level and log at info level, and these pass the throwable so its stack
 * trace is printed.
 */
package app.support;

import android.content.Context;
import android.util.Log;

public final class Logger {

    public static void error(String tag, String method, Throwable e) {
        Log.e(tag, method + ": " + e, e);
    }

    /**
     * The context is ignored; this overload only forwards to the three-argument error.
     */
    public static void error(String tag, String method, Context context, Throwable e) {
        error(tag, method, e);
    }

    public static void logError(String tag, String method, Throwable e) {
        error(tag, method, e);
    }

    public static void log(String tag, String method, Throwable e) {
        Log.i(tag, method + ": " + e, e);
    }

    public static void debug(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }
}
