/*
 * Inspector told of a loaded class with its dll name and version.
 */
package com.tordevio.wkbase;

public interface WkClassLoadInspector extends WkBaseInspector {

	void onSuccess(Class clazz, String dllFileName, int dll_ver);
}
