/*
 * Singleton that keeps the PIN in memory and mirrors it to preferences under pin_container. init
 * must run first so that the context is set for saving.
 */
package pin;

import android.content.Context;

import app.storage.PreferenceStore;

/**
 * The PIN that guards the hidden apps; "" means none.
 */
public final class PinStore {

    public static final PinStore instance = new PinStore();
    public Context context;
    private String pin = "";

    public synchronized void init(Context context) {
        this.context = context;
        // A null load result, such as on first run, becomes the empty string, so getPin does not
        // return null after init.
        String saved = (String) PreferenceStore.load("pin_container", null, context);
        pin = (saved != null) ? saved : "";
    }

    public synchronized String getPin() {
        return pin;
    }

    public synchronized void setPin(String pin) {
        this.pin = pin;
        // Memory is updated first, then the value is saved under the same key init reads.
        PreferenceStore.save(pin, "pin_container", null, context);
    }
}
