package com.tordevio.dll.bookreader.wtext.layout;

import com.tordevio.dll.bookreader.wtext.WTextView;

import java.lang.reflect.Field;

/** Test helper: what a WTextView has laid out. */
public class Texts {

	/**
	 * Reads WTextView's private currentPage by reflection, so renaming that field breaks this only
	 * at run time.
	 */
	public static Line line(WTextView view) throws Exception {
		Field page = WTextView.class.getDeclaredField("currentPage");
		page.setAccessible(true);
		return (Line) page.get(view);
	}

	/** The laid-out text, with "[img]" for an inline image and "[float]" for a line of floated ones. */
	public static String of(WTextView view) throws Exception {
		Line line = line(view);
		StringBuilder text = new StringBuilder();
		// A view that has laid out nothing yields "".
		for (Object element : line == null ? new java.util.ArrayList() : line.elements) {
			if (element instanceof ElementGroup) {
				ElementGroup group = (ElementGroup) element;
				// A group counts as floated only if it is non-empty and holds nothing but
				// ImageItems.
				boolean floated = !group.items.isEmpty();
				for (Object item : group.items) {
					floated &= item instanceof ImageItem;
				}
				for (Object item : group.items) {
					if (item instanceof TextRun) {
						TextRun run = (TextRun) item;
						text.append(run.chars, run.start, run.count);
					} else {
						text.append(floated ? "[float]" : "[img]");
					}
				}
			}
		}
		return text.toString();
	}

	/** A y inside the first block image, or -1. */
	public static int imageY(Line line) {
		for (int y = 0; y < line.getHeight(); y++) {
			if (line.findRecordIndex(y) == 0) {
				// Two rows past the first y that maps to record 0, so the point lies inside the
				// image, not on its edge.
				return y + 2;
			}
		}
		return -1;
	}
}
