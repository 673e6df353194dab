package com.tordevio.dll.bookreader;

import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.io.File;

/** Test helper: the sample book downloaded, or bundled into the app's assets. */
public class BookFiles {

	public static void download() throws Exception {
		Pages.app().download("1-2", new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				new File("sample/books/1-2/pubInfo.json").toPath()), "UTF-8")));
		org.robolectric.Robolectric.buildService(com.tordevio.wk.MainService.class).create();
		Start.waitFor(() -> Pages.app().hasBeenDownloaded("1-2"));
	}

	public static void bundleSample() throws Exception {
		Start.addAssets(Pages.app(), Start.bundle(new File("sample/books/1-2"), "sample"));
		unlockCookie();
	}

	public static void unlockCookie() {
		Pages.app().ping();
		((com.tordevio.dll.cookie.Cookie) Pages.app().getCookie()).unlock();
	}
}
