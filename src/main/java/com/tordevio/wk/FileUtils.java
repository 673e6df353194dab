/*
 * Static helpers for the download code: file naming, HTTP download with cancellation, whole-file
 * reads, SHA-256 and hex conversion. downloadToFile polls a WkBaseInspector between chunks, which
 * is how a task's stop flag reaches the network loop.
 */
package com.tordevio.wk;

import com.tordevio.wkbase.WkBaseInspector;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/* package */class FileUtils {
	
	/**
	 * Replaces slashes and colons with dashes and appends .0, so a remote path becomes one flat
	 * file name; for example a/b:c becomes a-b-c.0.
	 */
	public static String toSafeFileName(String originalFileName) {
		if (originalFileName == null) {
			return null;
		}
		return originalFileName.replace('/', '-').replace(':', '-') + ".0";
	}

	/**
	 * Produces two lowercase hex digits per byte. Masking after the shift handles negative bytes,
	 * so 0xAB, held as -85, gives a then b.
	 */
	public static String toHex(byte[] bytes) {
		char[] hexValue = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int curValue = bytes[i];
			hexValue[i * 2] = Character.forDigit((curValue >> 4) & 0xF, 16);
			hexValue[i * 2 + 1] = Character.forDigit(curValue & 0xF, 16);
		}
		return new String(hexValue);
	}

	public static void preferIPv4() {
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Uses File.renameTo, which also moves whole directories, as start does with a task directory.
	 */
	public static void moveFile(File originFile, File targetFile) {
		originFile.renameTo(targetFile);
	}

	/**
	 * Throws IOException for any HTTP status other than 200. Connect and read timeouts are ten
	 * seconds each.
	 */
	public static void downloadToFile(String url, File destinationFile,
			WkBaseInspector inspector) throws IOException {
		HttpGet httpGetRequest = new HttpGet(url);

		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpclient.execute(httpGetRequest);

		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("服务器错误，文件未找到：\n"
					+ response.getStatusLine() + "\n" + url);
		}

		InputStream is = response.getEntity().getContent();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destinationFile);

			int size = 0;
			byte[] buffer = new byte[8192];

			while (true) {
				size = is.read(buffer);

				if (size == -1) {
					break;
				}

				// Checked after every read of up to 8192 bytes, so a cancel stops the download
				// within one chunk and leaves the destination partly written.
				if (inspector.needToCancelDownloadThread() == true) {
					throw new DownloadCancelledException();
				}

				fos.write(buffer, 0, size);
			}
		} finally {
			closeQuietly(is);
			closeQuietly(fos);
		}

	}

	/**
	 * Hashes the file in 4 KB chunks and closes the stream even when reading fails.
	 */
	public static byte[] sha256File(File targetFile) throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(targetFile);
			return sha256Stream(in);
		} finally {
			closeQuietly(in);
		}
	}

	private static byte[] sha256Stream(FileInputStream in) throws IOException {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

			byte[] buffer = new byte[1024 * 4];
			do {
				final int numRead = in.read(buffer);
				if (numRead < 0) {
					break;
				}
				if (numRead > 0) {
					sha256.update(buffer, 0, numRead);
				}
			} while (true);
			return sha256.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the string as pairs of hex digits and ignores an odd trailing character; for example
	 * 0aff gives the bytes 0x0A and 0xFF.
	 */
	public static byte[] fromHex(CharSequence string) {
		int len = string.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; ++i) {
			result[i] = (byte) ((Character.digit(string.charAt(i * 2), 16) << 4) | Character
					.digit(string.charAt(i * 2 + 1), 16));
		}
		return result;
	}

	/**
	 * Allocates a buffer as long as the file and fills it with one read.
	 */
	public static byte[] readFileBytes(File file) throws IOException {
		FileInputStream fis = null;
		long fileLength = file.length();
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[(int) fileLength];
			fis.read(buffer);
			return buffer;
		} finally {
			if (fis != null) {
				closeQuietly(fis);
			}
		}
	}

	public static byte[] sha256(byte[] bytes) {
		MessageDigest sha256;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
			sha256.update(bytes);
			return sha256.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
