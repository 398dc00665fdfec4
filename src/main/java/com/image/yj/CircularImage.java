/*
 * Clips everything the view draws, background included, to the circle inscribed in its bounds by
 * wrapping super.draw in a save, clip and restore.
 */
package com.image.yj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn round: the picture and the background are clipped to the inscribed circle,
 * so a view coloured only by its background shows as a dot.
 */
public class CircularImage extends ImageView {
	private Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		path.reset();
		// The radius is half the shorter side, so a 100×60 view gets a circle of diameter 60
		// centred at (50, 30). The path is rebuilt on every draw, so a change in size is picked
		// up.
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		// Restoring drops the clip, so later drawing on the shared canvas is not clipped.
		canvas.restore();
	}
}
