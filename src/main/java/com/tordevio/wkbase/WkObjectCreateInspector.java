/*
 * Inspector told of the created object, on top of the base callbacks.
 */
package com.tordevio.wkbase;

public interface WkObjectCreateInspector extends WkBaseInspector {

	void onSuccess(Object object);
}
