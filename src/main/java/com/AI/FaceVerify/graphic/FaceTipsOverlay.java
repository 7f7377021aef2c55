package com.AI.FaceVerify.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view, usable in a layout, that draws the FaceTipsDrawables added to it.
 */
public class FaceTipsOverlay extends View {
    public final List<FaceTipsDrawable> drawables = new ArrayList<>();

    public FaceTipsOverlay(Context context) {
        this(context, null);
    }

    public FaceTipsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(FaceTipsDrawable drawable) {
        synchronized (drawables) {
            drawables.add(drawable);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (drawables) {
            drawables.clear();
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawables) {
            for (FaceTipsDrawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }
    }
}
