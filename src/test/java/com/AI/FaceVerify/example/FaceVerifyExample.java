package com.AI.FaceVerify.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;
import androidx.fragment.app.FragmentActivity;

import com.AI.FaceVerify.R;
import com.AI.FaceVerify.graphic.FaceTipsOverlay;
import com.AI.FaceVerify.verify.FaceActionVerifier;
import com.AI.FaceVerify.verify.FaceProcessBuilder;
import com.AI.FaceVerify.verify.ProcessCallBack;
import com.AI.FaceVerify.view.CameraXAnalyzeFragment;
import com.AI.FaceVerify.view.FaceCoverView;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceLandmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import face.similarity.FaceSimilarity;

/**
 * The library's example: an activity hosts the camera fragment with a cover view and a tips
 * overlay; the verifier asks for two random actions, and once both are done scores the live face
 * against a base picture. The stand-in camera sees a face, and the stand-in detector is handed the
 * readings of a person doing what is asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontCamera.Planes.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class FaceVerifyExample {
    static final int FACE_SIDE = 500;

    @Test
    public void verifiesTwoActionsThenScoresTheLiveFace() throws Exception {
        FrontCamera.install(RuntimeEnvironment.getApplication());
        // Android starts ML Kit from the manifest's provider when the app starts; Robolectric does
        // not, and other tests may have started it already.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity), camera = new FrameLayout(activity);
        camera.setId(View.generateViewId());
        root.addView(camera);
        FaceCoverView cover = new FaceCoverView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.show_progress, "true").build());
        FaceTipsOverlay overlay = new FaceTipsOverlay(activity);
        root.addView(cover);
        root.addView(overlay);
        activity.setContentView(root);

        List<Integer> tips = new CopyOnWriteArrayList<>();
        ProcessCallBack callBack = new ProcessCallBack() {
            public void onProcessTips(int code) {
                System.out.println("tip: " + code);
                tips.add(code);
                cover.setTipText("tip " + code);
            }

            public void onTimeOutStart(long seconds) {
                cover.startCountDown(seconds);
            }
        };
        FaceSimilarity similarity = new FaceSimilarity(activity.getAssets()) {
        };
        Bitmap base = picture(300, 180);
        AtomicReference<Float> score = new AtomicReference<>();
        FaceActionVerifier verifier = new FaceActionVerifier(
                new FaceProcessBuilder(activity, overlay, true, callBack, 30)) {
            public void processFrame(Bitmap face) {
                float s = similarity.compare(base, face);
                System.out.println("score: " + s);
                score.set(s);
            }
        };
        CameraXAnalyzeFragment fragment = CameraXAnalyzeFragment.newInstance(CameraXAnalyzeFragment.CAMERA_ORIGINAL);
        fragment.setOnAnalyzerListener(new CameraXAnalyzeFragment.onAnalyzeData() {
            public void analyze(@NonNull ImageProxy image) {
                verifier.processImage(image, 0);
            }

            public void analyze(byte[] rgbBytes, int outWidth, int outHeight) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(camera.getId(), fragment).commitNow();
        FrontCamera.await(() -> fragment.cameraProvider != null);

        List<Integer> asked = new ArrayList<>();
        for (int action : verifier.actionSequence) {
            for (Face face : doing(action)) {
                asked.add(action);
                verifier.detector.show(List.of(face));
                int before = tips.size();
                FrontCamera.post(FrontCamera.analysis(fragment), FACE_SIDE, 128, 128);
                FrontCamera.await(() -> tips.size() > before);
            }
        }
        FrontCamera.await(() -> tips.contains(10086));
        FrontCamera.post(FrontCamera.analysis(fragment), FACE_SIDE, 128, 128);
        FrontCamera.await(() -> score.get() != null);

        asked.add(10086);
        assertEquals(asked, tips);
        assertTrue(score.get() > 0f && score.get() < 1f);
    }

    /** A grey picture of the given size holding a bright square face of the given side. */
    public static Bitmap picture(int size, int side) {
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | FrontCamera.luma(i % size, i / size, size, size, side) * 0x010101;
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** The readings of a person doing the action, frame by frame. */
    static List<Face> doing(int action) {
        switch (action) {
            case 1:
                return Arrays.asList(face(5, 0f, 0f, 0f), face(20, 0f, 0f, 0f), face(5, 0f, 0f, 0f), face(20, 0f, 0f, 0f));
            case 2:
                return Arrays.asList(face(5, 0.9f, 0f, 0f), face(5, 0.9f, 0f, 0f));
            case 3:
                return Arrays.asList(face(5, 0f, 0f, 0f));
            case 4:
                return Arrays.asList(face(5, 0f, 0f, -20f), face(5, 0f, 0f, 20f));
            default:
                return Arrays.asList(face(5, 0f, -6f, 0f), face(5, 0f, 6f, 0f));
        }
    }

    /** A face with all landmarks, the lips the given gap apart, eyes closed but for a smile. */
    static Face face(float lipGap, float smile, float pitch, float yaw) {
        List<FaceLandmark> landmarks = new ArrayList<>();
        for (int type : new int[]{FaceLandmark.NOSE_BASE, FaceLandmark.MOUTH_BOTTOM, FaceLandmark.MOUTH_LEFT,
                FaceLandmark.MOUTH_RIGHT, FaceLandmark.LEFT_EYE, FaceLandmark.RIGHT_EYE}) {
            landmarks.add(new FaceLandmark(type, new PointF(100, 100)));
        }
        List<FaceContour> lips = Arrays.asList(
                new FaceContour(FaceContour.UPPER_LIP_BOTTOM, Arrays.asList(new PointF(90, 150), new PointF(100, 150))),
                new FaceContour(FaceContour.LOWER_LIP_TOP, Arrays.asList(new PointF(90, 150 + lipGap), new PointF(100, 150 + lipGap))));
        float eyes = smile > 0 ? 1f : 0.1f;
        return new Face(landmarks, lips, smile, eyes, eyes, pitch, yaw);
    }
}
