/*
 * Square dial that draws a stack of DialLayer drawables beneath its child views and turns touch
 * angles into integer positions on an arc. Touch events go to a TouchGestureHandler built with
 * this view as its target provider. resolveTouchTarget defers to the DialTouchListener to pick the
 * TouchListener for a touch, and a DialLayer is one such listener. A driven layer maps each
 * touch's angle to a position, snaps or animates its rotation, and reports press, change and
 * release to its DialLayerListener.
 */
package com.renlario.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A circular control where layers can be added on top of each other and moved around the
 * outer perimeter.  Each layer is rendered with a centered and scaled drawable that can be
 * optionally driven with a touch map.
 */
public class DialView extends AspectSquareLayout implements TouchGestureHandler.TouchTargetProvider {

    /**
     * Picks the listener for a touch. While none is set, resolveTouchTarget returns null.
     */
    public interface DialTouchListener {
        TouchGestureHandler.TouchListener resolveTouchTarget(int source, MotionEvent event);
    }

    /**
     * onLayerPositionChanged fires whenever setPosition actually moves the layer. onLayerReleased
     * reports confirmed only when the position changed during the press and the release was not a
     * cancel.
     */
    public interface DialLayerListener {
        void onLayerPressed(DialLayer layer);
        void onLayerPositionChanged(DialLayer layer, int position, boolean accepted);
        void onLayerReleased(DialLayer layer, boolean confirmed);
    }

    /**
     * One drawable on the dial. A rotating layer keeps a position in minPosition..maxPosition,
     * mapped linearly onto the clockwise arc from startAngle to endAngle. That arc wraps through 0
     * when the start is greater than the end.
     */
    public class DialLayer implements ValueAnimator.AnimatorUpdateListener, TouchGestureHandler.TouchListener {

        private Drawable drawable;
        private Rect bounds = new Rect();
        private ValueAnimator animator;
        private DialLayerListener listener;
        /**
         * pendingChange records whether the position moved during the current press, and it
         * decides the confirmed flag on release.
         */
        private boolean rotates, clampToRange, visible, pressed, pendingChange;
        private float angle, startAngle, endAngle;
        /**
         * pendingPosition holds the position at press time, or the latest non-accepted position
         * set during a press; release(true) restores it.
         */
        private int position, minPosition, maxPosition, pendingPosition;

        DialLayer(boolean rotates, boolean clampToRange) {
            this.rotates = rotates;
            this.clampToRange = clampToRange;
            visible = true;
        }

        private void refreshAngle(boolean force) {
            // A direct set must stop any running animation, or the animation's next frame would
            // overwrite the new angle.
            if (!force && animator != null)
                animator.cancel();
            float newAngle = angleForPosition(this.position);
            setAngle(newAngle, force);
        }

        public DialLayer setDrawable(Drawable drawable) {
            if (this.drawable == drawable)
                return this;
            this.drawable = drawable;
            invalidate();
            return this;
        }

        public DialLayer setVisible(boolean visible) {
            if (this.visible == visible)
                return this;
            this.visible = visible;
            invalidate();
            return this;
        }

        @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float newAngle = (Float) valueAnimator.getAnimatedValue();
            // The animation may run through negative angles to cross 0; those are folded back into
            // 0..360.
            setAngle((newAngle < 0) ? newAngle + 360 : newAngle, false);
        }

        public void press() {
            if (pressed)
                return;
            pressed = true;
            pendingChange = false;
            // Remembers the position at press so that a cancelled drag can return to it.
            pendingPosition = position;
            if (listener != null)
                listener.onLayerPressed(this);
        }

        public DialLayer setAngleRange(float start, float end) {
            // Angles are clamped to 0..360. A start greater than the end marks a range that wraps
            // through 0.
            startAngle = clamp(0, 360, start);
            endAngle = clamp(0, 360, end);
            refreshAngle(false);
            return this;
        }

        public boolean isPressed() {
            return pressed;
        }

        public DialLayer setRange(int min, int max) {
            minPosition = min;
            maxPosition = max;
            refreshAngle(false);
            return this;
        }

