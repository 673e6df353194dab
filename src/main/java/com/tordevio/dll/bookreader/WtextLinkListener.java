/*
 * Forwards a link tap in the wtext view to the page, which opens the link's url through openImage.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

import com.tordevio.dll.bookreader.wtext.LinkClickListener;

class WtextLinkListener implements LinkClickListener
{
	final ChapterPage page;

	WtextLinkListener(ChapterPage p) {
		page = p;
	}

	@Override
	public void onLinkClick(View v, String url) {
		page.openImage(url);
	}
}
