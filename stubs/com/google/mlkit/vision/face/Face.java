/*
 * Stand-in for ML Kit's Face (face detection is not served): the readings a test or the example
 * puts in front of the stand-in FaceDetector.
 */
package com.google.mlkit.vision.face;

import java.util.List;

public class Face {
    private final List<FaceLandmark> landmarks;
    private final List<FaceContour> contours;
    private final Float smilingProbability;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final float headEulerAngleX;
    private final float headEulerAngleY;

    /**
     * Unlike ML Kit, whose faces come only from a detector, this stub takes every reading through
     * a public constructor.
     */
    public Face(List<FaceLandmark> landmarks, List<FaceContour> contours, Float smilingProbability,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability,
                float headEulerAngleX, float headEulerAngleY) {
        this.landmarks = landmarks;
        this.contours = contours;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
    }

    /** The landmark of the given type, or null when the face has none. */
    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == type) {
                return landmark;
            }
        }
        return null;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }
}
