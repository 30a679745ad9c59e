/*
 * Default tint blend mode: SRC_IN keeps the tint colour only where the drawable has pixels.
 */
package tint;

import android.graphics.PorterDuff;

public final class TintDefaults {

    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
}
