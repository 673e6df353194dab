/*
 * Hosts a full-screen WebView that loads the page named in the launching intent, optionally with
 * an on-screen key pad overlaid from a JSON config. onCreate reads the intent extras, builds the
 * layout (which also reads the orientation from the config), applies orientation and web settings,
 * then either warns that the Flash plugin is missing or shows a loading dialog and loads the page.
 * Leaving by back, destroy or user-leave hint runs the same teardown: hide any custom video view,
 * destroy the WebView and finish the activity.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.tordevio.wkbase.WkFramework;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class MyPlayer extends BasePage {
	String uri;
	FrameLayout container;
	ProgressDialog loadDialog;
	WebView webView;
	VideoView videoView;
	/**
	 * Set together with videoView while a custom view is shown; both are cleared together on
	 * teardown.
	 */
	WebChromeClient.CustomViewCallback viewCallback;
	boolean isFlash;
	/**
	 * Filled from the config's hv value; stays empty without a config, so no orientation is
	 * forced.
	 */
	String orientation = "";
	String config;
	
	private FrameLayout buildLayout() {
		container = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);
		webView = new WebView(activity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(llp);
		container.addView(webView);
		// With no config only the WebView is added.
		if (config == null || config.equals("")) {
			return container;
		} else {
			try {
				JSONObject json = new JSONObject(config);
				this.orientation = json.optString("hv");
				// Key events from the overlay go through an input connection on the WebView, so
				// they reach the loaded page.
				VKeyBoard vk = new VKeyBoard(activity, json, new BaseInputConnection(
						webView, false));
				container.addView(vk);
				
			} catch (JSONException e) {
				if(System.getProperty("z")!=null){
					Log.e("WKAPP", e.toString());
				}
				for (StackTraceElement ste : e.getStackTrace()) {
					if(System.getProperty("z")!=null){
						Log.e("WKAPP", ste.toString());
					}
				}
			}

			return container;
		}
	}
	
	/**
	 * Scans every installed package for the Flash player's package name.
	 */
	private boolean hasFlashPlugin() {
		boolean result = false;
		List<PackageInfo> pis = activity.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo pi : pis) {
			if ("com.adobe.flashplayer".equals(pi.packageName)) {
				result = true;
				break;
			}
		}
		return result;

	}

	/**
	 * The dialog cannot be dismissed by touching outside it; its buttons and its cancel go to
	 * listeners that are given this page.
	 */
	public void showFlashMissingDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("您未安装flash Player插件！");
		builder.setPositiveButton("去市场安装",
				new InstallClickListener(this, activity));
		builder.setNegativeButton("取消", new ExitDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogCancelListener(this));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@Override
	public boolean onBackPressed() {
		// The chrome callback is told the custom view is hidden before that view is removed.
		if (videoView != null) {
			viewCallback.onCustomViewHidden();
			container.removeView(videoView);
			videoView = null;
			viewCallback = null;
		}
		webView.removeAllViews();
		webView.destroy();
		activity.finish();
		System.gc();
		return super.onBackPressed();
	};
	
	@Override
	public void onCreate(final WkFramework framework, Activity context) {
		super.onCreate(framework, context);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		Intent intent = activity.getIntent();
		uri = intent.getStringExtra("URI");
		config = intent.getStringExtra("CONF");
		isFlash = intent.getBooleanExtra("IS_FLASH", false);
		// Must come before the orientation check, since buildLayout is what reads orientation from
		// the config.
		activity.setContentView(buildLayout());
		
		// h forces landscape and v forces portrait, ignoring case and surrounding spaces; anything
		// else leaves orientation alone.
		if (orientation.toLowerCase().trim().equals("h")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation.toLowerCase().trim().equals("v")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		
		settings.setAppCacheEnabled(true);
		File dir = activity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
		settings.setAppCachePath(dir.getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 8 MB, i.e. 8388608 bytes.
		settings.setAppCacheMaxSize(1024*1024*8);
		
		webView.setWebViewClient(new PlayerDelegate(this));
		webView.setWebChromeClient(new FullscreenVideoChrome(this));
		boolean hasFlashPlugin=hasFlashPlugin();
		// The warning replaces loading only for Flash content; other pages load even without the
		// plugin.
		if (!hasFlashPlugin&&isFlash) {
			showFlashMissingDialog(activity);
		} else {
			loadDialog = ProgressDialog.show(activity, "请稍等...", "加载中...", true);
			webView.loadUrl(uri);
		}

	}

	@Override
	public void onDestroy() {
		if (videoView != null) {
			viewCallback.onCustomViewHidden();
			container.removeView(videoView);
			videoView = null;
			viewCallback = null;
		}
		webView.removeAllViews();
		webView.destroy();
		activity.finish();
		System.gc();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first and falls through to the base handling only when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUserLeaveHint() {
		if (videoView != null) {
			viewCallback.onCustomViewHidden();
			container.removeView(videoView);
			videoView = null;
			viewCallback = null;
		}
		webView.removeAllViews();
		webView.destroy();
		activity.finish();
		System.gc();
		super.onUserLeaveHint();
	}

}
