/*
 * Drawable that wraps one made from a shared constant state and passes drawing, bounds, state,
 * intrinsic size, alpha and colour filter through to it. The wrapped drawable is mutated before
 * the tint list and mode are applied, so the tint does not spread to other drawables built from
 * the same state. getConstantState returns that shared state, so copies are rebuilt from it with
 * the same tint.
 */
package tint;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped state's drawable tinted with the state's tint list and mode.
 */
public final class TintDrawable extends Drawable implements DrawableHolder {

    public final TintConstantState state;
    public Drawable drawable;

    public TintDrawable(TintConstantState state, Resources res) {
        this.state = state;
        // Uses the resources-aware newDrawable when resources are given, otherwise the plain one.
        setDrawable(res != null ? state.wrappedState.newDrawable(res) : state.wrappedState.newDrawable());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // Any drawable set later is tinted the same way; null throws NullPointerException here.
        this.drawable = drawable.mutate();
        this.drawable.setTintList(state.tintList);
        this.drawable.setTintMode(state.tintMode);
        // Copies this wrapper's current bounds; in the constructor these are still empty, and
        // onBoundsChange sets the real ones later.
        this.drawable.setBounds(getBounds());
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    /**
     * Returns whether the inner drawable changed, which tells the view to redraw.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        return drawable.setState(stateSet);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Always reports translucent, whatever the wrapped drawable's real opacity is.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
