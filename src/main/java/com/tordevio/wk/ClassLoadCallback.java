/*
 * Receives the result of loading a class and creates an instance of a loaded class. If that
 * instance is a WkObjectEnv, it is given its properties before being handed to the wrapped
 * inspector. Cancellation checks and failures pass straight through to that inspector. Debug
 * logging is on only while the system property z is set.
 */
package com.tordevio.wk;

import android.util.Log;

import com.tordevio.wkbase.WkClassLoadInspector;
import com.tordevio.wkbase.WkObjectCreateInspector;
import com.tordevio.wkbase.WkObjectEnv;

class ClassLoadCallback implements WkClassLoadInspector {
	
	final WkApplication application;
	
	final WkObjectCreateInspector inspector;

	ClassLoadCallback(WkApplication application, WkObjectCreateInspector inspector) {
		this.application = application;
		this.inspector = inspector;
	}

	@Override
	public boolean needToCancelDownloadThread() {
		return inspector.needToCancelDownloadThread();
	}

	@Override
	public void onDownloadCancelled() {
		inspector.onDownloadCancelled();
	}

	@Override
	public void onFailure(String msg, Throwable throwable) {
		inspector.onFailure(msg, throwable);
	}

	/**
	 * A null class is ignored. Any Throwable from creating the instance, setting its properties,
	 * the inspector or saving the config is caught and logged. It is reported through onFailure
	 * only when dllFileName is non-null.
	 */
	@Override
	public void onSuccess(Class clazz, String dllFileName, int dll_ver) {
		if (clazz != null) {
			Object newObject;
			try {
				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "loadWkClass() position 1");
				}
				newObject = clazz.newInstance();
				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "loadWkClass() position 2");
				}
				if (newObject instanceof WkObjectEnv) {
					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "loadWkClass() position 3");
					}

					WkObjectEnv objectEnv = (WkObjectEnv) newObject;
					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "loadWkClass() position 4");
					}

					objectEnv.setWkProperty("dll.zipFile", dllFileName);
					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "loadWkClass() position 5");
					}

					// The framework property is this callback itself, so the loaded object
					// receives a handle that forwards to the same inspector.
					objectEnv.setWkProperty("wk.framework", this);
					objectEnv.setWkProperty("dll.dll_ver", dll_ver);

					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "loadWkClass() position 6");
					}
				}

				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "loadWkClass() position 7");
				}
				inspector.onSuccess(newObject);
				// The JSON config is saved only after the inspector has taken the object without
				// throwing.
				application.saveWkJsonConf();
				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "loadWkClass() position 8");
				}
			} catch (Throwable e) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", e.toString());
				}
				final StackTraceElement[] sra = e.getStackTrace();
				for (final StackTraceElement sr : sra) {
					if (System.getProperty("z") != null) {
						Log.e("WKAPP", sr.toString());
					}
				}

				if (dllFileName != null) {
					inspector.onFailure("该应用软件组件加载错误，请退出后重新运行", e);
				}
			}
		}
	}

}
