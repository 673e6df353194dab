/*
 * Inspector that MainActivity passes to loadWkClass. A BasePage result is stored in the activity
 * and started with the application as its framework; any other result, a cancel or a failure each
 * posts a notice on the UI thread. Cancellation is requested once the activity is finishing.
 */
package com.tordevio.wk;

import com.tordevio.dll.bookreader.BasePage;
import com.tordevio.wkbase.WkObjectCreateInspector;

/**
 * Receives the page object that MainActivity asked for and starts it.
 */
class ActivityHolder implements WkObjectCreateInspector {

	final MainActivity activity;

	ActivityHolder(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		if (!(object instanceof BasePage)) {
			activity.runOnUiThread(new LaunchFailureNotifier(this));
			return;
		}
		BasePage page = (BasePage) object;
		// Set before onCreate so the activity's forwarding already reaches the page.
		activity.page = page;
		page.onCreate((WkApplication) activity.getApplication(), activity);
	}

	@Override
	public boolean needToCancelDownloadThread() {
		return activity.isFinishing();
	}

	@Override
	public void onDownloadCancelled() {
		activity.runOnUiThread(new LaunchFailureNotifier(this));
	}

	@Override
	public void onFailure(String msg, Throwable throwable) {
		activity.runOnUiThread(new ErrorMessagePoster(this, msg));
	}
}
