/*
 * Checks the detection helpers: squaring and clamping a face box, cropping a box that reaches past
 * the frame, and the liveness model finding a bright face no narrower than a given width.
 */
package detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.AI.FaceVerify.example.FaceVerifyExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {
    @Test
    public void squaredAndClampedBoxStaysSquareInside() {
        DetectedFace face = new DetectedFace(new Rect(10, 20, 110, 60));
        face.toSquare();
        // Worked: the 100 × 40 box has its centre at y 40, so squaring it to height 100 gives top
        // -10 and bottom 90.
        assertEquals(new Rect(10, -10, 110, 90), face.getRect());
        face.clamp(80, 200);
        // Clamped to an 80-wide area, the box shrinks to an 80 px square so that it stays square.
        assertEquals(new Rect(0, 0, 80, 80), face.getRect());
    }

    @Test
    public void cropperCutsABoxReachingPastTheFrame() {
        Bitmap frame = FaceVerifyExample.picture(100, 40);
        Bitmap crop = FaceCropper.crop(frame, new Rect(60, -20, 160, 50));
        // Only the part of the box inside the frame is cut: x 60 to 100 gives width 40, and y 0 to
        // 50 gives height 50.
        assertEquals(40, crop.getWidth());
        assertEquals(50, crop.getHeight());
        assertEquals(frame.getPixel(60, 0), crop.getPixel(0, 0));
    }

    @Test
    public void modelFindsTheBrightFaceOfAtLeastTheGivenWidth() throws Exception {
        LivenessModel model = new LivenessModel(RuntimeEnvironment.getApplication().getAssets());
        Bitmap frame = FaceVerifyExample.picture(128, 64);
        Rect box = model.detect(frame, 60).get(0).box;
        for (int edge : new int[]{box.left, box.top, 128 - box.right, 128 - box.bottom}) {
            // Each edge must lie within 2 px of 32, so the box is roughly centred in the 128 px
            // frame.
            assertEquals(32, edge, 2);
        }
        // Raising the minimum width one pixel past the found box leaves no match.
        assertTrue(model.detect(frame, box.width() + 1).isEmpty());
        assertTrue(model.detect(FaceVerifyExample.picture(128, 0), 1).isEmpty());
    }
}
