/*
 * Singleton holding the two boolean settings in one Settings object stored under
 * settings_container. init loads that object; if none is stored, it creates one with defaults and
 * saves it at once. The setters on store change only memory, so save must be called to persist a
 * change.
 */
package settings;

import android.content.Context;

import app.storage.PreferenceStore;
import net.fenletix.utils.DefaultSetting;

public final class AppSettings {

    public static final AppSettings instance = new AppSettings();
    public Context context;
    public Settings store;

    public static class Settings extends DefaultSetting {
        private static final long serialVersionUID = 1L;
        /**
         * Both flags are false on a fresh instance, which is what first-run users get.
         */
        private boolean doNotShowHiddenApps;
        private boolean openAppInfoDoNotPrompt;

        public boolean isDoNotShowHiddenApps() {
            return doNotShowHiddenApps;
        }

        public void setDoNotShowHiddenApps(boolean doNotShowHiddenApps) {
            this.doNotShowHiddenApps = doNotShowHiddenApps;
        }

        public boolean isOpenAppInfoDoNotPrompt() {
            return openAppInfoDoNotPrompt;
        }

        public void setOpenAppInfoDoNotPrompt(boolean openAppInfoDoNotPrompt) {
            this.openAppInfoDoNotPrompt = openAppInfoDoNotPrompt;
        }
    }

    public synchronized void init(Context context) {
        this.context = context;
        // The cast expects a Settings object; anything else stored under this key throws
        // ClassCastException.
        store = (Settings) PreferenceStore.load("settings_container", null, context);
        if (store == null) {
            store = new Settings();
            save();
        }
    }

    /**
     * Writes the whole Settings object; it needs init to have set context and store.
     */
    public synchronized void save() {
        PreferenceStore.save(store, "settings_container", null, context);
    }
}
