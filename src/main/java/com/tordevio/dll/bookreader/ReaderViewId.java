/*
 * View identifiers whose codes are 1000 plus declaration order, e.g. TOP_TITLE_TEXT is 1001, so
 * reordering constants changes codes.
 */
package com.tordevio.dll.bookreader;

enum ReaderViewId {
	TOP_BTN_BACK,
	TOP_TITLE_TEXT,
	TOP_BTN_PREV,
	TOP_BTN_NEXT,

	FOOT_TXT_PREV,
	FOOT_TXT_NEXT,
	FOOT_TXT_PREV_2,
	FOOT_TXT_NEXT_2,

	TITLE_TEXT,
	WTEXT_TEXT,

	TITLE_TEXT_2,
	WTEXT_TEXT_2;

	int getCode() { return 1000 + ordinal(); }
};
