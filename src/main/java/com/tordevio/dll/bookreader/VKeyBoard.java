/*
 * Lays out an on-screen keyboard from a JSON config: an optional direction pad bottom-left, up to
 * four A/B/X/Y buttons bottom-right and labelled extra keys top-right. Each key and pad is
 * registered in keys as a TouchHandler, and dispatchTouchEvent routes touches to them itself,
 * tracking two pointers in activeTouch and secondTouch. sendKey forwards KeyEvents to the input
 * connection. The constructor builds the whole layout, so config and activity must be ready when
 * it runs.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKeyBoard extends LinearLayout
{
	Activity activity;
	JSONObject config;
	BaseInputConnection inputConnection;
	/**
	 * Each created key and direction pad in creation order; findTouchTarget scans it in that
	 * order, so earlier keys win overlapping hits.
	 */
	List<TouchHandler> keys;
	/**
	 * Background alpha for keys on the 0 to 255 scale; 100 leaves them partly transparent.
	 */
	int alpha = 100;

	/**
	 * Last position handled for pointer 0 and activeTouch; moves within dp(5) of it are ignored.
	 */
	int downX, downY;
	TouchHandler activeTouch;
	/**
	 * The same pair for pointer 1 and secondTouch.
	 */
	int secondX, secondY;
	TouchHandler secondTouch;

	public VKeyBoard(Activity activity, JSONObject config,
			BaseInputConnection inputConnection) {
		super(activity);
		
		this.activity = activity;
		this.config = config;
		this.inputConnection = inputConnection;
		
		// The config is logged only when system property z is set.
		if(System.getProperty("z") != null) {
			Log.i("WKAPP VKeyBoardConf:", config.toString());
		}

		this.keys = new CopyOnWriteArrayList<TouchHandler>();

		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final int p = dp(4);
		this.setPadding(p, p, p, p);

		buildLayout(this);
	}
	
	/**
	 * Creates a styled key, registers it in keys and returns it; callers add it to a parent, and
	 * control pad keys replace these params, dropping the 5 dp margins. Fixed keys get 18 sp text.
	 */
	private KeyButton createKey(int code, String text, boolean fixed)
	{
		final int pm = dp(5);
		
		KeyButton x = new KeyButton(activity, this, code, fixed);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(pm, pm, pm, pm);
		x.setLayoutParams(lp);
		x.setTextColor(Color.WHITE);
		if(fixed) x.setTextSize(18);
		x.setText(text);
		x.getPaint().setFakeBoldText(true);
		// Alpha is applied to the background only, so the white bold label stays fully opaque.
		x.getBackground().setAlpha(alpha);
		
		keys.add(x);
		return x;
	}
	
	/**
	 * Returns t1 if it contains the point, else the first key in creation order that does,
	 * skipping t1 and t2, or null. Callers pass the other pointer's key as t2 so it is not picked.
	 */
	private TouchHandler findTouchTarget(int x, int y, TouchHandler t1, TouchHandler t2)
	{
		if(t1 != null && t1.hitTest(x, y)) return t1;
		for(TouchHandler i : keys)
		{
			if(i == t1) continue;
			if(i == t2) continue;
			if(i.hitTest(x, y)) return i;
		}
		return null;
	}
	
	/**
	 * Compares squared distance with the square of 5 dp, avoiding a square root: at density 2 the
	 * limit is 100, so a move of (8, 7) gives 64 + 49 = 113 and counts as far.
	 */
	private boolean isFarFrom(int x1, int y1, int x2, int y2)
	{
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
			> dp(5) * dp(5);
	}

	/**
	 * The pad is added only when dirmode is non-blank after trimming; missing keys read as empty
	 * strings. dirkey, lower-cased and trimmed, is handed to the handle.
	 */
	private void addDirectionPad(LinearLayout p)
	{
		String dirmode = config.optString("dirmode").toLowerCase().trim();
		String dirkey = config.optString("dirkey").toLowerCase().trim();
		
		if(!dirmode.equals(""))
		{
			DirectionHandle dh = new DirectionHandle(activity, this, dirkey);
			keys.add(dh);
			p.addView(dh);
		}
	}
	
	/**
	 * Reads keycodes from at most the first four entries of control; later entries are ignored and
	 * non-object entries keep keycode 0. The entry count picks the layout of 45 dp buttons inside
	 * a fixed-size frame. A missing array adds nothing, but an empty one adds an empty frame.
	 */
	private void addControlPad(LinearLayout p)
	{
		final int km = dp(45);
		
		int[] keyCodes = new int[4];
		JSONArray control = config.optJSONArray("control");
		if(control != null)
		{
			// Capping at 4 keeps keyCodes[i] in bounds.
			int size = Math.min(control.length(), keyCodes.length);
			for(int i = 0; i < size; i ++)
			{
				JSONObject obj = control.optJSONObject(i);
				if(obj == null) continue;
				keyCodes[i] = obj.optInt("keycode");
			}
			
			FrameLayout fl = new FrameLayout(activity);
			
			// One entry: A centred in a 60 by 70 dp frame.
			if(size == 1) {
				fl.setLayoutParams(new FrameLayout.LayoutParams(dp(60), dp(70)));
				
				KeyButton a = createKey(keyCodes[0], "A", true);
				RelativeLayout.LayoutParams ra = new RelativeLayout.LayoutParams(km, km);
				ra.addRule(RelativeLayout.CENTER_IN_PARENT);
				a.setLayoutParams(ra);
				RelativeLayout rC = new RelativeLayout(activity);
				rC.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				rC.addView(a);
				
				fl.addView(rC);
			}
			else if(size == 2) {
				// Two entries: B top-right and A bottom-left of a 90 dp square, on two overlapping
				// full-size layers.
				fl.setLayoutParams(new FrameLayout.LayoutParams(dp(90), dp(90)));
				
				RelativeLayout rU = new RelativeLayout(activity);
				rU.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				RelativeLayout rD = new RelativeLayout(activity);
				rD.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				KeyButton a = createKey(keyCodes[0], "A", true);
				RelativeLayout.LayoutParams ra = new RelativeLayout.LayoutParams(km, km);
				ra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				a.setLayoutParams(ra);
				rD.addView(a);
				
				KeyButton b = createKey(keyCodes[1], "B", true);
				RelativeLayout.LayoutParams rb = new RelativeLayout.LayoutParams(km, km);
				rb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				b.setLayoutParams(rb);
				rU.addView(b);
				
				fl.addView(rU);
				fl.addView(rD);
			}
			else if(size == 3) {
				// Three entries: X top-left, B top-right, and A at bottom centre, centred by rD's
				// gravity since A has no horizontal rule.
				fl.setLayoutParams(new FrameLayout.LayoutParams(dp(110), dp(90)));
				
				RelativeLayout rU = new RelativeLayout(activity);
				rU.setGravity(Gravity.TOP);
				rU.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				RelativeLayout rD = new RelativeLayout(activity);
				rD.setGravity(Gravity.CENTER_HORIZONTAL);
				rD.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				KeyButton x = createKey(keyCodes[2], "X", true);
				RelativeLayout.LayoutParams rx = new RelativeLayout.LayoutParams(km, km);
				rx.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				x.setLayoutParams(rx);
				
				KeyButton b = createKey(keyCodes[1], "B", true);
				RelativeLayout.LayoutParams rb = new RelativeLayout.LayoutParams(km, km);
				rb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				b.setLayoutParams(rb);
				
				rU.addView(x);
				rU.addView(b);
				
				KeyButton a = createKey(keyCodes[0], "A", true);
				RelativeLayout.LayoutParams ra = new RelativeLayout.LayoutParams(km, km);
				ra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				a.setLayoutParams(ra);
				rD.addView(a);
				
				fl.addView(rU);
				fl.addView(rD);
			}
			else if(size == 4) {
				// Four entries form a diamond in 120 dp: X and B at the vertical middle of the
				// left and right edges, Y at top centre, A at bottom centre.
				fl.setLayoutParams(new FrameLayout.LayoutParams(dp(120), dp(120)));
				
				RelativeLayout rU = new RelativeLayout(activity);
				rU.setGravity(Gravity.CENTER_VERTICAL);
				rU.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				RelativeLayout rD = new RelativeLayout(activity);
				rD.setGravity(Gravity.CENTER_HORIZONTAL);
				rD.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				KeyButton x = createKey(keyCodes[2], "X", true);
				RelativeLayout.LayoutParams rx = new RelativeLayout.LayoutParams(km, km);
				rx.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				x.setLayoutParams(rx);
				
				KeyButton b = createKey(keyCodes[1], "B", true);
				RelativeLayout.LayoutParams rb = new RelativeLayout.LayoutParams(km, km);
				rb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				b.setLayoutParams(rb);
				
				rU.addView(x);
				rU.addView(b);
				
				KeyButton a = createKey(keyCodes[0], "A", true);
				RelativeLayout.LayoutParams ra = new RelativeLayout.LayoutParams(km, km);
				ra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				a.setLayoutParams(ra);
				
				KeyButton y = createKey(keyCodes[3], "Y", true);
				RelativeLayout.LayoutParams ry = new RelativeLayout.LayoutParams(km, km);
				ry.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				y.setLayoutParams(ry);
				
				rD.addView(y);
				rD.addView(a);
				
				fl.addView(rU);
				fl.addView(rD);
			}
			
			p.addView(fl);
		}
	}
	
	/**
	 * Adds one unfixed key per entry of other in a horizontal row labelled with keytext;
	 * non-object entries and keycodes that are missing or 0 are skipped. A missing array adds no
	 * row.
	 */
	private void addOtherKeys(LinearLayout p)
	{
		JSONArray other = config.optJSONArray("other");
		if(other != null)
		{
			LinearLayout c = new LinearLayout(activity);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			c.setLayoutParams(lp);
			c.setOrientation(HORIZONTAL);
			
			int size = other.length();
			for(int i = 0; i < size; ++ i)
			{
				JSONObject obj = other.optJSONObject(i);
				if(obj == null) continue;
				int code = obj.optInt("keycode");
				String text = obj.optString("keytext");
				if(code == 0) continue;
				c.addView(createKey(code, text, false));
			}
			
			p.addView(c);
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 1.5 is 67.5 +
	 * 0.5, giving 68 px.
	 */
	public int dp(int dp)
	{
		float density = activity.getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}
	
	/**
	 * Loads ui/direction/ plus name from the app assets; open throws IOException for a missing
	 * asset, and the stream is closed even if decoding throws.
	 */
	public Drawable loadDirectionDrawable(String name) throws IOException
	{
		InputStream is = activity.getAssets().open("ui/direction/" + name);
		try {
			Bitmap bmp = BitmapFactory.decodeStream(is);
			return new BitmapDrawable(bmp);
		} finally {
			FileUtils.closeQuietly(is);
		}
	}

	public void sendKey(KeyEvent keyEvent)
	{
		inputConnection.sendKeyEvent(keyEvent);
	}
	
	/**
	 * Splits c into two equal-weight rows of two equal-weight halves each; top-left stays empty.
	 * All six containers share the one lp object.
	 */
	public void buildLayout(LinearLayout c)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		LinearLayout topRow = new LinearLayout(activity);
		LinearLayout topLeft = new LinearLayout(activity);
		LinearLayout topRight = new LinearLayout(activity);
		LinearLayout bottomRow = new LinearLayout(activity);
		LinearLayout bottomLeft = new LinearLayout(activity);
		LinearLayout bottomRight = new LinearLayout(activity);
		
		topRow.setLayoutParams(lp);
		topLeft.setLayoutParams(lp);
		topRight.setLayoutParams(lp);
		bottomRow.setLayoutParams(lp);
		bottomLeft.setLayoutParams(lp);
		bottomRight.setLayoutParams(lp);
		
		topLeft.setGravity(Gravity.LEFT | Gravity.TOP);
		topRight.setGravity(Gravity.RIGHT | Gravity.TOP);
		bottomLeft.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		bottomRight.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		
		addDirectionPad(bottomLeft);
		addControlPad(bottomRight);
		addOtherKeys(topRight);
		
		topRow.setOrientation(HORIZONTAL);
		topRow.addView(topLeft);
		topRow.addView(topRight);
		bottomRow.setOrientation(HORIZONTAL);
		bottomRow.addView(bottomLeft);
		bottomRow.addView(bottomRight);
		
		c.setOrientation(VERTICAL);
		c.addView(topRow);
		c.addView(bottomRow);
	}

	/**
	 * Routes touches to key handlers directly instead of through child views, falling back to
	 * normal dispatch only when no handler is hit. A finger that slides off its key cancels it,
	 * and one that slides onto a key presses it, so fingers can drag across keys.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean bEat = true;
		int action = event.getAction();
		// Index of the pointer this action concerns; for plain DOWN, MOVE and UP it is 0.
		int pi = event.getActionIndex();
		int px = (int)event.getX(pi);
		int py = (int)event.getY(pi);
		// Id of the pointer at index 0, not of the acting pointer; the MOVE and UP branches choose
		// the slot by it.
		int pId = event.getPointerId(0);
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = px; downY = py;
			activeTouch = findTouchTarget(px, py, null, null);
			// The first finger's key receives the raw DOWN action.
			if(activeTouch != null) activeTouch.dispatch(px, py, action);
			else bEat = super.dispatchTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A lone pointer may have id 0 or, after the first finger lifted, id 1; each id keeps
			// its own last position and key.
			if(event.getPointerCount() == 1)
			{
				// Dropping moves within dp(5) keeps small jitter from re-dispatching or
				// cancelling.
				if(pId == 0 && isFarFrom(px, py, downX, downY))
				{
					downX = px; downY = py;
					if(activeTouch != null)
					{
						if(activeTouch.hitTest(px, py))
							activeTouch.dispatch(px, py, action);
						else {
							// Leaving the key's area cancels it; a later far move may pick a new
							// key.
							activeTouch.cancel();
							activeTouch = null;
						}
					}
					else {
						activeTouch = findTouchTarget(px, py, null, null);
						// A key reached by sliding is pressed through touchDown rather than
						// dispatch.
						if(activeTouch != null) activeTouch.touchDown(px, py);
					}
				}
				if(pId == 1 && isFarFrom(px, py, secondX, secondY))
				{
					secondX = px; secondY = py;
					if(secondTouch != null)
					{
						if(secondTouch.hitTest(px, py))
							secondTouch.dispatch(px, py, action);
						else {
							secondTouch.cancel();
							secondTouch = null;
						}
					}
					else {
						secondTouch = findTouchTarget(px, py, null, null);
						if(secondTouch != null) secondTouch.touchDown(px, py);
					}
				}
			}
			else if(event.getPointerCount() == 2)
			{
				// With two pointers, index 0 at px, py drives activeTouch, and a new search skips
				// secondTouch's key.
				if(isFarFrom(px, py, downX, downY))
				{
					downX = px; downY = py;
					if(activeTouch != null)
					{
						if(activeTouch.hitTest(px, py))
							activeTouch.dispatch(px, py, action);
						else {
							activeTouch.cancel();
							activeTouch = null;
						}
					}
					else {
						activeTouch = findTouchTarget(px, py, null, secondTouch);
						if(activeTouch != null) activeTouch.touchDown(px, py);
					}
				}
				// Index 1 drives secondTouch, and a new search skips activeTouch's key.
				int px2 = (int)event.getX(1);
				int py2 = (int)event.getY(1);
				if(isFarFrom(px2, py2, secondX, secondY))
				{
					secondX = px2; secondY = py2;
					if(secondTouch != null)
					{
						if(secondTouch.hitTest(px2, py2))
							secondTouch.dispatch(px2, py2, action);
						else {
							secondTouch.cancel();
							secondTouch = null;
						}
					}
					else {
						secondTouch = findTouchTarget(px2, py2, null, activeTouch);
						if(secondTouch != null) secondTouch.touchDown(px2, py2);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The last finger up releases the slot its id maps to; with no key held the event goes
			// to normal dispatch.
			if(pId == 0) {
				if(activeTouch != null) {
					activeTouch.dispatch(px, py, action);
					activeTouch = null;
				}
				else bEat = super.dispatchTouchEvent(event);
			}
			if(pId == 1) {
				if(secondTouch != null) {
					secondTouch.dispatch(px, py, action);
					secondTouch = null;
				}
				else bEat = super.dispatchTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A new pointer at index 0 takes activeTouch and one at index 1 takes secondTouch,
			// each skipping the other slot's key.
			if(pi == 0) {
				downX = px; downY = py;
				activeTouch = findTouchTarget(px, py, null, secondTouch);
				if(activeTouch != null) activeTouch.dispatch(px, py, action);
				else bEat = super.dispatchTouchEvent(event);
			}
			if(pi == 1) {
				secondX = px; secondY = py;
				secondTouch = findTouchTarget(px, py, null, activeTouch);
				if(secondTouch != null) secondTouch.dispatch(px, py, action);
				else bEat = super.dispatchTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// A lifted pointer that is not the last releases and clears the slot matching its
			// index.
			if(pi == 0) {
				if(activeTouch != null) {
					activeTouch.dispatch(px, py, action);
					activeTouch = null;
				}
				else bEat = super.dispatchTouchEvent(event);
			}
			if(pi == 1) {
				if(secondTouch != null) {
					secondTouch.dispatch(px, py, action);
					secondTouch = null;
				}
				else bEat = super.dispatchTouchEvent(event);
			}
			break;
		}
		// True unless a fallback to normal dispatch reported the event unhandled.
		return bEat;
	}
}
