/*
 * Tests PageImageSource: it returns null for an image not yet loaded, then fetches, decodes and
 * caches it and asks the view to redraw. A missing image leaves no trace. A separate test checks
 * that PageCache.trimDisk deletes the oldest files first.
 */
package com.tordevio.dll.bookreader.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.tordevio.dll.bookreader.ChapterLocator;
import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.stubs.ContentServer;
import com.tordevio.wk.MainActivity;
import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {

	@Test
	public void aChapterImageIsDownloadedDecodedAndRedrawn() throws Exception {
		ContentServer server = Pages.server("sample/books");
		MainActivity activity = Pages.book(1, 2);
		PageImageSource source = new PageImageSource(Pages.page(activity), activity, 1, 16, Color.BLACK);
		AtomicInteger redrawn = new AtomicInteger();
		// Overriding invalidate(Rect) counts redraw requests without drawing.
		WTextView view = new WTextView(activity) {
			@Override
			public void invalidate(Rect dirty) {
				redrawn.incrementAndGet();
			}
		};
		// The locator string starts with the file's real length, then the path and 120:80,
		// matching the 120 by 80 rect passed below.
		ChapterLocator mountain = new ChapterLocator(
				new File("sample/books/1-2/img/mountain.png").length() + ":img/mountain.png:120:80");
		assertNull(source.loadBitmap(mountain, view, new Rect(0, 0, 120, 80)));
		Start.waitFor(() -> redrawn.get() > 0);

		// There is exactly one redraw for the loaded image, and the second call is served from the
		// cache. Its disk file name replaces the slash with a dash and adds .0.
		assertEquals(1, redrawn.get());
		Bitmap bitmap = source.loadBitmap(mountain, view, new Rect(0, 0, 120, 80));
		assertNotNull(bitmap);
		assertEquals(120, bitmap.getWidth());
		assertTrue(new File(source.cache.dir, "img-mountain.png.0").isFile());

		ChapterLocator missing = new ChapterLocator("10:img/none.png:10:10");
		assertNull(source.loadBitmap(missing, view, new Rect(0, 0, 10, 10)));
		// The sleep gives the failed fetch time to end; it must add nothing to memory or disk and
		// request no redraw.
		Thread.sleep(300);
		Pages.idle();
		assertNull(source.cache.memory.get("img/none.png"));
		assertFalse(new File(source.cache.dir, "img-none.png.0").exists());
		assertEquals(1, redrawn.get());
		server.stop();
	}

	@Test
	public void trimmingTheDiskKeepsNineTenthsNewestFirst() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "trim-" + System.nanoTime());
		dir.mkdirs();
		// Twelve empty files whose modification times rise one second apart from f0 to f11.
		for (int i = 0; i < 12; i++) {
			File file = new File(dir, "f" + i + ".0");
			file.createNewFile();
			file.setLastModified(1000000000000L + i * 1000L);
		}
		// With 10 as the third argument, nine files remain, so the three oldest, f0 to f2, go and
		// f3 stays.
		new PageCache(1024, dir, 10, 1, TimeUnit.HOURS).trimDisk();
		assertEquals(9, dir.list().length);
		for (int i = 0; i < 3; i++) {
			assertFalse(new File(dir, "f" + i + ".0").exists());
		}
		assertTrue(new File(dir, "f3.0").exists());
	}
}
