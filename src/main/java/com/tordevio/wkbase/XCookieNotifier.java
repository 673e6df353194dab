/*
 * Callbacks for the outcome of ICookie.showW: success, failure with a reason, or dismissal.
 */
package com.tordevio.wkbase;

public interface XCookieNotifier {

	void onSuccess();

	void onFailure(String reason);

	void onDismiss();
}
