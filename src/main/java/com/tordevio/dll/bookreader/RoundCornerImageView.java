/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, with a corner
 * radius of 10 unless the two-argument constructor supplies one.
 */
package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
	float radius;

	public RoundCornerImageView(Context context) {
		super(context);
		radius=10;
	}

	public RoundCornerImageView(Context context, float radius) {
		super(context);
		this.radius=radius;
	
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius=10;
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radius=10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int w = this.getWidth();
		int h = this.getHeight();

		path.addRoundRect(new RectF(0, 0, w, h), radius, radius,
				Path.Direction.CW);
		// Clipping before super.onDraw gives the image itself the rounded shape; the path is
		// rebuilt on every draw so it follows size changes.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
