/*
 * Tests the camera fragment under Robolectric, with the camera shadow from the example installed
 * in place of real hardware. host dims the window to 0.3 brightness and adds the fragment of the
 * given type. The listener it registers stores whatever each analyze callback receives. host then
 * polls until the fragment holds a camera provider. Each test posts a frame into the bound
 * analysis use case, waits for it to reach the listener, and checks its format, size or colours.
 * The first test also checks view rebinding, lens switching and the brightness restore.
 */
package com.AI.FaceVerify.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.fragment.app.FragmentActivity;

import com.AI.FaceVerify.convert.DataConvertUtils;
import com.AI.FaceVerify.example.FrontCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontCamera.Planes.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraXAnalyzeFragmentTest {
    /**
     * Holds the Integer image format from the ImageProxy callback or the byte array from the RGB
     * callback. The tests poll until it is non-null.
     */
    final AtomicReference<Object> frame = new AtomicReference<>();
    /**
     * The frame as a bitmap, converted with a 90 degree turn, so its size shows whether the
     * rotation happened.
     */
    final AtomicReference<Bitmap> rotated = new AtomicReference<>();
    ActivityController<FragmentActivity> controller;
    CameraXAnalyzeFragment fragment;

    private void host(String type) throws Exception {
        FrontCamera.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        WindowManager.LayoutParams attributes = controller.get().getWindow().getAttributes();
        // A brightness other than full is set before the fragment attaches, so the tests can see
        // it raised to 1 and later restored to 0.3.
        attributes.screenBrightness = 0.3f;
        controller.get().getWindow().setAttributes(attributes);
        fragment = CameraXAnalyzeFragment.newInstance(type);
        fragment.setOnAnalyzerListener(new CameraXAnalyzeFragment.onAnalyzeData() {
            public void analyze(@NonNull ImageProxy image) {
                rotated.set(DataConvertUtils.imageProxy2Bitmap(image, 90));
                frame.set(image.getFormat());
            }

            public void analyze(byte[] rgbBytes, int outWidth, int outHeight) {
                // RGB output is expected to be packed at three bytes per pixel with no row
                // padding.
                assertEquals(outWidth * outHeight * 3, rgbBytes.length);
                frame.set(rgbBytes);
            }
        });
        // commitNow attaches the fragment synchronously, so its lifecycle has started before the
        // polling below.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The provider is not yet set when the transaction returns, so the test polls for it
        // instead of asserting at once.
        FrontCamera.await(() -> fragment.cameraProvider != null);
    }

    private float brightness() {
        return controller.get().getWindow().getAttributes().screenBrightness;
    }

    private int lens() {
        // Reads the lens facing of the camera that the fragment's current analysis use case is
        // bound to.
        return FrontCamera.analysis(fragment).getCamera().getCameraInfo().getLensFacing();
    }

    @Test
    public void originalFrameReachesListenerAtFullBrightnessNewViewRebindsAndLensFlips() throws Exception {
        host(CameraXAnalyzeFragment.CAMERA_ORIGINAL);
        // Starting the fragment raised the window to full brightness, replacing the 0.3 set in
        // host.
        assertEquals(1f, brightness(), 0f);

        FrontCamera.post(FrontCamera.analysis(fragment), 100, 128, 128);
        FrontCamera.await(() -> frame.get() != null);
        // CAMERA_ORIGINAL passes the camera's ImageProxy through unconverted, so the listener sees
        // its YUV format.
        assertEquals(ImageFormat.YUV_420_888, frame.get());
        // The 1280x720 frame turned a quarter.
        assertEquals(720, rotated.get().getWidth());
        assertEquals(1280, rotated.get().getHeight());

        // A new view unbinds the use cases of the old one.
        ImageAnalysis first = FrontCamera.analysis(fragment);
        // Detaching and reattaching keeps the fragment but destroys and recreates its view.
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Unbinding happens after the transaction returns, so it is polled for.
        FrontCamera.await(() -> !fragment.cameraProvider.isBound(first));
        // The new view built its own ImageAnalysis instead of reusing the old one.
        assertNotSame(first, FrontCamera.analysis(fragment));

        // Each call flips between front and back, so two calls bring the fragment back to the
        // front lens.
        fragment.switchCamera();
        FrontCamera.await(() -> lens() == CameraSelector.LENS_FACING_BACK);
        fragment.switchCamera();
        FrontCamera.await(() -> lens() == CameraSelector.LENS_FACING_FRONT);

        controller.pause().stop();
        // After stop, the window is back at the 0.3 that host set.
        assertEquals(0.3f, brightness(), 0f);
    }

    @Test
    public void rgbFrameReachesListenerAsBytesOfTheRightColours() throws Exception {
        host(CameraXAnalyzeFragment.CAMERA_RGB_BYTE);
        // Luma 20, both chroma at 255: R = 20 + 1.402 * 127, G below zero, B = 20 + 1.772 * 127.
        FrontCamera.post(FrontCamera.analysis(fragment), 0, 255, 255);
        FrontCamera.await(() -> frame.get() != null);
        byte[] rgb = (byte[]) frame.get();
        // Only the first pixel is checked. Worked: R 20 + 178.05 gives 198, B 20 + 225.04 gives
        // 245, and the negative green is expected to clamp to 0 rather than wrap.
        assertArrayEquals(new byte[]{(byte) 198, 0, (byte) 245}, new byte[]{rgb[0], rgb[1], rgb[2]});
    }
}
