/*
 * Stand-in for ML Kit's FaceLandmark (face detection is not served): a point of the face by type.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public class FaceLandmark {
    public static final int NOSE_BASE = 1;
    public static final int MOUTH_BOTTOM = 2;
    public static final int MOUTH_LEFT = 3;
    public static final int MOUTH_RIGHT = 4;
    public static final int LEFT_EYE = 5;
    public static final int RIGHT_EYE = 6;

    private final int type;
    private final PointF position;

    public FaceLandmark(int type, PointF position) {
        this.type = type;
        this.position = position;
    }

    public int getLandmarkType() {
        return type;
    }

    public PointF getPosition() {
        return position;
    }
}
