package com.nordavex.atarget;

import android.content.Context;
import android.graphics.Canvas;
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
		return super.dispatchTouchEvent(ev);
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
