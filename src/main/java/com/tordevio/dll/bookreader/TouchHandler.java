/*
 * Contract for the touch targets VKeyBoard routes pointers to: hit test, press, dispatch and
 * cancel.
 */
package com.tordevio.dll.bookreader;

public interface TouchHandler
{
	void touchDown(int x, int y);
	void dispatch(int x, int y, int event);
	boolean hitTest(int x, int y);
	void cancel();
}
