/*
 * Connects a TelephonyService to the binder transport. asInterface wraps a remote IBinder in the
 * nested Proxy, which packs each call into a Parcel with the interface token and a transaction
 * code. When the stub itself is the local end, onTransact checks the token, runs the matching
 * abstract method and writes the reply. Both ends rely on DESCRIPTOR and the two transaction codes
 * agreeing with the receiving side.
 */
package com.call.telephony.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * TelephonyService 的 Binder 两端：asInterface 把系统电话服务的 IBinder 包成代理
 */
public abstract class TelephonyServiceStub extends Binder implements TelephonyService {

    /**
     * The token written by writeInterfaceToken is checked by enforceInterface on the receiving
     * side, so this string must equal the interface name that side registered.
     */
    private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order: endCall is the first code
     * and hangUpCall the next one, and the receiver must map them the same way.
     */
    static final int TRANSACTION_endCall = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_hangUpCall = IBinder.FIRST_CALL_TRANSACTION + 1;

    public TelephonyServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder living in this process that registered DESCRIPTOR returns
     * its own object with no marshalling, and any other binder is wrapped in a new Proxy.
     */
    public static TelephonyService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof TelephonyService) {
            return (TelephonyService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * An unknown code falls through to Binder's default handling, which lets the framework answer
     * its own built-in transactions.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_endCall:
                data.enforceInterface(DESCRIPTOR);
                boolean result = endCall();
                reply.writeNoException();
                // A boolean travels as an int, 1 or 0, which Proxy.endCall reads back as non-zero.
                reply.writeInt(result ? 1 : 0);
                return true;
            case TRANSACTION_hangUpCall:
                data.enforceInterface(DESCRIPTOR);
                hangUpCall();
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class Proxy implements TelephonyService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public boolean endCall() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_endCall, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply, so a
                // failed remote call surfaces here and not as a bogus result.
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                // The finally block returns both parcels to the pool even when transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void hangUpCall() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_hangUpCall, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
