/*
 * Shareable constant state for a tinting drawable wrapper. It holds the wrapped drawable's
 * constant state along with the tint list and tint mode. It builds new TintDrawable instances from
 * itself, so that copies share these settings. The copy constructor accepts null, which leaves no
 * wrapped state, no tint list and the default tint mode.
 */
package tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintConstantState extends Drawable.ConstantState {

    public Drawable.ConstantState wrappedState;
    public int changingConfigurations;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintDefaults.DEFAULT_TINT_MODE;

    public TintConstantState(final TintConstantState orig) {
        if (orig != null) {
            changingConfigurations = orig.changingConfigurations;
            wrappedState = orig.wrappedState;
            tintList = orig.tintList;
            tintMode = orig.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations() {
        // Combines both masks; for example, 0x1 | 0x4 gives 0x5. A missing wrapped state
        // contributes 0.
        return changingConfigurations | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        // Passes null Resources; the overload below passes the caller's Resources instead.
        return new TintDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(final Resources res) {
        return new TintDrawable(this, res);
    }
}
