// A small stand-in for the TextDrawable library (com.amulyakhare:textdrawable), which no
// registry serves. It has only what the app calls: builder().buildRoundRect(text, color, radius).
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A round rect filled with one colour, with a text centred on it in white.
 */
public class TextDrawable extends ShapeDrawable {

	private final Paint textPaint;
	private final String text;

	private TextDrawable(String text, int color, int radius) {
		super(roundRect(radius));
		this.text = text == null ? "" : text;
		getPaint().setColor(color);
		getPaint().setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private static RoundRectShape roundRect(int radius) {
		float[] radii = new float[8];
		Arrays.fill(radii, radius);
		return new RoundRectShape(radii, null, null);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect r = getBounds();
		if (text.length() == 0 || r.width() <= 0 || r.height() <= 0)
			return;
		// Text half the smaller side high, centred on both axes.
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, r.exactCenterX(), y, textPaint);
	}

	/**
	 * No intrinsic size, so the drawable fills whatever view holds it.
	 */
	@Override
	public int getIntrinsicWidth() {
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}

	public static class Builder {

		/**
		 * A round rect of corner radius radius (px) filled with color, showing text.
		 */
		public TextDrawable buildRoundRect(String text, int color, int radius) {
			return new TextDrawable(text, color, radius);
		}
	}
}
