/*
 * A callback that receives the view that was clicked.
 */
package com.tordevio.dll.bookreader.wtext;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);
}
