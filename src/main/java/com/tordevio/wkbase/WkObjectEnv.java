/*
 * Named properties that an object can be given and can read back.
 */
package com.tordevio.wkbase;

public interface WkObjectEnv {

	Object getWkProperty(String name);

	void setWkProperty(String name, Object value);
}
