/*
 * Tests downloading a served book from its cover and then reading it with the server stopped. It
 * also tests a download whose server is gone before the service starts. follow records every text
 * the progress view shows, so the order of the percentages can be checked.
 */
package com.tordevio.dll.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.stubs.ContentServer;
import com.tordevio.wk.MainActivity;
import com.tordevio.wk.MainService;
import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadReadTest {

	static List<String> follow(TextView view) {
		// The returned list keeps growing with the view: afterTextChanged appends each new text,
		// e.g. 0% and later 100%.
		List<String> texts = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	@Test
	public void theDownloadButtonDownloadsTheBookWhichThenReadsOffline() throws Exception {
		ContentServer server = Pages.server("sample/books");
		MainActivity activity = ReaderTest.cover();
		Button read = activity.findViewById(TabBodyId.BUTTON_READ.getId());
		View download = activity.findViewById(TabBodyId.BUTTON_DOWNLOAD.getId());
		assertEquals("在线阅读", read.getText());
		assertEquals(View.VISIBLE, download.getVisibility());

		List<String> progress = follow(activity.findViewById(TabBodyId.DOWNLOAD_PROGRESS.getId()));
		Pages.click(download);
		// Robolectric does not run the started service, so it is created by hand; the wait then
		// ends when the download button is GONE.
		Robolectric.buildService(MainService.class).create();
		Start.waitFor(() -> download.getVisibility() == View.GONE);
		assertTrue(progress.toString(), progress.contains("100%"));
		// The first 100% must come after the first 0%; e.g. [0%, 40%, 100%] gives 2 > 0.
		assertTrue(progress.toString(), progress.indexOf("100%") > progress.indexOf("0%"));
		assertEquals("本地阅读", read.getText());
		server.stop();

		// Reopening with the server stopped must still show the author, five index rows, the
		// chapter text and the mountain picture's colour, all from the downloaded files.
		MainActivity again = Pages.book(1, 2);
		assertTrue(Start.texts(again.getWindow().getDecorView()).contains("作者: 林岚"));
		assertEquals("本地阅读", ((Button) again.findViewById(TabBodyId.BUTTON_READ.getId())).getText());
		ListView index = again.findViewById(TabBodyId.INDEX_LISTVIEW.getId());
		assertEquals(5, index.getAdapter().getCount());
		MainActivity page = ReaderTest.chapter(again, 1);
		assertTrue(ReaderTest.text(page, ReaderViewId.WTEXT_TEXT).startsWith("入山山路很长"));
		assertTrue(drawsColor(page.findViewById(ReaderViewId.WTEXT_TEXT.getCode()), 0xff5a5a6e));
	}

	/** Whether the view, drawn, shows that colour (the mountain picture's). */
	static boolean drawsColor(WTextView view, int color) {
		// A match needs the exact ARGB value, alpha included. The view must already have a nonzero
		// size, since createBitmap rejects a zero width or height. The scan stops at the first
		// match.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aDownloadWithTheServerGoneFails() throws Exception {
		ContentServer server = Pages.server("sample/books");
		MainActivity activity = ReaderTest.cover();
		TextView progress = activity.findViewById(TabBodyId.DOWNLOAD_PROGRESS.getId());
		List<String> texts = follow(progress);
		Pages.click(activity.findViewById(TabBodyId.BUTTON_DOWNLOAD.getId()));
		// Stopping the server after the click but before the service is created makes the download
		// fail.
		server.stop();
		Robolectric.buildService(MainService.class).create();
		Start.waitFor(() -> !Pages.app().isDownloading("1-2"));
		// Runs what the failure posted to the main looper before checking that the progress stays
		// at 0% and the read button keeps its online text.
		Pages.idle();
		assertFalse(Pages.app().isDownloading("1-2"));
		assertFalse(Pages.app().hasBeenDownloaded("1-2"));
		assertFalse(texts.toString(), texts.contains("100%"));
		assertEquals("0%", progress.getText().toString());
		assertEquals("在线阅读", ((Button) activity.findViewById(TabBodyId.BUTTON_READ.getId())).getText());
	}
}
