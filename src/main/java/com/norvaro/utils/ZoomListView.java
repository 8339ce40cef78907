package com.norvaro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * A ListView that can be pinch-zoomed (1x to 3x). The rows are drawn scaled; while zoomed, a
 * one-finger drag pans sideways and the list still scrolls up and down. Only drawing is scaled:
 * touches on rows are not mapped, which suits its use, a list of rendered PDF pages.
 */
public class ZoomListView extends ListView {

	static final float MAX_SCALE = 3f;

	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float posX = 0f, posY = 0f;
	private float lastX = 0f, lastY = 0f;

	public ZoomListView(Context context) {
		super(context);
		init(context);
	}

	public ZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float old = scale;
				scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				// Keep the point under the fingers in place.
				float f = scale / old;
				posX = (posX + detector.getFocusX()) * f - detector.getFocusX();
				posY = (posY + detector.getFocusY()) * f - detector.getFocusY();
				clamp();
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Keeps the pan inside the zoomed area.
	 */
	private void clamp() {
		float maxX = getWidth() * (scale - 1f);
		float maxY = getHeight() * (scale - 1f);
		posX = Math.max(0f, Math.min(posX, maxX));
		posY = Math.max(0f, Math.min(posY, maxY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (scale > 1f && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					posX -= ev.getX() - lastX;
					// At the top or the end of the list, a vertical drag pans the zoomed rows.
					float dy = ev.getY() - lastY;
					if ((dy < 0 && !canScrollList(1)) || (dy > 0 && !canScrollList(-1)))
						posY -= dy;
					clamp();
					invalidate();
				}
				lastX = ev.getX();
				lastY = ev.getY();
				break;
		}
		if (ev.getPointerCount() > 1 || scaleDetector.isInProgress())
			return true;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(-posX, -posY);
		canvas.scale(scale, scale);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
