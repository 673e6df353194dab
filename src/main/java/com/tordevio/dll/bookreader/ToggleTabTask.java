package com.tordevio.dll.bookreader;

/** Opens the first chapter if a load is pending, else shows the index body instead of the cover. */
class ToggleTabTask implements Runnable {
    final CoverImageClickListener outer;

    ToggleTabTask(CoverImageClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Same outcome as TabSwitchTask: a pending load opens chapter 0 and skips the tab change.
        if (outer.host.pendingLoad) {
            outer.host.openChapterAt(0);
            return;
        }

        outer.host.helper.id(TabBodyId.TAB_BODY_COVER
                .getId()).gone();
        outer.host.helper
                .id(TabBodyId.TAB_BODY_INDEX.getId()).visible();
        // Records that the index is shown; currentMode is left unchanged.
        outer.host.indexShown = true;
    }
}
