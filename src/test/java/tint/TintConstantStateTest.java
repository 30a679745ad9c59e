/*
 * Checks TintConstantState by drawing what newDrawable returns into a bitmap with native graphics
 * and reading one pixel. The tests set the wrapped state and tint fields directly, then check that
 * copies keep the tint, that the tint mode and the drawable's state change the colour, and that
 * changing configurations combine with the wrapped state's.
 */
package tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TintConstantStateTest {

    /**
     * Draws into a 4 by 4 bitmap and samples the centre pixel (2, 2), away from the edges.
     */
    static int pixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void drawsTheWrappedDrawableTinted() {
        TintConstantState state = new TintConstantState(null);
        state.wrappedState = new ColorDrawable(Color.WHITE).getConstantState();
        state.tintList = ColorStateList.valueOf(Color.RED);
        state.changingConfigurations = ActivityInfo.CONFIG_ORIENTATION;
        assertEquals(Color.RED, pixel(state.newDrawable()));

        TintConstantState copy = new TintConstantState(state);
        assertEquals(Color.RED, pixel(copy.newDrawable(RuntimeEnvironment.getApplication().getResources())));
        // PorterDuff DST keeps the destination, the white drawn by the wrapped drawable, so the
        // tint no longer shows; only the copy changes here.
        copy.tintMode = PorterDuff.Mode.DST;
        assertEquals(Color.WHITE, pixel(copy.newDrawable()));

        TintConstantState outer = new TintConstantState(null);
        outer.wrappedState = state;
        // The outer state wraps another TintConstantState, so its changing configurations are
        // expected to be its own LOCALE bit ORed with the inner ORIENTATION bit.
        outer.changingConfigurations = ActivityInfo.CONFIG_LOCALE;
        assertEquals(ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_LOCALE, outer.getChangingConfigurations());
    }

    @Test
    public void tintFollowsTheDrawablesState() {
        TintConstantState state = new TintConstantState(null);
        state.wrappedState = new ColorDrawable(Color.WHITE).getConstantState();
        // The empty state set matches any state, so it acts as the default (0xFFCC6622) and must
        // come after the pressed entry; the new drawable draws the default until setState adds
        // state_pressed.
        state.tintList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{0xFF2266CC, 0xFFCC6622});
        Drawable stateful = state.newDrawable();
        assertTrue(stateful.isStateful());
        assertEquals(0xFFCC6622, pixel(stateful));
        stateful.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(0xFF2266CC, pixel(stateful));
    }
}
