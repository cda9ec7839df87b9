/*
 * A Handler that keeps a reference to the AppContext; the no-argument Handler constructor binds it
 * to the looper of the thread that creates it.
 */
package net.tortavia.app;

import android.os.Handler;

/**
 * 应用的主线程 Handler (AppContext.getHandler)
 */
class AppHandler extends Handler {

	final AppContext appContext;

	AppHandler(AppContext appContext) {
		this.appContext = appContext;
	}
}
