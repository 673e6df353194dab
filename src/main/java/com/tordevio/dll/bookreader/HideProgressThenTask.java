package com.tordevio.dll.bookreader;

import android.view.View;

// Success handler: hides the loading view, then runs the next task.
class HideProgressThenTask implements Runnable {
    final CookieCallback outer;

    HideProgressThenTask(CookieCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The loader is hidden first, so a next task can show it again without being undone.
        outer.host.loadingLayout.setVisibility(View.GONE);
        if (outer.next != null) {
            outer.next.run();
        }
    }
}
