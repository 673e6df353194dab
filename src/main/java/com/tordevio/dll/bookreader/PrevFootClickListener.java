/*
 * Click handler that moves the chapter page back through showPrevPage.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class PrevFootClickListener implements View.OnClickListener
{
	final ChapterPage page;

	PrevFootClickListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onClick(View v) {
		page.showPrevPage();
	}
}
