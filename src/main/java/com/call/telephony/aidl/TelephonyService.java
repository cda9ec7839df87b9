/*
 * Declares the two binder calls, endCall and hangUpCall, sent to the system phone service.
 */
package com.call.telephony.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 系统电话服务（"phone"）中挂断来电的接口
 */
public interface TelephonyService extends IInterface {

    boolean endCall() throws RemoteException;

    void hangUpCall() throws RemoteException;
}
