/*
 * Runs on the UI thread when the cookie callback posts it on dismiss, and hides the reader's
 * loading layout.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class HideProgressTask implements Runnable {
    final CookieCallback outer;

    HideProgressTask(CookieCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.host.loadingLayout.setVisibility(View.GONE);
    }
}
