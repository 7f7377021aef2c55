/*
 * A view that draws a translucent overlay with a circular hole that grows from the centre out to a
 * ring. It also draws an optional tip line above the circle and, when show_progress is set, an arc
 * that fills over a given number of seconds. A single scheduled thread ticks every 20 ms, updating
 * circleRadius and progressSweep and requesting a redraw through postInvalidate, while onDraw
 * reads those values on the UI thread. onMeasure derives the centre, ring radius, arc bounds and
 * gradient from the view size. Without show_progress, the constructor starts the animation itself;
 * with it, a caller must call startCountDown, and destroyView stops the ticking.
 */
package com.AI.FaceVerify.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import util.DisplayUtils;

import com.AI.FaceVerify.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FaceCoverView extends View {
    public final String tag = "FaceVerifyView";

    public float circleRadius;
    public int circleMargin;

    public int progressStartColor, progressEndColor;
    public int tipTextColor, tipTextSize;
    public int radius, viewWidth, viewHeight;
    public float strokeWidth;

    public Paint ringPaint, textPaint, progressPaint;

    public Point center = new Point();
    public RectF arcRect = new RectF();
    /**
     * The canvas measures 0 degrees at three o'clock going clockwise, so rotating by 270 starts
     * the arc at twelve o'clock.
     */
    public int startAngle = 270;
    public int sweepAngle = 360;
    public float progressSweep = 0;

    public String tipText;
    public SweepGradient gradientShader;
    public ScheduledExecutorService animatorService;

    public boolean showProgress = false;
    public boolean visible = false;
    /**
     * Volatile because the timer thread and callers of destroyView both write it.
     */
    public volatile boolean animationFinished = false;
    public boolean active = true;

    public FaceCoverView(Context context) {
        this(context, null);
    }

    public FaceCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleRadius = 0;
        // Fallback sizes used by onMeasure when a measure spec is not EXACTLY.
        viewWidth = 400;
        viewHeight = 400;
        circleMargin = 5;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
        circleMargin = typedArray.getDimensionPixelSize(R.styleable.FaceView_circle_margin, 10);
        tipTextColor = typedArray.getColor(R.styleable.FaceView_tip_text_color, Color.BLACK);
        tipTextSize = typedArray.getDimensionPixelSize(R.styleable.FaceView_tip_text_size, DisplayUtils.sp2px(context, 22.0f));
        tipText = typedArray.getString(R.styleable.FaceView_tip_text);
        progressStartColor = typedArray.getColor(R.styleable.FaceView_progress_start_color, getResources().getColor(R.color.half_grey));
        progressEndColor = typedArray.getColor(R.styleable.FaceView_progress_end_color, getResources().getColor(R.color.half_grey));
        showProgress = typedArray.getBoolean(R.styleable.FaceView_show_progress, false);

        typedArray.recycle();

        initPaints(context);
    }

    public void startCountDownAnimator(final float second) {
        animationFinished = false;
        // Ticks come every 20 ms, so 50 per second; for second = 5 this is 360/5/50 + 0.01 = 1.45
        // degrees per tick, reaching 360 after 249 ticks, just under 5 s. second = 0 gives
        // infinity, which clamps to a full ring on the first tick.
        float degreesPerTick = ((360.0f / second) / 50f) + 0.01f;
        progressSweep = 0;
        // A restart stops the running countdown before its field is replaced.
        if (animatorService != null) {
            animatorService.shutdown();
        }
        animatorService = Executors.newSingleThreadScheduledExecutor();
        animatorService.scheduleAtFixedRate(() -> {
            if (visible) {
                // For radius 190, the hole passes it after 9 ticks (198) and is clamped; while
                // radius is still 0 before measuring, no clamp applies.
                circleRadius += 22;  // grow the cleared circle up to the ring
                if (circleRadius > radius && radius != 0) {
                    circleRadius = radius;
                    visible = false;
                    // Without a progress arc, the finished reveal ends the animation; with one,
                    // the filled arc does.
                    if (!showProgress) {
                        animationFinished = true;
                    }
                }
            }
            if (active) {
                if (showProgress) {
                    progressSweep = progressSweep + degreesPerTick;
                    if (progressSweep >= sweepAngle) {
                        progressSweep = sweepAngle;
                        animationFinished = true;
                    }
                }
            }
            postInvalidate();
            if (animationFinished) {
                // Shutting down from inside its own task prevents any later runs.
                animatorService.shutdown();
            }
        }, 100, 20, TimeUnit.MILLISECONDS);
    }

    public void startCountDown(float second) {
        if (!showProgress) {
            return;
        }
        startCountDownAnimator(second);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(viewWidth, viewHeight);

        center.x = viewWidth / 2;
        center.y = viewHeight / 2;
        // Radius comes from the width only; for example, width 400 and margin 10 give centre x 200
        // and radius 190.
        radius = viewWidth / 2 - circleMargin;

        // The stroke is centred on the rect edge at radius plus half a stroke, so the ring's inner
        // edge lies exactly on the radius, just outside the cleared circle.
        arcRect.left = center.x - radius - strokeWidth/2.0f;
        arcRect.top = center.y - radius - strokeWidth/2.0f;
        arcRect.right = center.x + radius + strokeWidth/2.0f;
        arcRect.bottom = center.y + radius + strokeWidth/2.0f;
        gradientShader = new SweepGradient(center.x, center.y, progressStartColor, progressEndColor);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The hole grows only while this is true.
        visible = visibility == VISIBLE;
    }

    public int getMargin() {
        return circleMargin;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    public void setTipText(String text) {
        tipText = text;
        postInvalidate();
    }

    public void destroyView() {
        animationFinished = true;
        active = false;
        if (animatorService != null && !animatorService.isShutdown()) {
            animatorService.shutdown();
        }
    }

    public final void initPaints(Context context) {
        // Keeps the screen on while this view is attached to a window.
        setKeepScreenOn(true);
        strokeWidth = DisplayUtils.dip2px(context, 3.0f);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(9);
        textPaint.setColor(tipTextColor);
        textPaint.setTextSize(tipTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.half_grey));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        if (!showProgress) {
            // showProgress is already read in the constructor, so this starts the reveal animation
            // at construction; the 10 s only sets the arc speed, which is not drawn here.
            startCountDownAnimator(10);
        }
    }

    public final void drawView(Canvas canvas) {
        canvas.save();
        drawMask(canvas);
        drawTipText(canvas);
        if (showProgress) {
            drawProgress(canvas);
        }
        canvas.restore();
    }

    public final void drawMask(Canvas canvas) {
        Path path = new Path();
        path.addCircle(center.x,center.y, circleRadius, Path.Direction.CW);
        // The DIFFERENCE clip removes the circle, so the fill below leaves the hole uncovered.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.clipRect(0,0,viewWidth, viewHeight);
        canvas.drawColor(getResources().getColor(R.color.half_white));
    }

    public final void drawProgress(Canvas canvas) {
        // The rotation lasts until restore in drawView; the text is drawn before it and stays
        // unrotated.
        canvas.rotate(startAngle, center.x, center.y);
        canvas.drawArc(arcRect, 0, sweepAngle, false, ringPaint);
        progressPaint.setShader(gradientShader);
        canvas.drawArc(arcRect, 0, progressSweep, false, progressPaint);
    }

    public final void drawTipText(Canvas canvas) {
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        // Only centerX is used, which works out to viewWidth / 2.
        Rect rect = new Rect(circleMargin, center.y - radius, circleMargin + (viewWidth - 2*circleMargin), center.y - radius + (viewWidth - 2*circleMargin)/4);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The baseline sits one full text height above the top of the ring, so the text appears
        // above the circle.
        canvas.drawText(tipText,rect.centerX(), center.y - radius - textHeight, textPaint);
    }
}
