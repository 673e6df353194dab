/*
 * Downloads one published package. createIncoming stores the package description under
 * incomming/<taskId>. start reads it back, fetches the index file it names, downloads every file
 * listed there into the same directory, then moves the directory to downloaded/<taskId>. Status
 * and progress go out as DOWNLOAD_PROGRESS broadcasts after each step. stop only sets a flag that
 * the download loop polls through needToCancelDownloadThread.
 */
package com.tordevio.wk;

import android.content.Intent;
import android.util.Log;

import com.tordevio.wkbase.WkBaseInspector;
import com.tordevio.wkbase.WkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements WkBaseInspector, WkTask {

	WkApplication application;

	String taskId;

	File dataHome;

	JSONObject pubInfo;

	JSONArray indexArray;

	/**
	 * Index of the file most recently started; together with fileCount it drives getProgress.
	 */
	int currentIndex = 0;

	/**
	 * Starts at 1 so getProgress can divide before the index has been parsed.
	 */
	int fileCount = 1;

	/**
	 * Status codes used here are 1 created, 2 running, 0 done and -1 failed; the task loop treats
	 * 0 as downloaded.
	 */
	int status = 1;

	/**
	 * Volatile so that a value set by stop on one thread is seen by the download loop running
	 * start on another.
	 */
	volatile boolean cancelRequested = false;

	private DownloadTask(WkApplication application, String taskId) {
		this.application = application;
		this.dataHome = application.getWkDataHome();
		this.taskId = taskId;
	}

	public static DownloadTask create(WkApplication application, String taskId) {
		return new DownloadTask(application, taskId);
	}

	public static DownloadTask createIncoming(WkApplication application,
			String taskId, JSONObject pubInfo) throws IOException {
		File dataHome = application.getWkDataHome();
		writePubInfo(dataHome, taskId, pubInfo);
		return new DownloadTask(application, taskId);
	}

	private void broadcastProgress() {
		Intent intent = new Intent(
				"com.tordevio.wk.MainService.DOWNLOAD_PROGRESS");
		intent.putExtra("id", getId());
		intent.putExtra("status", getStatus());
		intent.putExtra("progress", getProgress());
		application.sendBroadcast(intent);
	}

	/**
	 * Downloads into a temp file in taskHome and renames it to the safe name afterwards, so a
	 * download that stops midway never leaves a file under the final name.
	 */
	private void downloadWfile(File taskHome, String wFileName)
			throws IOException {
		File tmpFile = File.createTempFile("tmpfile-", null, taskHome);
		FileUtils.downloadToFile(
				application.initDataHome().parseWfileUrl(wFileName), tmpFile,
				this);
		FileUtils.moveFile(tmpFile,
				new File(taskHome, FileUtils.toSafeFileName(wFileName)));
	}

	/**
	 * Encodes pubInfo with ZlibJsonCodec.encodeJson, so readPubInfo must decode it with parseJson
	 * and the same default ids.
	 */
	private static void writePubInfo(File dataHome, String taskId,
			JSONObject pubInfo) throws IOException {
		File incomingHome = new File(dataHome, "incomming/" + taskId);
		incomingHome.mkdirs();

		File tmpFile = new File(incomingHome, "pubInfo");
		FileOutputStream fos = new FileOutputStream(tmpFile);
		try {
			byte[] payload = ZlibJsonCodec.encodeJson(pubInfo.toString());
			fos.write(payload);
			fos.flush();
		} finally {
			fos.close();
		}

	}

	public static String[] listIncoming(File dataHome) {
		File incomingHome = new File(dataHome, "incomming");
		if (incomingHome != null && incomingHome.isDirectory()) {
			return incomingHome.list();
		} else {
			return null;
		}
	}

	private boolean isAlreadyDownloaded() {
		return false;
	}

	public static String[] listDownloaded(File dataHome) {
		File downloadedHome = new File(dataHome, "downloaded");
		if (downloadedHome != null && downloadedHome.isDirectory()) {
			return downloadedHome.list();
		} else {
			return null;
		}
	}

	public static JSONObject readPubInfo(File downloadedHome) throws IOException {
		File tmpFile = new File(downloadedHome, "pubInfo");

		byte[] dataBytes = FileUtils.readFileBytes(tmpFile);
		JSONObject json = ZlibJsonCodec.parseJson(dataBytes);
		return json;
	}

	/**
	 * Checks up to 50 times, three seconds apart, and throws TimeoutException after about 150
	 * seconds if initDataHome stays null.
	 */
	private void waitForWkReady() throws TimeoutException {
		for (int i = 0; i < 50; i++) {
			if (application.initDataHome() != null) {
				return;
			} else {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		}
		throw new TimeoutException();
	}

	private File downloadIndex(File taskHome) throws IOException, JSONException {
		File tmpFile = File.createTempFile("tmpfile-", null, taskHome);

		String indexFileName = pubInfo.getString("pub_index_wfile");

		FileUtils.downloadToFile(
				application.initDataHome().parseWfileUrl(indexFileName),
				tmpFile, this);
		File indexFile = new File(taskHome,
				FileUtils.toSafeFileName(indexFileName));
		FileUtils.moveFile(tmpFile, indexFile);
		return indexFile;
	}

	private void markDone() {
		status = 0;
		broadcastProgress();
	}

	private void markFailed() {
		status = -1;
		broadcastProgress();
	}

	/**
	 * Runs synchronously on the caller's thread. Any exception from waiting, reading, parsing or
	 * downloading ends the task with markFailed instead of markDone.
	 */
	@Override
	public void start() {
		status = 2;
		// 1. 如果数据已经下载过了，直接结束

		if (isAlreadyDownloaded()) {
			markDone();
		} else {

			broadcastProgress();

			try {

				File taskHome = new File(dataHome, "incomming/" + taskId);
				waitForWkReady();
				pubInfo = readPubInfo(taskHome);
				File indexFile = downloadIndex(taskHome);
				broadcastProgress();

				// 4. 解析WINDEX文件中的全部文件列表

				byte[] dataBytes = FileUtils.readFileBytes(indexFile);
				int au_id = pubInfo.optInt("au_id");
				int o_id = pubInfo.optInt("o_id");
				// The index is decoded with a key built from the package's au_id and o_id, which
				// are 0 when pubInfo lacks them.
				JSONObject indexJson = ZlibJsonCodec.parseJsonAt(dataBytes, au_id,
						o_id);
				indexArray = indexJson.getJSONArray("index");
				fileCount = indexArray.length();

				// 5. 用循环下载WINDEX文件中的所有WFILE文件

				for (int i = 0; i < fileCount; i++) {
					currentIndex = i;
					String url = indexArray.getString(currentIndex);
					downloadWfile(taskHome, url);
					broadcastProgress();
					// Each broadcast reports currentIndex, so after the last of 4 files progress
					// still shows 3*100/4 = 75 until markDone reports 100.
					Thread.sleep(500);
				}

				// 7. 把下载好的目录移到 downloaded 下

				new File(dataHome, "downloaded").mkdirs();
				FileUtils.moveFile(taskHome,
						new File(dataHome, "downloaded/" + taskId));
			} catch (Exception e) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", e.toString());
				}
				for (final StackTraceElement element : e.getStackTrace()) {
					if (System.getProperty("z") != null) {
						Log.e("WKAPP", element.toString());
					}
				}
				markFailed();
				return;
			}
			markDone();
		}
	}

	@Override
	public void stop() {
		cancelRequested = true;
	}

	@Override
	public void pause() {

	}

	@Override
	public String getId() {
		return taskId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean needToCancelDownloadThread() {
		return cancelRequested;
	}

	@Override
	public void onDownloadCancelled() {

	}

	@Override
	public void onFailure(String msg, Throwable throwable) {

	}

	/**
	 * Integer percent of the files started so far. For example, currentIndex 3 of fileCount 8
	 * gives 300/8 = 37; a done task always reports 100.
	 */
	@Override
	public int getProgress() {
		if (status == 0) {
			return 100;
		} else if (fileCount <= 0) {
			return 0;
		} else {
			int percent = currentIndex * 100 / fileCount;
			return percent;
		}
	}

	@Override
	public int getTaskType() {
		return 1;
	}

	@Override
	public JSONObject getPubInfo() {
		return pubInfo;
	}

}
