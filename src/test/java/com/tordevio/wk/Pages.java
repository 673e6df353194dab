package com.tordevio.wk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordevio.dll.bookreader.BasePage;
import com.tordevio.stubs.ContentServer;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: pages in MainActivity, taps and swipes through the activity. */
public class Pages {

	/**
	 * Starts on a free port and hands the server to Start.pointAt; the caller must stop it.
	 */
	public static ContentServer server(String books) throws Exception {
		ContentServer server = new ContentServer(new File(books)).start();
		Start.pointAt(server);
		return server;
	}

	public static WkApplication app() {
		return (WkApplication) RuntimeEnvironment.getApplication();
	}

	public static MainActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; idle() then runs what those
		// posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	public static MainActivity book(int au, int o) {
		return open(new Intent(app(), MainActivity.class).putExtra("au_id", au).putExtra("o_id", o));
	}

	/** The page that the activity started last, opened. */
	public static MainActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the activity started nothing.
		assertNotNull("no page started", intent);
		return open(intent);
	}

	public static BasePage page(MainActivity activity) {
		return activity.page;
	}

	public static void idle() {
		// Runs everything queued on the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** A touch from (x1, y1) to (x2, y2) in window coordinates, given to the activity. */
	public static void touch(Activity activity, float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Down and up share one down time, with up 50 ms later and no move events between them.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** A tap on the middle of the view, or at (dx, dy) within it. */
	public static void tap(Activity activity, View view, int dx, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// dx and dy are offsets from the view's top-left in window coordinates; down and up land
		// on the same point.
		touch(activity, at[0] + dx, at[1] + dy, at[0] + dx, at[1] + dy);
	}
}
