/*
 * Draws an on-screen eight-way direction pad and turns touches on it into key events sent through
 * the shared keyboard. hitTest finds the pad's centre on screen and accepts points in a ring
 * around it. touchDown and dispatch turn the offset from that centre into an angle, and
 * onDirection picks one or two direction keys and highlights the matching arc. sendKeys then emits
 * the presses and releases. prevKey and prevKey2 remember what is held, so a change of sector
 * releases the old keys before pressing the new ones.
 */
package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class DirectionHandle extends SurfaceView implements TouchHandler{

Canvas c;
VKeyBoard vk;
/**
 * Keys for the sector under the finger; dirKey2 stays 0 unless the sector is diagonal.
 */
int dirKey=0;
int dirKey2=0;
/**
 * Keys last sent as pressed; 0 means none is held.
 */
int prevKey=0;
int prevKey2=0;
/**
 * Screen centre of the pad, refreshed by every hitTest call and read by dispatch and touchDown, so
 * hitTest has to run before them.
 */
int centerX=0;
int centerY=0;
int leftKey;
int rightKey;
int upKey;
int downKey;
SurfaceHolder holder;
Paint p;
int sz;
int innerRd;
RectF bound;
int lw;
/**
 * Background alpha at rest; touching raises it by 50, to 150.
 */
int transparency=100;
boolean pressed=false;

public DirectionHandle(Context context,VKeyBoard vk,String keySet) {
	super(context);
	this.vk=vk;
	
	
	// Any keySet other than "asdw" falls back to the arrow keys.
	if(keySet.equals("asdw")){
		this.leftKey=KeyEvent.KEYCODE_A;
		this.rightKey=KeyEvent.KEYCODE_D;
		this.upKey=KeyEvent.KEYCODE_W;
		this.downKey=KeyEvent.KEYCODE_S;
	}else {
		this.leftKey=KeyEvent.KEYCODE_DPAD_LEFT;
		this.rightKey=KeyEvent.KEYCODE_DPAD_RIGHT;
		this.upKey=KeyEvent.KEYCODE_DPAD_UP;
		this.downKey=KeyEvent.KEYCODE_DPAD_DOWN;
	}
	// The view is a square of twice this size, so sz is the pad's outer radius; the dead centre
	// has a fifth of that radius.
	sz=this.vk.dp(60);
	innerRd=sz/5;
	lw=this.vk.dp(5);
	// Inset by half the stroke width so the stroke of the highlighted arc stays inside the view.
	bound=new RectF(lw/2,lw/2,sz*2-lw/2,sz*2-lw/2);
	
	ViewGroup.LayoutParams ld=new ViewGroup.LayoutParams(sz*2, sz*2);
	this.setLayoutParams(ld);
	holder=this.getHolder();
	// Kept on top with a translucent format, so only the drawn arc covers what lies below.
	this.setZOrderOnTop(true);
	holder.setFormat(PixelFormat.TRANSLUCENT);

	p=new Paint();
	p.setAntiAlias(true);
	p.setStyle(Style.STROKE);
	p.setStrokeWidth(lw);
	// If the image fails to load, the error is only printed.
	try {
		Drawable d=this.vk.loadDirectionDrawable("handle.png");
		this.setBackgroundDrawable(d);
		
		this.getBackground().setAlpha(transparency);
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
}

/**
 * Wipes the whole surface with CLEAR, then strokes one arc in translucent white; a sweep of 0
 * therefore just erases the highlight.
 */
private void drawArc(float start,float sweep){
	c=holder.lockCanvas();
	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));  
	 c.drawPaint(p);  
	 p.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC));
	p.setColor(Color.WHITE);
	p.setAlpha(200);
	
	c.drawArc(bound, start, sweep, false, p);
	holder.unlockCanvasAndPost(c);
}

/**
 * Euclidean length truncated to an int, e.g. (3, 4) gives 5.
 */
private int distance(int a,int b){
	return (int)Math.sqrt(a*a+b*b);
}

/**
 * Acts only while a press is active, so repeated calls do nothing.
 */
@Override
public void cancel(){
	if(pressed){
		sendKeys(KeyEvent.ACTION_UP);
		drawArc(0,0);
		pressed=false;
		this.getBackground().setAlpha(transparency);
	}
}

/**
 * a grows to the right and b grows upward, so atan2 gives a counter-clockwise angle in degrees,
 * which is folded into 0..359.
 */
