/*
 * Click handler that moves the chapter page forward through showNextPage.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class NextTopClickListener implements View.OnClickListener
{
	final ChapterPage page;

	NextTopClickListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onClick(View v) {
		page.showNextPage();
	}
}
