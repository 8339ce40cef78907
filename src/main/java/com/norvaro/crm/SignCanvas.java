package com.norvaro.crm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignCanvas extends View {

    Canvas mCanvas;
    // Used for the Paint object
    private Paint mPaint;
    // Used for the Path object
    private Path mPath;

    // Need to override this constructor if planning to use the custom type in a layout file
    public SignCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the style() method for initializing attributes of your Paint and Path objects
        style();
    }

    public SignCanvas(Context context) {
        super(context);
        // Calls the style() method for initializing attributes of your Paint and Path objects
        style();
    }

    //	This method is used to instantiate and set the attributes of the Paint and the Path.
    public void style() {
        mPaint = new Paint();
        // Color of the line
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        // Bevels the line joins
        mPaint.setStrokeJoin(Paint.Join.BEVEL);
        // Makes the edges of the shape square
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        // Sets the thickness of the line
        mPaint.setStrokeWidth(10.0f);

        mPath = new Path();
    }

    //	Override onDraw(Canvas canvas) to draw the Path specified by mPath and its attributes specified by mPaint
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
        mCanvas = canvas;
        super.onDraw(canvas);
    }

    /*
Override onTouchEvent(MotionEvent event) to draw the line as your finger moves along the canvas.
	getAction()—Press, move, or release
	getX()—The x-coordinate of the press/move/release
	getY()—The y-coordinate of the press/move/release
	*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

}
