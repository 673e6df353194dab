/*
 * Click handler that makes a tapped view act like the activity's back button.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class BackButtonListener implements View.OnClickListener
{
	final ChapterPage page;

	BackButtonListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onClick(View v) {
		page.activity.onBackPressed();
	}
}
