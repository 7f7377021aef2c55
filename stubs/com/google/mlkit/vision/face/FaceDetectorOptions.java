/*
 * Stand-in for ML Kit's FaceDetectorOptions (face detection is not served): holds the settings
 * the verifier asks for; the stand-in detector has no use for them.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int CONTOUR_MODE_ALL = 2;

    public int performanceMode, landmarkMode, classificationMode, contourMode;
    public float minFaceSize;

    public static class Builder {
        private final FaceDetectorOptions options = new FaceDetectorOptions();

        public Builder setPerformanceMode(int mode) {
            options.performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            options.landmarkMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            options.classificationMode = mode;
            return this;
        }

        public Builder setContourMode(int mode) {
            options.contourMode = mode;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            options.minFaceSize = size;
            return this;
        }

        /**
         * Returns the builder's own object, so later setter calls still change it; ML Kit's build
         * returns a separate, immutable options object.
         */
        public FaceDetectorOptions build() {
            return options;
        }
    }
}