        public DialLayer setPosition(int pos, boolean force, boolean accept) {
            // Only rotating layers have positions.
            if (!rotates)
                throw new UnsupportedOperationException("Cannot set position for non-rotating layer");
            if (clampToRange)
                pos = clamp(minPosition, maxPosition, pos);
            // While the layer is held, a position pushed without accept is stored rather than
            // shown, and release(true) applies the stored value.
            if (pressed && !accept) {
                pendingPosition = pos;
                return this;
            }
            // An unchanged position neither redraws nor notifies.
            if (position == pos)
                return this;
            position = pos;
            if (pressed)
                pendingChange = true;
            refreshAngle(force);
            if (listener != null)
                listener.onLayerPositionChanged(this, pos, accept);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public int positionForTouch(MotionEvent e) {
            return positionForAngle(angleOf(e));
        }

        public DialLayer setLayerListener(DialLayerListener listener) {
            this.listener = listener;
            return this;
        }

        void drawLayer(Canvas canvas, Rect outerBounds) {
            if (drawable == null || !visible)
                return;
            int save = canvas.save();
            // Fits the drawable's aspect ratio inside the dial rect and rotates around the center
            // of the fitted rect.
            Rect damped = computeBounds(outerBounds);
            if (rotates)
                canvas.rotate(angle, damped.centerX(), damped.centerY());
            drawable.setBounds(damped);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }

        private Rect computeBounds(Rect bounds) {
            // Reuses the layer's own rect to avoid allocating on every draw. Example: a 200x200
            // dial with a 50x100 drawable gives a 100x200 rect shifted 50 px right.
            Rect dest = this.bounds;
            dest.set(bounds);
            int w, h, targetW = drawable.getIntrinsicWidth(), targetH = drawable.getIntrinsicHeight();
            if (targetW < targetH) {
                w = dest.width() * targetW / targetH;
                h = dest.height();
            } else {
                h = dest.height() * targetH / targetW;
                w = dest.width();
            }
            dest.left += (dest.width() - w) / 2;
            dest.top += (dest.height() - h) / 2;
            dest.right = dest.left + w;
            dest.bottom = dest.top + h;
            return dest;
        }

        private void setAngle(float newAngle, boolean force) {
            if (newAngle == angle)
                return;
            if (force) {
                if (animator != null)
                    animator.cancel();
                float oldAngle = angle;
                // With start 300 and end 60, moving from 350 to 10 would otherwise sweep 340
                // degrees backward; shifting the old angle to -10 animates 20 degrees forward
                // instead.
                if (startAngle > endAngle) { // wrap to avoid a large animation across discontinuity
                    if (oldAngle <= endAngle && newAngle > endAngle)
                        newAngle = newAngle - 360;
                    else if (oldAngle >= startAngle && newAngle < startAngle)
                        oldAngle = oldAngle - 360;
                }
                animator = ValueAnimator.ofFloat(oldAngle, newAngle);
                // Forced changes animate over one second; all others jump at once and redraw.
                animator.setDuration(1000);
                animator.addUpdateListener(this);
                animator.start();
            } else {
                angle = newAngle;
                invalidate();
            }
        }

        private float angleForPosition(int position) {
            position = clamp(minPosition, maxPosition, position);
            // Example with range 0..10: an arc from 30 to 330 maps 5 to 180. With an arc from 300
            // to 60, the end becomes 420 and 5 maps to 360, which folds to 0.
            float position01 = (float) (position - minPosition) / (maxPosition - minPosition);
            if (startAngle < endAngle)
                return startAngle + (endAngle - startAngle) * position01;
            else {
                float correctedEnd = endAngle + 360;
                float newAngle = startAngle + (correctedEnd - startAngle) * position01;
                return (newAngle < 360) ? newAngle : newAngle - 360;
            }
        }

        private int positionForAngle(float angle) {
            float percent01;
            if (startAngle < endAngle) {
                angle = DialView.clamp(startAngle, endAngle, angle);
                percent01 = (angle - startAngle) / (endAngle - startAngle);
            } else {
                // Angles in the gap outside a wrapping arc snap to the nearer end.
                if (angle < startAngle && angle > endAngle) {
                    float distanceToStart = startAngle - angle;
                    float distanceToEnd = angle - endAngle;
                    if (distanceToStart < distanceToEnd)
                        angle = startAngle;
                    else
                        angle = endAngle;
                }
                float offset = (angle >= startAngle) ? angle - startAngle
                        : (angle - startAngle) + 360;
                // Example: on an arc from 300 to 60, angle 30 gives an offset of 90 in a
                // 120-degree span, i.e. 0.75. With range 0..10 that is position 7, because the int
                // cast truncates.
                percent01 = offset / (endAngle - startAngle + 360);
            }
            return minPosition + (int) ((maxPosition - minPosition) * percent01);
        }

        @Override public boolean onTouch(TouchGestureHandler.TouchAction action, MotionEvent event) {
            switch (action) {
                case DOWN:
                    // Stops parent views from intercepting the drag once a layer is pressed.
                    requestDisallowInterceptTouchEvent(true);
                    press();
                    break;
                case MOVE:
                    setPosition(positionForTouch(event), false, true);
                    break;
                case UP:
                    // The final touch point is applied before release, so the confirmed flag
                    // accounts for it.
                    setPosition(positionForTouch(event), false, true);
                    release(false);
                    break;
                case CANCEL:
                    release(true);
                    break;
                default:
                    break;
            }
            return true;
        }

        public void release(boolean cancel) {
            if (!pressed)
                return;
            pressed = false;
            // pressed is cleared first, so the restore below is applied and notifies without
            // marking a change.
            if (cancel)
                setPosition(pendingPosition, true, true);
            if (listener != null)
                listener.onLayerReleased(this, pendingChange && !cancel);
        }

    }

