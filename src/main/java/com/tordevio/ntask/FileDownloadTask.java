/*
 * Base for PriorityTask downloads: a subclass supplies doInBackground and calls download to fetch
 * a URL into a file. download streams the body into a .tmp sibling, checks the cancel flag between
 * chunks, and renames only the finished copy into place, so the target name never holds a partial
 * body.
 */
package com.tordevio.ntask;

import com.tordevio.threads.PriorityTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A PriorityTask that downloads into its target file.
 */
public abstract class FileDownloadTask extends PriorityTask {

	protected final File targetFile;

	public FileDownloadTask(File targetFile) {
		this.targetFile = targetFile;
	}

	/** Downloads url into file; the file, or null (and no file) on failure or cancel. */
	protected File download(String url, File file) {
		// book.zip downloads as book.zip.tmp until it is complete.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any status other than 200 returns null with no file written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						if (isCancelled()) {
							return null;
						}
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
					out.close();
				}
			} finally {
				connection.disconnect();
			}
			return tmp.renameTo(file) ? file : null;
		} catch (IOException e) {
			return null;
		} finally {
			// After a successful rename tmp no longer exists, so this does nothing; on every other
			// exit it removes the partial data.
			tmp.delete();
		}
	}
}