public void onDirection(double a,double b){
	int angle=(int)Math.toDegrees(Math.atan2(b,a));
	if(angle<0){
		angle=360+angle;
	}
	
	// Canvas arcs run clockwise from three o'clock, so each start is 360 minus the sector's centre
	// minus 22.5. E.g. a=10, b=10 gives 45 degrees, right plus up, and an arc from 292.5 sweeping
	// 45. Because angle is an int it never equals a .5 boundary, so exactly one branch matches.
	if(angle>337.5||angle<22.5){
		dirKey=rightKey;
		dirKey2=0;
		drawArc(337.5f,45f);
	}else if(angle>22.5&&angle<67.5){
		dirKey=rightKey;
		dirKey2=upKey;
		drawArc(292.5f,45f);
	}else if(angle>67.5&&angle<112.5){
		
		dirKey=upKey;
		dirKey2=0;
		drawArc(247.5f,45f);
	}else if(angle>112.5&&angle<157.5){

		dirKey=upKey;
		dirKey2=leftKey;
		drawArc(202.5f,45f);
	}else if(angle>157.5&&angle<202.5){

		dirKey=leftKey;
		dirKey2=0;
		drawArc(157.5f,45f);
	}else if(angle>202.5&&angle<247.5){
		dirKey=leftKey;
		dirKey2=downKey;
		drawArc(112.5f,45f);
	}else if(angle>247.5&&angle<292.5){
		dirKey=downKey;
		dirKey2=0;
		drawArc(67.5f,45f);
	}else if(angle>292.5&&angle<337.5){
		dirKey=downKey;
		dirKey2=rightKey;
		drawArc(22.5f,45f);
	}
	
}

/**
 * On a press, releases whatever was held before and records the new keys; on a release, forgets
 * the held keys. Either way, the current one or two keys are then sent with the given action.
 */
public void sendKeys(int action){
	if(action==KeyEvent.ACTION_DOWN){
		
		if(prevKey!=0){
			KeyEvent keyPrev=new KeyEvent(KeyEvent.ACTION_UP, prevKey);
			vk.sendKey(keyPrev);
		}
		if(prevKey2!=0){
			KeyEvent keyPrev2=new KeyEvent(KeyEvent.ACTION_UP, prevKey2);
			vk.sendKey(keyPrev2);
		}
		this.prevKey=this.dirKey;
		this.prevKey2=this.dirKey2;
	}else {
		this.prevKey=0;
		this.prevKey2=0;
	}
	
	if(this.dirKey!=0){
		KeyEvent key=new KeyEvent(action, this.dirKey);
		vk.sendKey(key);
	}
	if(this.dirKey2!=0){
		KeyEvent key2=new KeyEvent(action, this.dirKey2);
		vk.sendKey(key2);
	}
	
}

@Override
public void dispatch( int x,int y,int action){
	double a=x-centerX;
	// y is flipped so that up is positive.
	double b=centerY-y;
	switch (action&MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:
	case MotionEvent.ACTION_POINTER_DOWN:
		this.getBackground().setAlpha(transparency+50);
		onDirection(a,b);
		// Every angle picks a nonzero dirKey; the pressed check keeps a second down from pressing
		// again.
		if(dirKey!=0&&!pressed){
			sendKeys(KeyEvent.ACTION_DOWN);
			pressed=true;					
		}
		
		break;
	case MotionEvent.ACTION_MOVE:
		this.getBackground().setAlpha(transparency+50);
		onDirection(a, b);
		if(dirKey!=0){
			// Keys are resent only when the sector changes, so holding still in one sector sends
			// no repeated events.
			if(prevKey!=dirKey||prevKey2!=dirKey2){
				sendKeys(KeyEvent.ACTION_DOWN);
				pressed=true;					
			}
			
		}
		break;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_POINTER_UP:
		
		
		if(pressed){
			sendKeys(KeyEvent.ACTION_UP);
			drawArc(0,0);
			pressed=false;
		}
		this.getBackground().setAlpha(transparency);
		break;
	default:
		break;
	}
	
}
@Override
public void touchDown(int x, int y) {
	
	double a=x-centerX;
	double b=centerY-y;
	this.getBackground().setAlpha(transparency+50);
	onDirection(a,b);
	if(dirKey!=0&&!pressed){
		sendKeys(KeyEvent.ACTION_DOWN);
		pressed=true;					
	}

}
@Override
public boolean hitTest(int x, int y) {
	// Uses the view's position on screen, so x and y must be raw screen coordinates. Only the ring
	// strictly between innerRd and sz hits; e.g. with sz at 120 px, distances 25 to 119 hit, while
	// the centre and the corners miss.
	int[] l=new int[2];
	this.getLocationOnScreen(l);
	centerX=l[0]+sz;
	centerY=l[1]+sz;
	int dis=distance(x-centerX, y-centerY);
	
	int outerRd=sz;
	if(dis>innerRd&&dis<outerRd)
		return true;
	else {
		
		return false;
	}
		
}
}
