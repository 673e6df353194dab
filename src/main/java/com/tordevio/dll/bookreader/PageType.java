/*
 * Page kinds, each holding a one-byte code: COVER is 0, INDEX is 1.
 */
package com.tordevio.dll.bookreader;

enum PageType
{
	COVER(0), INDEX(1);
		
	byte typeCode;
	
	PageType(int type) {
		typeCode = (byte)type;
	}
}
