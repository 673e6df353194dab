/*
 * A callback that receives the view and the link string of a clicked link.
 */
package com.tordevio.dll.bookreader.wtext;

import android.view.View;

public interface LinkClickListener {
    void onLinkClick(View view, String link);
}
