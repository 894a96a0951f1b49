/*
 * Lays children out inside the largest square that fits the padded content area, centred both
 * ways. onMeasure, onLayout and onSizeChanged each get that square from computeSquare. Each
 * visible child's rect comes from its SquareLayoutParams, either as fractions of the square or as
 * a fixed rect. Children are measured exactly to that rect, and onLayout recomputes the same rect
 * from the final size before placing them. computeSquare also records the padded content width in
 * squareSize, which SquareAwareLayoutParams reads.
 */
package com.renlario.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AspectSquareLayout extends ViewGroup {

	/**
	 * Last square seen by onSizeChanged; invalidateBounds redraws only this region.
	 */
	protected Rect bounds = new Rect();
	private int squareSize = 0;


	public AspectSquareLayout(Context context) {
		super(context);
	}

	public AspectSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected boolean checkLayoutParams(LayoutParams p) {
	    return p instanceof SquareLayoutParams;
	}

	public LayoutParams generateLayoutParams(AttributeSet attrs) {
	    return new SquareLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect square = computeSquare(r - l, b - t);
		Rect r2 = new Rect();
		for(int i=0, count = getChildCount();i < count;i++){
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			getChildRect(child, r2, square);
			child.layout(r2.left, r2.top, r2.right, r2.bottom);
		}
	}

	/**
	 * Static so other code can ask where a child goes; the cast relies on checkLayoutParams and
	 * generateLayoutParams having given every child SquareLayoutParams.
	 */
	public static Rect getChildRect(View child, Rect r, Rect parentSquare){
		SquareLayoutParams lp = (SquareLayoutParams)child.getLayoutParams();
		lp.computeBounds(r, parentSquare);
		return r;
	}

	public static void setChildRelativeRect(View child, RectF rect){
		SquareLayoutParams lp = (SquareLayoutParams)child.getLayoutParams();
		lp.setRelativeRect(rect);
		// Requests layout so the new fractions take effect on the next measure and layout pass.
		child.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		// When height is not fixed, it follows width, so a view constrained only in width becomes
		// square; width follows height only when height is fixed and width is not.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			h = Math.max(w, this.getSuggestedMinimumHeight());
			h = resolveSize(h, heightMeasureSpec);
		} else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			w = Math.max(h, this.getSuggestedMinimumWidth());
			w = resolveSize(w, widthMeasureSpec);
		}
		Rect square = computeSquare(w, h);
		Rect r = new Rect();
		for (int i=0, count = getChildCount();i < count;i++){
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			getChildRect(child, r, square);
			child.measure(
					MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY)
			);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Rect square = computeSquare(w, h);
		if (square.equals(bounds)) {
			return;
		}
		bounds.set(square);
	}

	public void invalidateBounds() {
		invalidate(bounds);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new SquareLayoutParams(p);
	}

	private Rect computeSquare(int w, int h){
		Rect r = new Rect();
		int pl = getPaddingLeft(), pr=getPaddingRight(),
				pt=getPaddingTop(), pb=getPaddingBottom();
		w -= pl + pr;
		h -= pt + pb;
		// Content width before clamping, read by SquareAwareLayoutParams.
		squareSize = w;
		// Example: 300x200 with no padding gives squareSize 300, side 200, and the square
		// (50,0)-(250,200).
		if (w > h) w = h;
		r.left = pl + (squareSize-w)/2;
		r.top = pt + (h-w)/2;
		r.right = r.left+w;
		r.bottom = r.top+w;
		return r;
	}

	public static class SquareLayoutParams extends LayoutParams {

		public SquareLayoutParams(){
			super(0, 0);
		}
		public SquareLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public SquareLayoutParams(LayoutParams source){
			super(source);
		}

		protected int computeRight(Rect parentSquare, int w){

			return parentSquare.left + (int)(relativeRect.right * w);
		}

		public Rect computeBounds(Rect out, Rect parentSquare){
			// Fractions win over absoluteRect; e.g. square (50,0)-(250,200) and relativeRect
			// (0.25,0,0.75,0.5) give (100,0)-(200,100).
			if(relativeRect != null) {
				int w = parentSquare.width(), h = parentSquare.height();
				out.set(
						parentSquare.left + (int) (relativeRect.left * w),
						parentSquare.top + (int) (relativeRect.top * h),
						computeRight(parentSquare, w),
						parentSquare.top + (int) (relativeRect.bottom * h)
				);
			} else if (absoluteRect != null) {
				// absoluteRect is copied as given, without offsetting by the square.
				out.set(absoluteRect);
			} else {
				out.set(0, 0, 0, 0);
			}
			return out;
		}

		public RectF relativeRect;
		public Rect absoluteRect;

		public void setRelativeRect(RectF relativeRect) {
			// Copies the caller's rect and drops any absoluteRect so the relative one applies.
			this.relativeRect = relativeRect == null ? null : new RectF(relativeRect);
			this.absoluteRect = null;
		}
	}

	/**
	 * Inner class, so it reads the squareSize recorded by the enclosing layout's most recent
	 * computeSquare call.
	 */
	public class SquareAwareLayoutParams extends SquareLayoutParams {
		@Override
		protected int computeRight(Rect parentSquare, int parentWidth) {
			if(squareSize != 0) {
				int offset = (squareSize - parentWidth) / 2;
				// With square (50,0)-(250,200) and squareSize 300, offset is 50 and right becomes
				// 50 + relativeRect.right * 300.
				return parentSquare.left + (int) (relativeRect.right * (parentSquare.left + parentWidth + offset));
			}
			return super.computeRight(parentSquare, parentWidth);
		}
	}


}
