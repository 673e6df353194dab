/*
 * Click handler that moves the chapter page forward through showNextPage.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class NextFootClickListener implements View.OnClickListener
{
	final ChapterPage page;

	NextFootClickListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onClick(View v) {
		page.showNextPage();
	}
}
