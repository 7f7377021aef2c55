package com.AI.FaceVerify.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

/**
 * Draws a face's contour points as small dots on its FaceTipsOverlay.
 */
public class FaceTipsDrawable {
    public final FaceTipsOverlay overlay;
    public final Paint dotPaint = new Paint();
    public volatile Face face;

    public FaceTipsDrawable(FaceTipsOverlay overlay) {
        this.overlay = overlay;
        dotPaint.setColor(Color.GREEN);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setFace(Face face) {
        this.face = face;
        overlay.postInvalidate();
    }

    public void draw(Canvas canvas) {
        Face current = face;
        if (current == null) {
            return;
        }
        for (FaceContour contour : current.getAllContours()) {
            for (PointF point : contour.getPoints()) {
                canvas.drawCircle(point.x, point.y, 4f, dotPaint);
            }
        }
    }
}
