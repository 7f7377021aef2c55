package com.AI.FaceVerify.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric's camera devices, a front camera and a back one, and the picture they
 * see. A frame is a grey ground of luma GROUND with a centred square of luma FACE (the stand-in
 * model's face), and one chroma pair over the whole frame. Tests using it run with
 * {@code @Config(shadows = FrontCamera.Planes.class, qualifiers = "w360dp-h640dp-xxhdpi")}.
 */
public final class FrontCamera {
    public static final int GROUND = 20, FACE = 230;
    static volatile int faceSide, u = 128, v = 128;

    public static void install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int facing : new int[]{CameraMetadata.LENS_FACING_FRONT, CameraMetadata.LENS_FACING_BACK}) {
            CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(cc);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                    CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                    new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
            for (int format : new int[]{0x21, 0x22, 35}) {
                map.addOutputSize(format, new Size(1280, 720)).addOutputSize(format, new Size(640, 480));
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(facing), cc);
        }
    }

    /** Runs the main looper until the condition holds, for a bounded time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The ImageAnalysis that the code under test bound to the owner's lifecycle. */
    public static ImageAnalysis analysis(LifecycleOwner owner) {
        Object repository = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(FrontCamera.class.getClassLoader(),
                        "androidx.camera.lifecycle.LifecycleCameraRepository"), "getInstance");
        Collection<?> cameras = ReflectionHelpers.callInstanceMethod(repository, "getLifecycleCameras");
        for (Object camera : cameras) {
            if (ReflectionHelpers.callInstanceMethod(camera, "getLifecycleOwner") != owner) {
                continue;
            }
            for (UseCase useCase : ReflectionHelpers.<Collection<UseCase>>callInstanceMethod(camera, "getUseCases")) {
                if (useCase instanceof ImageAnalysis) {
                    return (ImageAnalysis) useCase;
                }
            }
        }
        throw new AssertionError("no ImageAnalysis bound");
    }

    /** The luma at (x, y) of a picture holding a centred face of the given side. */
    public static int luma(int x, int y, int width, int height, int side) {
        return Math.abs(x - width / 2) < side / 2 && Math.abs(y - height / 2) < side / 2 ? FACE : GROUND;
    }

    /** Has the camera deliver one frame to the analysis, showing a face of the given side (0: none). */
    public static void post(ImageAnalysis analysis, int side, int chromaU, int chromaV) throws Exception {
        faceSide = side;
        u = chromaU;
        v = chromaV;
        Surface surface = analysis.getSessionConfig().getSurfaces().get(0).getSurface().get();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
    }

    /** Gives the frames of Robolectric's image reader their three YUV_420_888 planes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = getWidth(), height = getHeight();
            byte[] luma = new byte[width * height], chromaU = new byte[luma.length / 4], chromaV = new byte[luma.length / 4];
            for (int i = 0; i < luma.length; i++) {
                luma[i] = (byte) luma(i % width, i / width, width, height, faceSide);
            }
            Arrays.fill(chromaU, (byte) u);
            Arrays.fill(chromaV, (byte) v);
            return new Image.Plane[]{plane(luma, width), plane(chromaU, width / 2), plane(chromaV, width / 2)};
        }

        private static Image.Plane plane(byte[] bytes, int rowStride) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).put(bytes);
            buffer.rewind();
            return new Image.Plane() {
                public int getRowStride() {
                    return rowStride;
                }

                public int getPixelStride() {
                    return 1;
                }

                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
    }
}
