/*
 * Serves two roles: a checked exception tagged with a TYPE_* byte and an optional HTTP code, built
 * only through the static factories; and an uncaught-exception handler that logs the crash and
 * hands it on. getAppExceptionHandler reuses an instance already set as the default, otherwise it
 * returns a new one chained to the current default; installing it is left to the caller.
 */
package net.tortavia.app;

import android.util.Log;

/**
 * 应用程序异常: 记下出错的类型与原因; 它的未捕获异常处理器记录崩溃后交给原来的处理器
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	public static final byte TYPE_NETWORK = 0x01;
	public static final byte TYPE_SOCKET = 0x02;
	public static final byte TYPE_HTTP_CODE = 0x03;
	public static final byte TYPE_HTTP_ERROR = 0x04;
	public static final byte TYPE_XML = 0x05;
	public static final byte TYPE_IO = 0x06;
	public static final byte TYPE_RUN = 0x07;

	private byte type;
	private int code;
	private Thread.UncaughtExceptionHandler next;

	private AppException() {
		// Captured at construction, so the handler chains to whichever default existed at that
		// moment; the factory constructor leaves it null.
		this.next = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		// code is non-zero only through http(int); the other factories pass 0.
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}

	/** 获取 APP 异常崩溃处理对象 */
	public static AppException getAppExceptionHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Reusing the installed instance keeps it from being chained to itself.
		return current instanceof AppException ? (AppException) current : new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppException", "uncaught in " + thread.getName(), ex);
		// Instances made by the factories have no next handler, so for them the crash is only
		// logged.
		if (next != null) {
			next.uncaughtException(thread, ex);
		}
	}
}
