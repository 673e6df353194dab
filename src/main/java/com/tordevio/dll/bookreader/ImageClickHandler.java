/*
 * Ends the zoomer's activity for any click delivered to it, without checking which view was
 * tapped.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

// Click handler — closes the zoomer activity.
class ImageClickHandler implements ViewClickHandler {

    final PicZoomer zoomer;

    ImageClickHandler(PicZoomer zoomer) {
        this.zoomer = zoomer;
    }

    @Override
    public void onClick(View v) {
        zoomer.activity.finish();
    }
}
