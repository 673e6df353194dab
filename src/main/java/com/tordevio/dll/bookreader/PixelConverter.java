/*
 * Single-method interface mapping a float dp value to an int pixel count.
 */
package com.tordevio.dll.bookreader;

public interface PixelConverter
{
	int toPixels(float dp);
}
