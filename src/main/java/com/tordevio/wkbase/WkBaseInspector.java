/*
 * Callbacks shared by inspectors: cancel polling, cancellation notice, failure report.
 */
package com.tordevio.wkbase;

public interface WkBaseInspector {

	boolean needToCancelDownloadThread();

	void onDownloadCancelled();

	void onFailure(String msg, Throwable throwable);
}
