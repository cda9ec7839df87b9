/*
 * Wraps one classic Bluetooth RFCOMM link, opened either outward from a BluetoothDevice through
 * connect() or taken over from an already accepted BluetoothSocket. Both paths fill the shared
 * socket and buffered stream fields that subclasses read and write. disconnect() clears those
 * fields so a later connect() can open a fresh socket. Bonding and unbonding go through reflection
 * on BluetoothDevice and only run from the matching bond state.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothDeviceConnection {
	public static final String TAG = "";
	protected BluetoothDevice 			    device;
	protected BluetoothSocket 			    socket;
	protected BufferedInputStream inputStream;
	protected BufferedOutputStream outputStream;
	
	public				BluetoothDeviceConnection(BluetoothDevice device) {
		this.device 	= 				device;
	}
	
	/**
	 * Used for incoming sockets: the streams are opened at once, and if that throws they stay null
	 * while the socket is kept. The device field stays null on this path.
	 */
	public BluetoothDeviceConnection (BluetoothSocket s) {
		socket 					     =	s;
		try {
			inputStream 				= 	new BufferedInputStream(socket.getInputStream());
			outputStream 				= 	new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) 	{
			e.printStackTrace();
		}
	}
	
	public boolean createBond() {
		// Bonding is only asked of a device with no bond; any other state, a null device or a
		// reflection failure returns false.
		if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
			Method boundMethod;
			try {
				boundMethod = BluetoothDevice.class.getMethod("createBond");
				return (Boolean) boundMethod.invoke(device);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}
	
	public boolean removeBond() {
		// Mirror of createBond(): only a bonded device is asked, everything else yields false.
		if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) 
		{
			Method removeMethod;
			try {
				removeMethod = BluetoothDevice.class.getMethod("removeBond");
				return (Boolean) removeMethod.invoke(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean connect () {
		// An existing socket is never reopened; its current connected state is reported as is.
		if (socket != null) {
			return socket.isConnected();
		}
		
		if (device != null) {
			try {
				// The well-known Serial Port Profile UUID. socket.connect() blocks until the link
				// is up or throws.
				socket =			device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				socket.connect();
				inputStream =		new BufferedInputStream(socket.getInputStream());
				outputStream = 		new BufferedOutputStream(socket.getOutputStream());
				return true;
			} catch (Exception e) {
				// Clearing the socket lets the next connect() try again instead of reporting a
				// stale socket.
				socket = null;
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean isConnected() {
		return socket == null ? false : socket.isConnected();
	}
	
	public void 		disconnect () {
		// disconnect from bluetooth device
		if (socket != null && socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				
			} finally {
				// The fields are cleared even if close() throws, so connect() afterwards builds a
				// new socket.
				inputStream =			null;
				outputStream = 			null;
				socket = 			null;
			}
		}
	}	
	
	public String getAddress() {
		return device.getAddress();
	}

}
