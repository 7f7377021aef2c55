package detection;

import android.graphics.Rect;

/**
 * A face box found by the LivenessModel, in the pixels of the bitmap it was found in.
 */
public class DetectedFace {
    public Rect box;

    public DetectedFace(Rect box) {
        this.box = box;
    }

    /** Makes the box a square about its centre, with the longer side. */
    public void toSquare() {
        int side = Math.max(box.width(), box.height());
        int left = box.centerX() - side / 2;
        int top = box.centerY() - side / 2;
        box.set(left, top, left + side, top + side);
    }

    /** Keeps the box square inside 0..width x 0..height: the side is cut to fit, then shifted in. */
    public void clamp(int width, int height) {
        int side = Math.min(Math.min(box.width(), box.height()), Math.min(width, height));
        int left = Math.max(0, Math.min(box.left, width - side));
        int top = Math.max(0, Math.min(box.top, height - side));
        box.set(left, top, left + side, top + side);
    }

    public Rect getRect() {
        return new Rect(box);
    }
}
