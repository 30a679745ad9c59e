/*
 * Singleton holding the context. init stores it, then passes it to the settings, the PIN store and
 * the app repository in that order.
 */
package core;

import android.content.Context;

import app.launcher.AppRepository;
import pin.PinStore;
import settings.AppSettings;

/**
 * Keeps the application context and initialises what needs one.
 */
public final class AppContextHolder {

    public static final AppContextHolder instance = new AppContextHolder();
    public Context context;

    /**
     * Synchronized so concurrent calls don't interleave, and each call initialises all three
     * stores again.
     */
    public synchronized void init(Context context) {
        this.context = context;
        AppSettings.instance.init(context);
        PinStore.instance.init(context);
        AppRepository.instance.init(context);
    }
}
