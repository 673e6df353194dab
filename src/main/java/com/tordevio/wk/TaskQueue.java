/*
 * Blocking task queue whose contains matches by task id and accepts either a WkTask or an id
 * string. For example, a queued task with id a makes both contains("a") and
 * contains(anotherTaskWithIdA) true. Other argument types and null ids give false.
 */
package com.tordevio.wk;

import com.tordevio.wkbase.WkTask;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

class TaskQueue extends LinkedBlockingQueue {
	
	final WkAppServiceBase applet;

	TaskQueue(WkAppServiceBase applet) {
		this.applet = applet;
	}

	@Override
	public boolean contains(Object object) {
		String idString = null;
		if (object instanceof WkTask) {
			idString = ((WkTask) object).getId();
		} else if (object instanceof String) {
			idString = (String) object;
		} else {
			return false;
		}

		if (idString == null) {
			return false;
		}

		Iterator it = this.iterator();
		while (it.hasNext()) {
			WkTask element = (WkTask) it.next();
			if (idString.equals(element.getId())) {
				return true;
			}
		}
		return false;

	}

}
