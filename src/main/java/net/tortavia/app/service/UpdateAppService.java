/*
 * Downloads an app package named from the intent's "titleId" extra, from the URL in its "url"
 * extra, into an update folder on external storage. onStartCommand stops at once on a null intent,
 * otherwise calls startDownload. startDownload builds the target path, checks it stays inside that
 * folder, posts a progress notification, ensures the folder and file exist, then hands the URL,
 * file and a shared UpdateHandler to a Downloader and starts it. The path, notification and
 * downloader fields are reassigned on each start command, so a later start replaces the references
 * from an earlier one.
 */
package net.tortavia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.zc.molihealth.R;

import java.io.File;
import java.io.IOException;

import net.tortavia.app.http.download.Downloader;

public class UpdateAppService extends Service {
	
	// 下载的新版本文件夹
	private File updateDir = null;
	// 下载的新版本文件
	File apkFile =null;

	NotificationManager notificationManager = null;
	Notification.Builder notificationBuilder = null;
	PendingIntent pendingIntent = null;

	// 下载新版本路径
	private String downloadUrl = null; 	
	Downloader downloader = null;
	// 消息传递
	private Handler handler = new UpdateHandler(UpdateAppService.this);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void  onStart(Intent intent, int startId)  {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can redeliver a null intent when it restarts the service; with no URL or
		// title to read, the start is dropped and START_NOT_STICKY keeps it from being restarted
		// again.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		startDownload(intent, flags, startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void startDownload(Intent intent, int flags, int startId) {

		// The extra is concatenated without checks, so a missing "titleId" gives
		// "CareeachApp_null.apk", and a value containing path separators can point outside the
		// update folder; the check below catches that case.
		String fileName = "CareeachApp"+"_"+ intent.getStringExtra("titleId")+ ".apk";

		downloadUrl= intent.getStringExtra("url");

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			updateDir = new File(Environment.getExternalStorageDirectory(),"/Careeach/Update/"  );

			apkFile = new File(updateDir.getPath(), fileName);

			// Comparing canonical paths resolves "..", so with titleId "../../x" the file resolves
			// above the update folder, fails the prefix test, and no download starts. The trailing
			// separator in the base stops a sibling folder that shares the prefix from passing.
			if (!isInsideDir(updateDir, apkFile)) {
				return;
			}
		} else {
			// Without mounted external storage there is nowhere to write, so only this start id is
			// stopped.
			stopSelf(startId);
			return;
		}

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this)  
				.setSmallIcon(R.drawable.moli_logo)
				.setTicker("开始下载")  
				.setContentTitle(getString(R.string.app_name_yibang))  
				.setContentText("0%")  
				.setNumber(1);

		// 发出通知  
		notificationManager.notify(0,notificationBuilder.build());

		// The folder must exist before createNewFile, which throws IOException when the parent
		// directory is missing.
		if (!updateDir.exists()) {

			updateDir.mkdirs();
		}

		if (!apkFile.exists()) {

			try {
				apkFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 下载
		downloader = new Downloader(handler, downloadUrl, apkFile);
		downloader.start();
	}

	/**
	 * Returns false if either canonical path cannot be resolved, so an I/O failure during the
	 * check also blocks the download.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
