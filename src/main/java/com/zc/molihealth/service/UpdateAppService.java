/*
 * Downloads an APK from the "url" extra into external storage on a DownloadThread and reports
 * progress through one notification. The thread posts MSG_* codes to the handler, which updates
 * notification 0 and, on finish, checks the file with CommonService.isSignedByThisApp. A file that
 * passes becomes a tap-to-install notification; a file that fails is deleted. startDownload must
 * set apkFile, notificationBuilder and downloader before the thread posts anything, because the
 * handler reads all three.
 */
package com.zc.molihealth.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zc.molihealth.R;
import com.zc.molihealth.download.DownloadThread;

import java.io.File;
import java.io.IOException;

public class UpdateAppService extends Service {

	/**
	 * These are the msg.what codes from the download thread. MSG_START has no case of its own, so
	 * it reaches default and stops the service.
	 */
	public static final int MSG_FINISH = 0;
	public static final int MSG_FAILED = 1;
	public static final int MSG_START = 2;
	public static final int MSG_PROGRESS = 3;

	private File updateDir = null;
	private File apkFile = null;
	private NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;
	private PendingIntent contentIntent = null;
	private String downloadUrl = null;
	private DownloadThread downloader = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				// Notification 0 is reused, so this failure text replaces the progress text.
				if (!CommonService.isSignedByThisApp(UpdateAppService.this, apkFile)) {
					apkFile.delete();
					notificationBuilder.setTicker("下载完成").setContentText("下载失败！。");
					notificationManager.notify(0, notificationBuilder.build());
					UpdateAppService.this.stopSelf();
					break;
				}
				// 下载完成，点击安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
				contentIntent = PendingIntent.getActivity(UpdateAppService.this, 0, intent, 0);
				notificationBuilder.setTicker("下载完成").setContentText("下载完成,点击安装。").setDefaults(Notification.DEFAULT_SOUND).setContentIntent(contentIntent);
				notificationManager.notify(0, notificationBuilder.build());
				UpdateAppService.this.stopSelf();
				break;
			case MSG_FAILED:
				notificationBuilder.setTicker("下载完成").setContentText("下载失败！。");
				notificationManager.notify(0, notificationBuilder.build());
				break;
			case MSG_PROGRESS:
				// The percentage is read from the downloader when the message arrives, not carried
				// in the message.
				String progress = downloader.getProgress() + "%";
				notificationBuilder.setTicker("正在下载").setContentText(progress);
				notificationManager.notify(0, notificationBuilder.build());
				break;
			default:
				UpdateAppService.this.stopSelf();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; with no URL there is
		// nothing to do.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		startDownload(intent, flags, startId);
		// The default Service return value is used for normal starts.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void startDownload(Intent intent, int flags, int startId) {
		// The name comes from the titleId extra; a missing extra produces CareeachApp_null.apk.
		String name = "CareeachApp_" + intent.getStringExtra("titleId") + ".apk";
		downloadUrl = intent.getStringExtra("url");
		// Without mounted external storage, the service stops for this start id and nothing is
		// downloaded.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), "/Careeach/Update/");
			apkFile = new File(updateDir.getPath(), name);
		} else {
			stopSelf(startId);
			return;
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this).setSmallIcon(R.mipmap.moli_logo).setTicker("开始下载")
				.setContentTitle(getString(R.string.app_name)).setContentText("0%").setNumber(1);
		// Every later update uses id 0, so one notification is replaced in place instead of
		// stacking.
		notificationManager.notify(0, notificationBuilder.build());
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		// Creates an empty file before the thread starts. A failure is only logged and the
		// download still proceeds.
		if (!apkFile.exists()) {
			try {
				apkFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The handler is passed in so the thread can report back on the service's thread.
		downloader = new DownloadThread(handler, downloadUrl, apkFile);
		downloader.start();
	}
}
