package com.AI.FaceVerify.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.AI.FaceVerify.example.FaceVerifyExample;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceActionVerifierTest {
    final List<Integer> tips = new ArrayList<>();
    final List<Bitmap> faces = new ArrayList<>();

    private FaceActionVerifier verifier(boolean gFaceMode) {
        ProcessCallBack callBack = new ProcessCallBack() {
            public void onProcessTips(int code) {
                tips.add(code);
            }

            public void onTimeOutStart(long seconds) {
            }
        };
        return new FaceActionVerifier(new FaceProcessBuilder(RuntimeEnvironment.getApplication(), null, gFaceMode, callBack, 3)) {
            public void processFrame(Bitmap bitmap) {
                faces.add(bitmap);
            }
        };
    }

    @Test
    public void everyStartDrawsTwoDifferentActions() {
        FaceActionVerifier verifier = verifier(true);
        for (int i = 0; i < 50; i++) {
            verifier.initialize();
            assertNotEquals(verifier.actionSequence[0], verifier.actionSequence[1]);
            for (int action : verifier.actionSequence) {
                assertTrue(action >= 1 && action <= 5);
            }
        }
    }

    @Test
    public void frameWithoutFaceGivesMinusThree() {
        verifier(true).processBitmap(FaceVerifyExample.picture(300, 0));
        assertEquals(List.of(-3), tips);
    }

    @Test
    public void timeOutCountsFromTheLastStartGivesMinusTwoAndDropsLaterFrames() {
        FaceActionVerifier verifier = verifier(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        verifier.initialize();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tips.isEmpty());
        assertFalse(verifier.hasTimeout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(-2), tips);
        verifier.processImage(null, 0);
        assertEquals(List.of(-2), tips);
    }

    @Test
    public void detectorFailureWithoutMessageGivesTen() {
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        FaceActionVerifier verifier = verifier(true);
        verifier.detector = new FaceDetector(null) {
            public Task<List<Face>> process(InputImage image) {
                return Tasks.forException(new IllegalStateException());
            }
        };
        verifier.detectFaces(FaceVerifyExample.picture(64, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(10), tips);
    }

    @Test
    public void withoutGFaceModeTheLocatedFaceGoesStraightToProcessFrame() {
        FaceActionVerifier verifier = verifier(false);
        assertNull(verifier.detector);
        verifier.processBitmap(FaceVerifyExample.picture(300, 160));
        assertEquals(1, faces.size());
        assertEquals(faces.get(0).getWidth(), faces.get(0).getHeight());
        assertTrue(tips.isEmpty());
    }
}
