/*
 * Stand-in for ML Kit's FaceContour (face detection is not served): the points of one contour.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    public static final int UPPER_LIP_BOTTOM = 1;
    public static final int LOWER_LIP_TOP = 2;

    private final int type;
    private final List<PointF> points;

    public FaceContour(int type, List<PointF> points) {
        this.type = type;
        this.points = points;
    }

    public int getFaceContourType() {
        return type;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
