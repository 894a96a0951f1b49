/*
 * Custom view that draws a square ring: a faded full circle as the track, with an arc over it for
 * progress that starts at the top and runs clockwise. Thickness, progress and color come from the
 * CircularProgressBar styleable attributes at construction. The setters change them later and
 * update both paints. onMeasure sizes the view and the ring rectangle, which onDraw then only
 * reads.
 */
package com.renlario.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renlario.juicebox.R.styleable;

/**
 * A simple Circular progress bar View
 */
public class CircularProgressBar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF progressRect;
    /**
     * Stroke width in pixels; it stays 4 unless the layout sets progressBarThickness.
     */
    private float strokeWidth = 4.0f;
    /**
     * Fraction of the circle to fill, where 1 is a full ring. It is used as given, without
     * clamping.
     */
    private float progress = 0;
    private int color;
    /**
     * -90 degrees puts the start of the arc at twelve o'clock, since Canvas angles start at three
     * o'clock.
     */
    private int startAngle = -90;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinearInterpolator();
        color = Color.DKGRAY;

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        progressRect = new RectF();

        // The TypedArray must be recycled once it has been read, hence the finally block.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, styleable.CircularProgressBar, 0, 0);


        try {
            strokeWidth = a.getDimension(styleable.CircularProgressBar_progressBarThickness, strokeWidth);
            progress = a.getFloat(styleable.CircularProgressBar_progress, progress);
            color = a.getInt(styleable.CircularProgressBar_progressBarColor, color);
        } finally {
            a.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses the same color at 30% of its alpha; see withAlpha.
        backgroundPaint.setColor(withAlpha(color, .3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(float i) {
        progress = i;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(progressRect, backgroundPaint);
        // The sweep is progress times 360; for example 0.25 gives a 90-degree arc from the top to
        // the right.
        float angle = 360 * progress;
        canvas.drawArc(progressRect, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the smaller of the measured width and height so the view is always square.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);

        // The rectangle is inset by half the stroke so the stroke, drawn centred on the oval's
        // edge, stays inside the view. For example, a 100 px view with a 4 px stroke gets the
        // rectangle 2..98.
        float halfWidth = strokeWidth / 2f;
        progressRect.set(halfWidth, halfWidth, min - halfWidth, min - halfWidth);
    }

    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(withAlpha(color, .3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // requestLayout runs onMeasure again, which rebuilds progressRect with the new inset.
        requestLayout();
    }

    /**
     * Scales the existing alpha instead of replacing it: an opaque 255 at 0.3 rounds to 77, and a
     * color with alpha 100 gives 30.
     */
    public int withAlpha(int color, float alpha) {
        int originalAlpha = Color.alpha(color);
        int newAlpha = Math.round(originalAlpha * alpha);
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
