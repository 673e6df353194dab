/*
 * Hides the reader's loading layout and shows a short toast that says loading failed and asks the
 * user to check the connection and try again.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.Toast;

class LoadFailedTask implements Runnable {
    final BookReader.AppPingReceiver outer;

    LoadFailedTask(BookReader.AppPingReceiver outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.host.loadingLayout.setVisibility(View.GONE);
        Toast.makeText(outer.host.activity, "加载失败，请确认网络已联通后再试！",
                Toast.LENGTH_SHORT).show();
    }
}
