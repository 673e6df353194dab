/*
 * Switches to cover mode on click. It records the mode, restyles the switcher, shows the cover
 * body and hides the index body, all immediately and without going through runIfAllowed.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class CoverSwitchListener implements View.OnClickListener {
    final BookReader host;

    CoverSwitchListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.currentMode = PageType.COVER;
        host.updateSwitcherStyle();
        host.helper.id(TabBodyId.TAB_BODY_COVER.getId())
                .visible();
        host.helper.id(TabBodyId.TAB_BODY_INDEX.getId())
                .gone();
    }
}
