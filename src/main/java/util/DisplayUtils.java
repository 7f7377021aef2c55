package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to whole pixels with the display metrics.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return toPixels(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int sp2px(Context context, float sp) {
        return toPixels(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPixels(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
