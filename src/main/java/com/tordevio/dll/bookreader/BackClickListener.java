package com.tordevio.dll.bookreader;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BookReader host;

    BackClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View arg0) {
        host.activity.onBackPressed();
    }
}
