/*
 * Any tap on the wtext view toggles the chapter page's controls through toggleControls.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

import com.tordevio.dll.bookreader.wtext.ViewClickListener;

class WtextTapListener implements ViewClickListener
{
	final ChapterPage page;

	WtextTapListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onViewClick(View v) {
		page.toggleControls();
	}
}
