/*
 * Ends or hangs up the current phone call by looking up the "phone" system service binder through
 * reflection on android.os.ServiceManager and wrapping it as a TelephonyService. Both public
 * methods return false when no service is obtained or the remote call throws RemoteException.
 * hangUpCall also sends that failure to ActionReporter as a warning.
 */
package com.calrovia.ble.command;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.call.telephony.aidl.TelephonyService;
import com.call.telephony.aidl.TelephonyServiceStub;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallHelper {

	public static boolean endCall(Context context) {

		// A missing phone service or a RemoteException gives false. Other exceptions reach the caller.
		boolean isSuccess = true;
		try {
			TelephonyService service = getTelephony(context);
			if (service == null) {
				return false;
			}
			service.endCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * hang up the calling
	 */
	public static boolean hangUpCall(Context context) {

		boolean result = true;
		try {

			TelephonyService service = getTelephony(context);
			if (service == null) {
				return false;
			}

			service.hangUpCall();
		} catch (RemoteException e) {

			String errorMsg = "failed to hand up calling,has exception... >> {" + e.toString() + "}";
			// The warning is reported with a null MAC address and a null type.
			ActionReporter.getInstance().report(null, BleActionEventType.Warning_Message, true, errorMsg, null);
			result = false;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Reflection failures are only printed, so a missing class or method leaves the binder null
	 * and the result comes from asInterface(null); both callers treat a null service as failure.
	 */
	private static TelephonyService getTelephony(Context context) {

		Method getITelephonyMethod = null;
		try {

			// ServiceManager is not part of the public SDK, so it is reached by name; its
			// getService(String) returns the raw IBinder registered under a service name.
			Class c = Class.forName("android.os.ServiceManager");
			getITelephonyMethod = c.getMethod("getService", String.class);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		IBinder binder = null;
		try {
			// look up the "phone" system service binder
			binder = getITelephonyMethod == null ? null : (IBinder) getITelephonyMethod.invoke(null, "phone");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return TelephonyServiceStub.asInterface(binder);
	}
}
