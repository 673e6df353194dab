/*
 * Forwards a view click to the host activity's back-press handling, the same as pressing the back
 * key.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BookReader host;

    BackClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.activity.onBackPressed();
    }
}
