package com.tordevio.dll.bookreader;

import android.view.View;

/**
 * Click callback that receives the clicked view.
 */
public interface ViewClickHandler {
    /**
     * Separate from View.OnClickListener; implementing only this does not make a view listener.
     */
    void onClick(View v);
}
