/*
 * Runs the host app under Robolectric against a ContentServer that serves sample/books, starting a
 * fresh server before each test and stopping it after. The tests check that launching a book shows
 * its cover and that a missing page class reports its failure. Another test queues a download
 * through MainService and checks the files and progress broadcasts it leaves behind. The rest show
 * that a DownloadTask with a missing index fails, and that the codecs round-trip.
 */
package com.tordevio.wk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.tordevio.stubs.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostTest {

	ContentServer server;

	@Before
	public void setUp() throws Exception {
		// Pages.server starts the server on a free port and points the app at it with
		// Start.pointAt.
		server = Pages.server("sample/books");
	}

	@After
	public void tearDown() {
		// Stopping releases the port before the next test starts its own server.
		server.stop();
	}

	@Test
	public void launchShowsTheBookCover() throws Exception {
		MainActivity activity = Pages.book(1, 2);
		// Polls until the decor view's text shows the author line, then asserts it.
		Start.waitFor(() -> Start.texts(activity.getWindow().getDecorView()).contains("作者: 林岚"));
		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains("作者: 林岚"));
	}

	@Test
	public void launchingAMissingPageShowsTheFailure() {
		// The extras name a page class that does not exist: page stays null, the message is shown
		// in loadingText, and the progress bar is hidden.
		MainActivity activity = Pages.open(new Intent(Pages.app(), MainActivity.class)
				.putExtra("dll", "bookreader").putExtra("class", "NoSuchPage"));
		assertNull(activity.page);
		assertEquals("该应用页面不存在：bookreader/NoSuchPage", activity.loadingText.getText().toString());
		assertEquals(View.GONE, activity.loadingBar.getVisibility());
	}

	@Test
	public void aQueuedDownloadRunsThroughTheService() throws Exception {
		WkApplication app = Pages.app();
		List<Integer> progress = new ArrayList<Integer>();
		// Collects each progress value, or -1 when the extra is absent.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getIntExtra("progress", -1));
			}
		}, new IntentFilter("com.tordevio.wk.MainService.DOWNLOAD_PROGRESS"));
		// start-up queues the unfinished downloads again: a download asked for before it is done runs twice
		Start.waitFor(() -> app.initDataHome() != null);

		app.download("1-2", pubInfo());
		// Robolectric only records started services, so the test takes the recorded intent and
		// creates MainService from it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MainService.class, service).create();
		Start.waitFor(() -> app.hasBeenDownloaded("1-2"));

		assertTrue(app.hasBeenDownloaded("1-2"));
		// A finished download leaves a chapter file and pubInfo under downloaded/1-2, and removes
		// its incomming folder.
		assertTrue(new File(app.getWkDataHome(), "downloaded/1-2/chap-1.json.0").isFile());
		assertTrue(new File(app.getWkDataHome(), "downloaded/1-2/pubInfo").isFile());
		assertFalse(new File(app.getWkDataHome(), "incomming/1-2").exists());
		// Idling the main looper delivers the pending broadcasts before the last progress value,
		// 100, is checked.
		Pages.idle();
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		assertTrue(progress.size() > 3);
	}

	@Test
	public void aMissingIndexFailsTheDownload() throws Exception {
		WkApplication app = Pages.app();
		Start.waitFor(() -> app.initDataHome() != null);
		// The server answers 404 for the unknown index name, so start() ends with status -1 and no
		// downloaded folder.
		DownloadTask task = DownloadTask.createIncoming(app, "1-2",
				pubInfo().put("pub_index_wfile", "no-such-index.json"));
		task.start();
		assertEquals(-1, task.getStatus());
		assertFalse(new File(app.getWkDataHome(), "downloaded/1-2").exists());
	}

	@Test
	public void theCodecRoundTripsAndRefusesAWrongKey() throws Exception {
		// encodeJson output begins with 0x78 and parses back, while parseJsonAt with the keys 1
		// and 2 gives null for it; RC4 with the same key restores the text.
		byte[] payload = ZlibJsonCodec.encodeJson("{\"o_title\":\"山居笔记\"}");
		assertEquals(0x78, payload[0]);
		assertEquals("山居笔记", ZlibJsonCodec.parseJson(payload).getString("o_title"));
		assertNull(ZlibJsonCodec.parseJsonAt(payload, 1, 2));
		assertEquals("山居", new String(Rc4Codec.rc4Crypt(Rc4Codec.rc4EncryptString("山居", "密钥"), "密钥"), "UTF-8"));
	}

	/**
	 * The same file ContentServer serves, read from a path relative to the working directory.
	 */
	static JSONObject pubInfo() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(
				new File("sample/books/1-2/pubInfo.json").toPath()), "UTF-8"));
	}
}
