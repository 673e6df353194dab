/*
 * An ImageView that the user drags with one finger, pinch-zooms with two and taps to fire a click
 * listener. onTouchEvent switches between drag and pinch modes, and both moving and zooming change
 * the view's own frame rather than a matrix. After a release that is not a tap, the view is pulled
 * back onto the screen, grown to at least 100 px each way and slid into place with an animation.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Context;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ScaleView extends ImageView {

	private int screenWidth;
	private int screenHeight;
	/**
	 * 0 idle, 1 dragging, 2 pinching.
	 */
	private int touchMode = 0;
	private float startDistance;
	private float currentDistance;
	/**
	 * Fraction of the current size added or removed on each side per zoom step.
	 */
	private float zoomStep = 0.04f;
	/**
	 * Finger position minus the view's top-left at touch down, kept so the view does not jump
	 * under the finger.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	private int lastRawX;
	private int lastRawY;
	private int downRawX;
	private int downRawY;

	/**
	 * Time and raw position of the down event, used to tell a tap from a drag.
	 */
	long touchStartTime;
	private TranslateAnimation animation;
	private ViewClickHandler clickListener;

	public ScaleView(Context context) {
		super(context);
		readScreenSize(context);
	}

	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 3 grows the frame by zoomStep on every side, 4 shrinks it
	private void zoom(float zoomStep, int upOrDown) {
		// E.g. a width of 500 with step 0.04 adds 20 px on each side, giving 540; shrinking gives
		// 460.
		if (upOrDown == 3) {
			// at least a pixel a side, or a view under 25 pixels never grows
			setFrame(getLeft() - Math.max(1, (int) (getWidth() * zoomStep)), getTop()
					- Math.max(1, (int) (getHeight() * zoomStep)), getRight()
					+ Math.max(1, (int) (getWidth() * zoomStep)), getBottom()
					+ Math.max(1, (int) (getHeight() * zoomStep)));
		} else if (upOrDown == 4) {
			setFrame(getLeft() + (int) (getWidth() * zoomStep), getTop()
					+ (int) (getHeight() * zoomStep), getRight()
					- (int) (getWidth() * zoomStep), getBottom()
					- (int) (getHeight() * zoomStep));
		}

	}

	private void layoutBounds(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);

	}

	/**
	 * The context must be an Activity or the cast throws; the size is read once, at construction.
	 */
	private void readScreenSize(Context context) {
		Display c = ((Activity) context).getWindow().getWindowManager()
				.getDefaultDisplay();
		screenWidth = c.getWidth();
		screenHeight = c.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchStartTime = System.currentTimeMillis();
			touchMode = 1;
			this.lastRawX = (int) event.getRawX();
			this.lastRawY = (int) event.getRawY();
			this.downRawX = this.lastRawX;
			this.downRawY = this.lastRawY;
			this.dragOffsetX = this.lastRawX - this.getLeft();
			this.dragOffsetY = this.lastRawY - this.getTop();
			if (event.getPointerCount() == 2) {
				startDistance = spacing(event);

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// The view is placed at the previous raw position before that position is updated,
				// so each layout trails the finger by one move event.
				layoutBounds(lastRawX - dragOffsetX, lastRawY - dragOffsetY,
						lastRawX + this.getWidth() - dragOffsetX, lastRawY
								- dragOffsetY + this.getHeight());

				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			} else if (touchMode == 2 && spacing(event) > 20f) {
				currentDistance = spacing(event);
				float f = currentDistance - startDistance;
				if (f != 0) {

					if (Math.abs(f) > 10 && this.getWidth() > 80) {
						if (f > 0) {
							zoom(zoomStep, 3);
						} else {
							zoom(zoomStep, 4);
						}
						startDistance = currentDistance;
					}
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			// a short tap is a click; otherwise the image is moved back inside the screen
			if ((System.currentTimeMillis() - touchStartTime < 300)
					&& Math.hypot(event.getRawX() - downRawX,
							event.getRawY() - downRawY) < 80
					&& clickListener != null) {
				clickListener.onClick(this);
			} else {
				// ox and oy hold how far the view jumped; the animation starts from that offset
				// and slides to 0. E.g. a top of -50 with height 400 on an 800 px screen gives oy
				// of -50 and moves the top to 0.
				int ox = 0, oy = 0;
				if (this.getHeight() <= screenHeight) {
					if (this.getTop() < 0) {
						oy = getTop();
						layout(getLeft(), 0, getRight(), getHeight());
					} else if (this.getBottom() >= screenHeight) {
						oy = getHeight() - screenHeight + getTop();
						layout(getLeft(), screenHeight - getHeight(),
								getRight(), screenHeight);
					}
				} else {

					// Taller than the screen: only gaps are closed, so a top below 0 moves up and
					// a bottom above the screen's bottom moves down.
					oy = getTop();
					int by = getHeight() - screenHeight + getTop();
					if (oy > 0) {
						layout(getLeft(), 0, getRight(), getHeight());
					} else if (by < 0) {
						oy = by;
						layout(getLeft(), screenHeight - getHeight(), getRight(), screenHeight);
					} else {
						oy = 0;
					}
				}

				if (this.getWidth() <= screenWidth) {
					if (this.getLeft() < 0) {
						ox = getLeft();
						layout(0, getTop(), getWidth(), getBottom());
					} else if (this.getRight() > screenWidth) {
						ox = getWidth() - screenWidth + getLeft();
						layout(screenWidth - getWidth(), getTop(), screenWidth,
								getBottom());
					}
				} else {
					ox = getLeft();
					int bx = getWidth() - screenWidth + getLeft();
					if (ox > 0) {
						layout(0, getTop(), getWidth(), getBottom());
					} else if (bx < 0) {
						ox = bx;
						layout(screenWidth - getWidth(), getTop(), screenWidth, getBottom());
					} else {
						ox = 0;
					}

				}
				// Grows until both sides reach 100 px; each step adds at least 1 px a side, so the
				// loop ends.
				while (getHeight() < 100 || getWidth() < 100) {
					zoom(zoomStep, 3);
				}

				if (ox != 0 || oy != 0) {
					animation = new TranslateAnimation(ox, 0, oy, 0);
					animation.setDuration(500);
					this.startAnimation(animation);

				}

				touchMode = 0;
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (spacing(event) > 20f) {
				touchMode = 2;
				startDistance = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the pinch, and the remaining finger does not drag until a
			// new down.
			touchMode = 0;
			break;
		}

		// Always consumes the event so that later moves and ups keep arriving.
		return true;
	}

	public void setOnImageClickListener(ViewClickHandler listener) {
		this.clickListener = listener;
	}

}
