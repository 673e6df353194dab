/*
 * Puts the sample book where the reader finds it: downloaded through the app and its service,
 * bundled as is into the assets, or bundled as a copy with its own root.json and extra files.
 * bundleSample also unlocks the cookie, while bundle leaves that to the caller.
 */
package com.tordevio.dll.bookreader;

import com.tordevio.wk.Pages;
import com.tordevio.wk.Start;

import java.io.File;

/** Test helper: the sample book downloaded, or bundled into the app's assets. */
public class BookFiles {

	public static void download() throws Exception {
		Pages.app().download("1-2", new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				new File("sample/books/1-2/pubInfo.json").toPath()), "UTF-8")));
		// Robolectric does not run a started service by itself, so MainService is created here
		// before the wait polls for the finished download.
		org.robolectric.Robolectric.buildService(com.tordevio.wk.MainService.class).create();
		Start.waitFor(() -> Pages.app().hasBeenDownloaded("1-2"));
	}

	public static void bundleSample() throws Exception {
		Start.addAssets(Pages.app(), Start.bundle(new File("sample/books/1-2"), "sample"));
		unlockCookie();
	}

	/** A copy of the sample book with another root and extra files, bundled into the app's assets. */
	public static void bundle(String name, String root, String... files) throws Exception {
		File book = new File("target/books/" + name + "/1-2");
		copy(new File("sample/books/1-2"), book);
		java.nio.file.Files.write(new File(book, "root.json").toPath(), root.getBytes("UTF-8"));
		// files holds path and content pairs, e.g. flash.json followed by its JSON, so an odd
		// count fails on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			java.nio.file.Files.write(new File(book, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
		}
		Start.addAssets(Pages.app(), Start.bundle(book, name));
	}

	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				java.nio.file.Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static void unlockCookie() {
		Pages.app().ping();
		((com.tordevio.dll.cookie.Cookie) Pages.app().getCookie()).unlock();
	}
}
