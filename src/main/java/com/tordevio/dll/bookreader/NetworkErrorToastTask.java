/*
 * Handles a cookie failure on the UI thread. It hides the loading layout and shows a long toast
 * saying that network activation is needed.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.Toast;

class NetworkErrorToastTask implements Runnable {
    final CookieCallback outer;

    NetworkErrorToastTask(CookieCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.host.loadingLayout.setVisibility(View.GONE);
        // Without a network, the toast asks the user to check connectivity; with a network, it
        // blames a server load failure and asks the user to retry later.
        if (!outer.host.hasNetwork()) {
            Toast.makeText(outer.host.activity, "需要联网激活，请确认网络可用后再试！",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(outer.host.activity, "需要联网激活，由于服务器加载失败，请稍后重试！",
                    Toast.LENGTH_LONG).show();
        }
    }
}
