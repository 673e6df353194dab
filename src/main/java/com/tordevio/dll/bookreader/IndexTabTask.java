/*
 * Mirrors the cover switch: sets index mode, restyles the switcher, then hides the cover body and
 * shows the index body.
 */
package com.tordevio.dll.bookreader;

/** Activates the index tab UI. */
class IndexTabTask implements Runnable {
    final IndexSwitchListener outer;

    IndexTabTask(IndexSwitchListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.host.currentMode = PageType.INDEX;
        outer.host.updateSwitcherStyle();
        outer.host.helper.id(TabBodyId.TAB_BODY_COVER.getId())
                .gone();
        outer.host.helper.id(TabBodyId.TAB_BODY_INDEX.getId())
                .visible();
    }
}
