/*
 * A Picasso transformation that redraws an image with rounded corners, inset by a margin on every
 * side. key() gives Picasso a separate cache entry for each radius and margin pair.
 */
package com.norvaro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedTransformation(final int radius, final int margin) {
        // A radius of 100 is stored as 300; SetImage's round images pass 100.
        if(radius==100)
        {
        	this.radius=300;
            this.margin = margin;
        }
        else
        {
        	this.radius = radius;
            this.margin = margin;
        }
    }
    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints source pixels only inside the rounded rectangle; pixels outside it
        // stay transparent in the ARGB_8888 output.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius,radius, paint);
        // Picasso expects a transformation to recycle its input when it returns a new bitmap.
        if (source != output)
            source.recycle();
        return output;
    }
    @Override
    public String key() {
        return "rounded(" + radius + "," + margin + ")";
    }
}
