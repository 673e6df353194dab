/*
 * Tests reading a book served by a ContentServer over sample/books. It covers the cover's pub info
 * and index, chapter text, moving between chapters by footer, bar buttons and swipes, and the
 * image zoomer for served, downloaded and bundled books. It also covers the error texts for
 * missing chapter files and styling from the app conf. BundledTest and DownloadReadTest also use
 * the cover, chapter and text helpers.
 */
package com.tordevio.dll.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.dll.bookreader.wtext.layout.Texts;
import com.tordevio.stubs.ContentServer;
import com.tordevio.wk.MainActivity;
import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	ContentServer server;

	@Before
	public void setUp() throws Exception {
		// Every test starts with the server up; tearDown stops it even when a test fails.
		server = Pages.server("sample/books");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static MainActivity cover() throws Exception {
		MainActivity activity = Pages.book(1, 2);
		ListView index = activity.findViewById(TabBodyId.INDEX_LISTVIEW.getId());
		// Waits until the index has an adapter, the point from which its rows can be clicked.
		Start.waitFor(() -> index.getAdapter() != null);
		return activity;
	}

	/** Taps the index row, and opens the page it starts. */
	static MainActivity chapter(MainActivity cover, int row) throws Exception {
		ListView index = cover.findViewById(TabBodyId.INDEX_LISTVIEW.getId());
		// Rows are not chapter indices: in the sample, row 0 is the volume heading, so row 1 opens
		// chapter 0. The wait ends once Texts.line finds a line in the text view.
		index.performItemClick(null, row, row);
		MainActivity page = Pages.next(cover);
		WTextView text = page.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		Start.waitFor(() -> Texts.line(text) != null);
		return page;
	}

	static String text(MainActivity page, ReaderViewId id) throws Exception {
		View view = page.findViewById(id.getCode());
		// Any view other than a WTextView must be a TextView.
		return view instanceof WTextView ? Texts.of((WTextView) view) : ((TextView) view).getText().toString();
	}

	@Test
	public void theCoverShowsThePubInfo() throws Exception {
		MainActivity activity = cover();
		List<String> texts = Start.texts(activity.getWindow().getDecorView());
		assertTrue(texts.contains("作者: 林岚"));
		assertTrue(texts.contains("分类: 散文 游记"));
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("发布: 2023-11-1")));
		assertTrue(texts.contains("字数: 5120, 图片数: 3"));
		ImageView image = activity.findViewById(TabBodyId.IMG_COVER.getId());
		Start.waitFor(() -> image.getDrawable() != null);
		// The cover must decode at 160 pixels wide once its asynchronous load finishes.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("山居笔记", ((TextView) activity.findViewById(TabBodyId.INDEX_TITLE.getId())).getText());
	}

	@Test
	public void theCoverImageOpensTheIndexAndBackReturns() throws Exception {
		MainActivity activity = cover();
		View coverBody = activity.findViewById(TabBodyId.TAB_BODY_COVER.getId());
		View indexBody = activity.findViewById(TabBodyId.TAB_BODY_INDEX.getId());
		Pages.click(activity.findViewById(TabBodyId.IMG_COVER.getId()));
		assertEquals(View.VISIBLE, indexBody.getVisibility());
		assertEquals(View.GONE, coverBody.getVisibility());

		ListView index = activity.findViewById(TabBodyId.INDEX_LISTVIEW.getId());
		// Chapters inside a volume are indented by four spaces; the third chapter row stands
		// outside any volume.
		assertEquals(List.of("第一卷 春", "    第一章 入山", "    第二章 听雨", "第三章 归途", "山中小游戏"),
				Start.indexRows(index));
		// Row 0's view is built straight from the adapter so its icon, which loads asynchronously,
		// can be checked.
		ViewGroup row = (ViewGroup) index.getAdapter().getView(0, null, index);
		ImageView icon = row.findViewById(TabBodyId.INDEX_LINE_ICON.getId());
		Start.waitFor(() -> icon.getDrawable() != null);
		assertNotNull(icon.getDrawable());

		// Back from the index returns to the cover instead of finishing the activity.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, coverBody.getVisibility());
		assertEquals(View.GONE, indexBody.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aChapterShowsItsTitleAndLaidOutText() throws Exception {
		MainActivity page = chapter(cover(), 1);
		assertEquals("第一章 入山", text(page, ReaderViewId.TITLE_TEXT));
		String text = text(page, ReaderViewId.WTEXT_TEXT);
		assertTrue(text, text.startsWith("入山山路很长，"));
		assertTrue(text, text.contains("[img]走到半山腰"));
		assertTrue(text, text.contains("[float]一片叶子落在石头上"));
		assertTrue(text, text.endsWith("夜里下起了雨。"));
		WTextView view = page.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		assertEquals("img/mountain.png", Texts.line(view).getFileInfo(0));
	}

	@Test
	public void footerAndSwipesMoveBetweenChapters() throws Exception {
		MainActivity activity = chapter(cover(), 1);
		ChapterPage page = (ChapterPage) Pages.page(activity);
		// Row 1 opens chapter 0, so the previous button is disabled. The next button's chapter
		// title shows in TITLE_TEXT_2, and the title after a swipe to chapter 2 shows in
		// TITLE_TEXT.
		assertFalse(activity.findViewById(ReaderViewId.FOOT_TXT_PREV.getCode()).isEnabled());
		Pages.click(activity.findViewById(ReaderViewId.FOOT_TXT_NEXT.getCode()));
		assertEquals("第二章 听雨", text(activity, ReaderViewId.TITLE_TEXT_2));
		// A leftward swipe, 300 to 100 across, moves forward from 1 to 2. At the last chapter the
		// same swipe keeps 2, and a rightward one goes back to 1.
		Pages.touch(activity, 300, 300, 100, 310);
		assertEquals(2, page._chapIndex);
		assertEquals("第三章 归途", text(activity, ReaderViewId.TITLE_TEXT));
		assertFalse(activity.findViewById(ReaderViewId.FOOT_TXT_NEXT.getCode()).isEnabled());
		Pages.touch(activity, 300, 300, 100, 310);
		assertEquals(2, page._chapIndex);
		Pages.touch(activity, 100, 300, 300, 290);
		assertEquals(1, page._chapIndex);
		assertEquals("第二章 听雨", text(activity, ReaderViewId.TITLE_TEXT_2));
	}

	@Test
	public void aTapOnTheTextTogglesTheBarWhoseButtonsWork() throws Exception {
		MainActivity activity = chapter(cover(), 1);
		ChapterPage page = (ChapterPage) Pages.page(activity);
		View back = activity.findViewById(ReaderViewId.TOP_BTN_BACK.getCode());
		View bar = (View) back.getParent();
		WTextView text = activity.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		assertEquals(View.GONE, bar.getVisibility());
		// Each tap near the text's top left toggles the bar holding the back button.
		Pages.tap(activity, text, 20, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Pages.tap(activity, text, 20, 10);
		assertEquals(View.GONE, bar.getVisibility());

		// A mostly downward drag, 5 across and 200 down, shows the bar again without changing
		// chapter, since the next button then moves 0 to 1.
		Pages.touch(activity, 200, 200, 205, 400);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Pages.click(activity.findViewById(ReaderViewId.TOP_BTN_NEXT.getCode()));
		assertEquals(1, page._chapIndex);
		Pages.click(activity.findViewById(ReaderViewId.TOP_BTN_PREV.getCode()));
		assertEquals(0, page._chapIndex);
		Pages.click(back);
		assertTrue(activity.isFinishing());
	}

	/** Taps the chapter's block image and checks the zoomer shows it and closes on a tap. */
	static MainActivity zoomImage(MainActivity activity) throws Exception {
		WTextView text = activity.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		// The tap lands on the block image at the first line's image offset. The zoomer must show
		// it at 120 pixels wide and close on a tap.
		Pages.tap(activity, text, 40, Texts.imageY(Texts.line(text)));
		MainActivity zoomer = Pages.next(activity);
		ImageView image = zoomer.findViewById(2001);
		Start.waitFor(() -> image.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		Pages.tap(zoomer, image, 20, 20);
		assertTrue(zoomer.isFinishing());
		return zoomer;
	}

	@Test
	public void anImageOpensInTheZoomerOnline() throws Exception {
		ImageView image = zoomImage(chapter(cover(), 1)).findViewById(2001);
		// a drag released on an image shrunk below 25 pixels grows it back to at least 100
		image.layout(0, 0, 20, 20);
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart with no move between them: a drag of
		// 200 across and 300 down.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 205, 305, 0));
		assertTrue(image.getWidth() >= 100 && image.getHeight() >= 100);
	}

	@Test
	public void anImageOpensInTheZoomerDownloaded() throws Exception {
		BookFiles.download();
		// With the server stopped, the zoomer must read the image from the downloaded book.
		server.stop();
		zoomImage(chapter(cover(), 1));
	}

	@Test
	public void anImageOpensInTheZoomerBundled() throws Exception {
		// bundleSample also unlocks the cookie, so the bundled chapter opens.
		BookFiles.bundleSample();
		zoomImage(chapter(cover(), 1));
	}

	@Test
	public void missingChapterFilesSayWhy() throws Exception {
		String root = "{\"chapters\":[{\"ch_title\":\"一\",\"text_wfile\":\"chap/9.json\"},{\"ch_title\":\"空\"}]}";
		// The root's first chapter points at chap/9.json and the second has no text file. Each
		// case below opens a copy of this intent, so the extras it adds stay with that case.
		Intent intent = new Intent(Pages.app(), MainActivity.class).putExtra("class", "ChapterPage")
				.putExtra("book_root", root).putExtra("au_id", 1).putExtra("o_id", 2);
		// offline_dir names a directory that does not exist, which gives the local read error.
		MainActivity offline = Pages.open(new Intent(intent).putExtra("offline_read", true)
				.putExtra("offline_dir", "/no/such/dir"));
		assertEquals("本地文件读取错误", text(offline, ReaderViewId.WTEXT_TEXT));
		// ch_index 1 picks the chapter without a text_wfile.
		MainActivity empty = Pages.open(new Intent(intent).putExtra("ch_index", 1));
		assertEquals("没有找到该章节", text(empty, ReaderViewId.WTEXT_TEXT));
		BookFiles.bundleSample();
		// Without offline_read and with the sample bundled, chap/9.json gives the other read error
		// text.
		MainActivity bundled = Pages.open(new Intent(intent));
		assertEquals("文件读取错误", text(bundled, ReaderViewId.WTEXT_TEXT));
	}

	@Test
	public void theConfStylesTheIndexAndTheChapter() throws Exception {
		Pages.app().getAppJsonConf().put("index_title_size", 30).put("index_title_color", 0x00ff00)
				.put("index_bg_pic", "ui/direction/handle.png").put("chap_title_size", 25)
				.put("chap_title_color", 0x0000ff).put("bg_color", 0xffffe0);
		MainActivity activity = cover();
		TextView title = activity.findViewById(TabBodyId.INDEX_TITLE.getId());
		// Sizes are in sp, so 30 becomes 30 times scaledDensity pixels. Colours given as RGB come
		// out opaque, e.g. 0x00ff00 as 0xff00ff00.
		assertEquals(30f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.1);
		assertEquals(0xff00ff00, title.getCurrentTextColor());
		View content = (View) activity.findViewById(TabBodyId.TAB_BODY_INDEX.getId()).getParent();
		// index_bg_pic becomes a bitmap background on the index body's parent.
		assertTrue(content.getBackground() instanceof BitmapDrawable);

		MainActivity page = chapter(activity, 1);
		TextView chapterTitle = page.findViewById(ReaderViewId.TITLE_TEXT.getCode());
		assertEquals(0xff0000ff, chapterTitle.getCurrentTextColor());
		assertEquals(25f * activity.getResources().getDisplayMetrics().scaledDensity, chapterTitle.getTextSize(), 0.1);
		View root = (View) page.findViewById(ReaderViewId.TOP_BTN_BACK.getCode()).getParent().getParent();
		// bg_color 0xffffe0 paints the page root, the back button's grandparent, as opaque
		// 0xffffffe0.
		assertEquals(0xffffffe0, ((ColorDrawable) root.getBackground()).getColor());
	}
}
