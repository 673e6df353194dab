/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tordevio.dll.bookreader.imagecache;

class Placeholder {

}
