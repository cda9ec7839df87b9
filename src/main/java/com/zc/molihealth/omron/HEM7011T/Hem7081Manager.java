/*
 * Process-wide singleton that owns at most one DeviceMonitorThread; startMeasure and stopWorkers
 * are synchronized, so starting, replacing and stopping the thread cannot interleave.
 */
package com.zc.molihealth.omron.HEM7011T;

import android.content.Context;

/**
 * HEM-7081-IT 血压数据采集：启动和停止监听线程
 */
public class Hem7081Manager {
	private static Hem7081Manager instance = null;
	/** 配对与监听用同一个管理器, 监听开始时不改它的 context (正在进行的配对在那个 context 上注册) */
	private final BluetoothPairManager pairManager;
	private DeviceMonitorThread monitorThread;
	private SyncListener monitorListener;

	/**
	 * Only the context of the first getInstance call reaches the pair manager; contexts passed in
	 * later calls are ignored.
	 */
	private Hem7081Manager(Context c) {
		pairManager = BluetoothPairManager.getInstance(c);
	}

	public static synchronized Hem7081Manager getInstance(Context c) {
		if (instance == null) {
			instance = new Hem7081Manager(c);
		}
		return instance;
	}

	/**
	 * 开始监听；同一个 listener 的监听已在运行时不重启（重启会丢掉正在同步的数据）
	 */
	public synchronized void startMeasure(SyncListener listener) {
		if (monitorThread != null && monitorThread.isRunning() && listener == monitorListener) {
			return;
		}
		// Any previous thread is stopped before the new listener and thread are installed.
		stopWorkers();
		monitorListener = listener;
		monitorThread = new DeviceMonitorThread(pairManager, listener);
		monitorThread.start();
	}

	public synchronized void stopWorkers() {
		if (monitorThread != null) {
			monitorThread.stopMonitoring();
			monitorThread = null;
		}
	}
}
