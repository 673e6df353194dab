/*
 * A rounded or oval gray button that sends one key code's press and release through the shared
 * keyboard as touches reach it. The pressed flag guards both directions, so each press is paired
 * with one release.
 */
package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class KeyButton extends Button implements TouchHandler {

	VKeyBoard keyBoard;
	int keyCode;
	boolean pressed = false;
	/**
	 * Background alpha at rest; while pressed it is 200.
	 */
	int idleAlpha = 100;

	public KeyButton(Context context, VKeyBoard keyBoard, int keyCode,
			boolean isCircle) {
		super(context);
		this.keyBoard = keyBoard;
		this.keyCode = keyCode;
		ShapeDrawable d;
		if (!isCircle) {
			float[] r;
			// Eight radii give every corner a 10 px rounding.
			r = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
			d = new ShapeDrawable(new RoundRectShape(r, null, null));
		} else {
			d = new ShapeDrawable(new OvalShape());
		}

		d.getPaint().setColor(Color.DKGRAY);
		this.setBackgroundDrawable(d);
	}

	@Override
	public void cancel() {
		if (pressed) {
			sendKey(KeyEvent.ACTION_UP);
			pressed = false;
			this.getBackground().setAlpha(idleAlpha);
		}
	}

	public void sendKey(int action) {
		KeyEvent key = new KeyEvent(action, keyCode);
		this.keyBoard.sendKey(key);
	}

	@Override
	public void dispatch(int x, int y, int action) {
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!pressed) {
				sendKey(KeyEvent.ACTION_DOWN);
				pressed = true;
				this.getBackground().setAlpha(idleAlpha + 100);
			}
			break;
		// A move that arrives while not pressed also presses the key.
		case MotionEvent.ACTION_MOVE:
			if (!pressed) {
				sendKey(KeyEvent.ACTION_DOWN);
				pressed = true;
				this.getBackground().setAlpha(idleAlpha + 100);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (pressed) {
				sendKey(KeyEvent.ACTION_UP);
				pressed = false;
				this.getBackground().setAlpha(idleAlpha);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean hitTest(int x, int y) {
		int[] l = new int[2];
		this.getLocationOnScreen(l);
		if (x > l[0] && y > l[1] && x < l[0] + this.getWidth()
				&& y < l[1] + this.getHeight()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void touchDown(int x, int y) {
		if (!pressed) {
			sendKey(KeyEvent.ACTION_DOWN);
			pressed = true;
			this.getBackground().setAlpha(idleAlpha + 100);
		}
		
	}

}
