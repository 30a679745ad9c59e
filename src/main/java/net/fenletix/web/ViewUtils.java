/*
 * Converts density-independent pixels to whole pixels using the system display metrics, for
 * example 10 dip at density 2.0 gives 20.
 */
package net.fenletix.web;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ViewUtils {

    public static int getPixels(int dipValue) {

        Resources r = Resources.getSystem();

        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,r.getDisplayMetrics()));

        return(px);

    }

}
