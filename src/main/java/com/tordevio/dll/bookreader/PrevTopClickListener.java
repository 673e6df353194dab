/*
 * Click handler that moves the chapter page back through showPrevPage.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class PrevTopClickListener implements View.OnClickListener
{
	final ChapterPage page;

	PrevTopClickListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onClick(View v) {
		page.showPrevPage();
	}
}
