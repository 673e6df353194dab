/*
 * Activity that shows a loading screen, listens for the download progress broadcast and asks
 * WkApplication to load the page class named by the intent's dll and class extras. Once
 * ActivityHolder stores the page, each lifecycle, key, touch and configuration callback is passed
 * on to it; before that, every callback falls back to the plain activity. pageActive is true only
 * between a resume and the next pause while a page exists.
 */
package com.tordevio.wk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BasePage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a page of a dll: "dll" and "class" of its intent, bookreader/BookReader by default.
 */
public class MainActivity extends Activity {

	BasePage page;

	/**
	 * A page that arrives after onResume leaves this false until the next resume.
	 */
	final AtomicBoolean pageActive = new AtomicBoolean(false);

	ProgressBar loadingBar;

	TextView loadingText;

	ActivityBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout loading = new LinearLayout(this);
		loading.setOrientation(LinearLayout.VERTICAL);
		loading.setGravity(Gravity.CENTER);
		loadingBar = new ProgressBar(this);
		loadingText = new TextView(this);
		loadingText.setTextColor(Color.WHITE);
		loading.addView(loadingBar);
		loading.addView(loadingText);
		setContentView(loading);
		// busy true shows the spinner together with the message.
		setLoadingMessage(this, "加载中...", true);

		receiver = new ActivityBroadcastReceiver(this);
		// Unregistered in onDestroy, so each registration is paired with one removal.
		registerReceiver(receiver, new IntentFilter(
				"com.tordevio.wk.MainService.DOWNLOAD_PROGRESS"));

		String dll = getIntent().getStringExtra("dll");
		// A missing extra takes the default, so an intent without extras loads
		// bookreader/BookReader.
		String className = getIntent().getStringExtra("class");
		((WkApplication) getApplication()).loadWkClass(
				dll != null ? dll : "bookreader",
				className != null ? className : "BookReader",
				new ActivityHolder(this));
	}

	static void setLoadingMessage(MainActivity activity, String message, boolean busy) {
		activity.loadingText.setText(message);
		// GONE also frees the bar's space and leaves the text in place.
		activity.loadingBar.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageActive.set(page != null);
		if (page != null) {
			page.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before the page pauses and before the activity's own onPause.
		pageActive.set(false);
		if (page != null) {
			page.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (page != null) {
			page.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (page != null) {
			page.onUserInteraction();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (page != null) {
			page.onUserLeaveHint();
		}
	}

	@Override
	public void onBackPressed() {
		// When the page returns true, the default back action, which closes the activity, does not
		// run.
		if (page == null || !page.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuits: the activity's own handling runs only when there is no page or the page
		// returns false.
		return (page != null && page.onKeyDown(keyCode, event))
				|| super.onKeyDown(keyCode, event);
	}

	/** The page sees every touch for its swipes; the views still get it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (page != null) {
			page.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (page != null) {
			page.onConfigurationChanged(newConfig);
		}
	}
}
