/*
 * Stand-in for ML Kit's FaceDetection (face detection is not served): hands out stand-in
 * detectors.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