    // Angle of the touch around the center in degrees, 0 at the top, growing clockwise
    private float angleOf(MotionEvent event) {
        float x = bounds.centerX() - event.getX();
        double rads = Math.atan2(bounds.centerY() - event.getY(), x);
        // atan2 returns -pi..pi, and non-positive results are moved into 0..2pi before the
        // quarter-turn offset. Traced: a touch straight above the center gives pi/2, so 90 + 270 =
        // 0 degrees; to the right gives 90, and below gives 180.
        if (!(rads > 0))
            rads += Math.PI * 2.0;
        return (float) ((rads * 360.0 / (Math.PI * 2.0) + 270.0) % 360.0);
    }

    private ArrayList<DialLayer> layers = new ArrayList<>();
    private TouchGestureHandler touchHandler = new TouchGestureHandler(this);
    private DialTouchListener listener;

    public DialView(Context context) {
        super(context);
        init();
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    /**
     * Layers paint in list order before super.draw. Child views therefore appear above every
     * layer, and later layers appear above earlier ones.
     */
    @Override public void draw(Canvas canvas) {
        for (DialLayer layer : layers)
            layer.drawLayer(canvas, bounds);
        super.draw(canvas);
    }

    @Override public Rect getBounds() {
        return bounds;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent event) {
        // The gesture handler only sees touches while the view is enabled; the base handling runs
        // in every case.
        boolean handled = isEnabled() && touchHandler.onTouchEvent(event);
        handled |= super.onTouchEvent(event);
        return handled;
    }

    public void setInputMap(int resId) {
        touchHandler.setBitmapResource(getResources(), resId);
    }

    public void setListener(DialTouchListener listener) {
        this.listener = listener;
    }

    public void setViewAlpha(View view, int alpha) {
        // Asks the touch handler for the bounds of the region with this color and passes them to
        // setChildRelativeRect.
        setChildRelativeRect(view, touchHandler.findColorBounds(alpha));
    }

    public DialLayer addDefaultLayer(int index, boolean range) {
        // The range flag becomes the rotates flag, and clamping is always on.
        return addLayer(index, range, true);
    }

    public void setInputMap(Bitmap inputMap) {
        touchHandler.setBitmap(inputMap);
    }

    public DialLayer addLayer(int index, boolean rotates, boolean clampToRange) {
        DialLayer layer = new DialLayer(rotates, clampToRange);
        // A negative index appends, which puts the layer on top.
        layers.add((index < 0) ? layers.size() : index, layer);
        invalidate();
        return layer;
    }

    @Override public TouchGestureHandler.TouchListener resolveTouchTarget(int alpha, MotionEvent event) {
        return (listener != null) ? listener.resolveTouchTarget(alpha, event) : null;
    }

    /**
     * Children show their pressed state at once instead of after the tap delay.
     */
    @Override public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * The argument order is min, max, value.
     */
    public static float clamp(float min, float max, float value) {
        if (value > max)
            return max;
        if (value < min)
            return min;
        return value;
    }

    public static int clamp(int min, int max, int value) {
        if (value > max)
            return max;
        if (value < min)
            return min;
        return value;
    }

}
