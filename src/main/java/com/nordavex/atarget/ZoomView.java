/*
 * Scales its child layout by a two-finger pinch, between 1x and 4x about the view centre. The
 * factor is kept in zoom: onScale updates it and asks for a redraw, dispatchDraw draws the
 * children scaled by it, and dispatchTouchEvent maps each touch back by the inverse scale so
 * children get coordinates in their own unscaled layout.
 */
package com.nordavex.atarget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

// drzi jeden layout a zvetsuje ho dvema prsty
public class ZoomView extends FrameLayout
{
	private float zoom = 1.0f;
	private final ScaleGestureDetector detektor;

	public ZoomView(Context context)
	{
		super(context);
		detektor = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				// Clamped to 1..4: at zoom 3.5 a factor of 1.5 gives 5.25, which is cut to 4, and
				// shrinking never goes below 1.
				zoom = Math.max(1.0f, Math.min(zoom * d.getScaleFactor(), 4.0f));
				invalidate();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		detektor.onTouchEvent(ev);
		// dotyk patri tam, kde je obsah po zvetseni nakresleny
		MotionEvent e = MotionEvent.obtain(ev);
		Matrix m = new Matrix();
		// Inverse of the drawing scale about the same centre: on a 400-wide view at zoom 2, a
		// touch at x 300 becomes 200 + (300 - 200) / 2 = 250.
		m.setScale(1 / zoom, 1 / zoom, getWidth() / 2f, getHeight() / 2f);
		e.transform(m);
		boolean ret = super.dispatchTouchEvent(e);
		// The copy comes from the MotionEvent pool, so it is given back after dispatch, while the
		// caller's ev stays unchanged.
		e.recycle();
		return ret;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.save();
		canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
