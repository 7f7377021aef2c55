package detection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.AI.FaceVerify.utils.AiUtil;

/**
 * Cuts a face box out of a frame; a box that reaches past the frame is first cut to its bounds.
 */
public final class FaceCropper {
    private FaceCropper() {
    }

    public static Bitmap crop(Bitmap bitmap, Rect rect) {
        Rect inside = new Rect(rect);
        inside.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return AiUtil.cropBitmap(bitmap, inside);
    }
}
