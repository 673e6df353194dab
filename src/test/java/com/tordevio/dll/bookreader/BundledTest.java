/*
 * Tests the reader on books bundled into the app's assets instead of served. The locked cover
 * blocks reading until the cookie is unlocked, a free.chaps property lets early chapters through,
 * and HTML5 and Flash chapters open MyPlayer. The Flash cases bundle a copy built from FLASH_ROOT
 * and FLASH_CHAPTER. They then check the copied SWF, the virtual keyboard built from the chapter's
 * conf, the key events a button sends, and the install prompt when no Flash package is installed.
 */
package com.tordevio.dll.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.tordevio.dll.cookie.Cookie;
import com.tordevio.wk.MainActivity;
import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BundledTest {

	/**
	 * Three chapters and no volume entry; freeChaptersOpenAndTheWallStopsTheRest opens rows 0 and
	 * 1 of it.
	 */
	static final String TEXT_ROOT = "{\"chapters\":[{\"ch_title\":\"第一章 入山\",\"text_wfile\":\"chap/1.json\"},"
			+ "{\"ch_title\":\"第二章 听雨\",\"text_wfile\":\"chap/2.json\"},{\"ch_title\":\"第三章 归途\",\"text_wfile\":\"chap/3.json\"}]}";

	/**
	 * The second chapter is a Flash app whose conf is a JSON string inside the JSON. It sets
	 * dirkey asdw for a direction pad, control keycodes 29 to 32 (KEYCODE_A to KEYCODE_D), and one
	 * extra key, 62 (KEYCODE_SPACE), with its own label.
	 */
	static final String FLASH_ROOT = "{\"chapters\":[{\"ch_title\":\"第一章 入山\",\"text_wfile\":\"chap/1.json\"},"
			+ "{\"ch_title\":\"小游戏\",\"text_wfile\":\"flash.json\",\"xapp_type\":\"flashapp\",\"conf\":"
			+ "\"{\\\"hv\\\":\\\"h\\\",\\\"dirmode\\\":\\\"1\\\",\\\"dirkey\\\":\\\"asdw\\\",\\\"control\\\":[{\\\"keycode\\\":29},"
			+ "{\\\"keycode\\\":30},{\\\"keycode\\\":31},{\\\"keycode\\\":32}],\\\"other\\\":[{\\\"keycode\\\":62,\\\"keytext\\\":\\\"空格\\\"}]}\"}]}";

	static final String FLASH_CHAPTER = "{\"wtext\":[{\"type\":\"flashapp\",\"wfile\":\"game.swf\"}]}";

	/** The bundled book's cover, once the ping has run. */
	static MainActivity cover() throws Exception {
		// Polls until the ping flag is set and the loading layout is GONE in the same check, so
		// callers get a finished cover.
		MainActivity activity = Pages.book(0, 0);
		BookReader reader = (BookReader) Pages.page(activity);
		Start.waitFor(() -> reader.pinging.get() && reader.loadingLayout.getVisibility() == View.GONE);
		return activity;
	}

	static void installFlashPlayer() {
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// Robolectric's package manager then reports the Flash player package as installed; the
		// install-prompt test leaves this call out.
		shadowOf(Pages.app().getPackageManager()).installPackage(flash);
	}

	@Test
	public void theCoverLoadsFromTheAssetsAndTheWallStopsTheIndexAndChapters() throws Exception {
		Start.addAssets(Pages.app(), Start.bundle(new File("sample/books/1-2"), "sample"));
		MainActivity activity = cover();
		ImageView image = activity.findViewById(TabBodyId.IMG_COVER.getId());
		assertNotNull(image.getDrawable());
		assertEquals(1, ((BookReader) Pages.page(activity)).authorId);

		Button read = activity.findViewById(TabBodyId.BUTTON_READ.getId());
		assertEquals("开始阅读>>", read.getText());
		assertEquals(View.INVISIBLE, activity.findViewById(TabBodyId.BUTTON_DOWNLOAD.getId()).getVisibility());
		// While the book is locked, Read only shows the toast: the index body stays GONE, no
		// activity starts, and tapping index row 1 starts none either.
		Pages.click(read);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("需要联网激活"));
		assertEquals(View.GONE, activity.findViewById(TabBodyId.TAB_BODY_INDEX.getId()).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		((ListView) activity.findViewById(TabBodyId.INDEX_LISTVIEW.getId())).performItemClick(null, 1, 1);
		Pages.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onceUnlockedTheIndexOpensAndChaptersReadFromTheAssets() throws Exception {
		BookFiles.bundleSample();
		MainActivity activity = cover();
		Pages.click(activity.findViewById(TabBodyId.BUTTON_READ.getId()));
		assertEquals(View.VISIBLE, activity.findViewById(TabBodyId.TAB_BODY_INDEX.getId()).getVisibility());
		MainActivity page = ReaderTest.chapter(activity, 2);
		assertEquals("第二章 听雨", ReaderTest.text(page, ReaderViewId.TITLE_TEXT));
		assertTrue(ReaderTest.text(page, ReaderViewId.WTEXT_TEXT).startsWith("听雨雨下了一整夜"));
	}

	@Test
	public void freeChaptersOpenAndTheWallStopsTheRest() throws Exception {
		BookFiles.bundle("text", TEXT_ROOT);
		// ping runs before the cookie is read. With free.chaps at 1, row 0 opens with no toast and
		// row 1 gets the same toast as the locked cover.
		Pages.app().ping();
		((Cookie) Pages.app().getCookie()).setWkProperty("free.chaps", 1);
		MainActivity activity = cover();
		Pages.click(activity.findViewById(TabBodyId.IMG_COVER.getId()));
		assertEquals(View.VISIBLE, activity.findViewById(TabBodyId.TAB_BODY_INDEX.getId()).getVisibility());

		ShadowToast.reset();
		ReaderTest.chapter(activity, 0);
		assertEquals(0, ShadowToast.shownToastCount());
		ReaderTest.chapter(activity, 1);
		assertEquals("需要联网激活，请确认网络可用后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHtml5ChapterOpensThePlayer() throws Exception {
		BookFiles.bundleSample();
		MainActivity activity = cover();
		((ListView) activity.findViewById(TabBodyId.INDEX_LISTVIEW.getId())).performItemClick(null, 4, 4);
		// Row 4 of the sample index is its game chapter, which the player loads from the asset
		// games/index.html.
		MainActivity player = Pages.next(activity);
		WebView web = ((MyPlayer) Pages.page(player)).webView;
		assertEquals("file:///android_asset/games/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theFlashChapterPlaysItsSwfWithTheKeyboardOfItsConf() throws Exception {
		installFlashPlayer();
		BookFiles.bundle("flash", FLASH_ROOT, "flash.json", FLASH_CHAPTER, "game.swf", "FWS-game");
		BookFiles.unlockCookie();
		MainActivity activity = cover();
		((ListView) activity.findViewById(TabBodyId.INDEX_LISTVIEW.getId())).performItemClick(null, 1, 1);
		MainActivity player = Pages.next(activity);
		// Row 1 is the Flash chapter; its game.swf must land in the player's files dir as
		// flash_1.swf and be loaded by file URL.
		File swf = new File(player.getFilesDir(), "flash_1.swf");
		assertTrue(swf.isFile());
		MyPlayer page = (MyPlayer) Pages.page(player);
		assertEquals("file://" + swf.getPath(), shadowOf(page.webView).getLastLoadedUrl());

		VKeyBoard keyboard = (VKeyBoard) page.container.getChildAt(1);
		List<String> keys = new ArrayList<String>();
		DirectionHandle pad = null;
		KeyButton a = null;
		// Keys are visited in keyboard order. Each KeyButton's label is collected, and the third
		// one, labelled A, is kept for the tap. Any other key is taken as the direction pad, whose
		// left key comes from dirkey asdw.
		for (TouchHandler key : keyboard.keys) {
			if (key instanceof KeyButton) {
				keys.add(((KeyButton) key).getText().toString());
				a = keys.size() == 3 ? (KeyButton) key : a;
			} else {
				pad = (DirectionHandle) key;
			}
		}
		assertEquals(List.of("X", "B", "A", "Y", "空格"), keys);
		assertNotNull(pad.getBackground());
		assertEquals(KeyEvent.KEYCODE_A, pad.leftKey);

		// A progress of 100 plus one more second on the main looper must hide the load dialog.
		shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(page.loadDialog.isShowing());
		// the page has loaded and its dialog is gone: the window manager gives the window its focus back
		Object root = View.class.getMethod("getViewRootImpl").invoke(player.getWindow().getDecorView());
		root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
		Pages.idle();
		List<String> sent = new ArrayList<String>();
		Window.Callback activityCallback = player.getWindow().getCallback();
		// The proxy records each dispatchKeyEvent as action:keycode, then passes every call on to
		// the activity's own callback, so key handling is unchanged.
		player.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Window.Callback.class }, (proxy, method, args) -> {
					if (method.getName().equals("dispatchKeyEvent")) {
						KeyEvent event = (KeyEvent) args[0];
						sent.add(event.getAction() + ":" + event.getKeyCode());
					}
					return method.invoke(activityCallback, args);
				}));
		Pages.tap(player, a, a.getWidth() / 2, a.getHeight() / 2);
		// A tap in the middle of A sends one ACTION_DOWN (0) and one ACTION_UP (1) of keycode 29,
		// KEYCODE_A.
		assertEquals(List.of("0:29", "1:29"), sent);
	}

	@Test
	public void aConfWithMoreThanFourControlKeysShowsTheFirstFour() throws Exception {
		MainActivity player = Pages.open(new Intent(Pages.app(), MainActivity.class).putExtra("class", "MyPlayer")
				.putExtra("URI", "file:///android_asset/games/index.html").putExtra("CONF", "{\"control\":[{\"keycode\":29},"
						+ "{\"keycode\":30},{\"keycode\":31},{\"keycode\":32},{\"keycode\":33}]}"));
		VKeyBoard keyboard = (VKeyBoard) ((MyPlayer) Pages.page(player)).container.getChildAt(1);
		List<String> keys = new ArrayList<String>();
		// Each key is cast to KeyButton, so a direction pad among them fails the test; of the five
		// keycodes, only four get buttons.
		for (TouchHandler key : keyboard.keys) {
			keys.add(((KeyButton) key).getText().toString());
		}
		assertEquals(List.of("X", "B", "A", "Y"), keys);
	}

	@Test
	public void aFlashBookWithoutThePlayerAsksToInstallIt() throws Exception {
		BookFiles.bundle("flash", FLASH_ROOT, "flash.json", FLASH_CHAPTER, "game.swf", "FWS-game");
		MainActivity activity = Pages.book(0, 0);
		// Without installFlashPlayer, opening the book shows this dialog, and its positive button
		// starts a market intent for the Flash player package.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该应用需要flash Player插件！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());

		MainActivity again = Pages.book(0, 0);
		// On a second opening, the negative button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Pages.idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void withoutTheCookieClassThePingReportsTheFailure() throws Exception {
		// cookie_class names a class that does not exist and is set before the book opens, so the
		// ping fails and shows the failure toast.
		Pages.app().getAppJsonConf().put("cookie_class", "NoSuchCookie");
		Start.addAssets(Pages.app(), Start.bundle(new File("sample/books/1-2"), "sample"));
		Pages.book(0, 0);
		assertEquals("加载失败，请确认网络已联通后再试！", ShadowToast.getTextOfLatestToast());
	}
}
