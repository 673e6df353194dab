/*
 * Wraps a file with its modification time, read once at construction, and orders entries oldest
 * first, so sorting a list puts the oldest files at the front.
 */
package com.tordevio.dll.bookreader.imagecache;

import java.io.File;

class FileEntry implements Comparable<FileEntry> {
	File file;
	long modified;

	FileEntry(File file) {
		this.file = file;
		this.modified = file.lastModified();
	}

	public int compareByTime(FileEntry right) {
		return Long.signum(this.modified - right.modified);
	}

	@Override
	public int compareTo(FileEntry another) {
		return (this.compareByTime(another));
	}
}
