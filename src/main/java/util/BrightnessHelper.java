package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Reads and sets the screen brightness of an activity's window (-1 follows the system).
 */
public final class BrightnessHelper {
    private BrightnessHelper() {
    }

    public static float getBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }
}
