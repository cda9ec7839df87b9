/*
 * Checks for and installs app updates, and clears a log file, in one pass on the IntentService
 * worker thread. First it deletes the saved molihealth.apk if that file's version is not newer
 * than the running app. It then asks the update endpoint for the newest version, and
 * handleUpdateInfo passes any download URL to downloadApk, but only on Wi-Fi. The finished
 * download goes to the same apk path and is installed only if isSignedByThisApp matches its
 * signature to this app's. The single KJHttp client is shared by the version check and the
 * download.
 */
package com.zc.molihealth.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.moli.lib.kjframe.utils.KJLoger;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.moli.lib.kjframe.utils.SystemTool;
import com.zc.molihealth.utils.Md5Util;
import com.zc.molihealth.utils.UpdateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CommonService extends IntentService {

	/**
	 * Built once in the constructor, so every request from this service shares the same cache-free
	 * configuration.
	 */
	private final KJHttp http;
	
	public CommonService() {
		// IntentService uses this string to name its worker thread.
		super("com.zc.molihealth.service.CommonService");
		
		KJLoger.openDebutLog(true);// 开启调试
        
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 不缓存
        http = new KJHttp(config);
        
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//删除已安装过的安装包
		File tmpFile = new File(FileUtils.getSaveFolder("MoliHealth") + File.separator + "molihealth.apk");
		if (tmpFile.exists()) {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(tmpFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			// Deletes only a copy that is not newer than what is installed: archive 12 with
			// installed 12 is deleted, while archive 13 with installed 12 is kept. A file that
			// cannot be parsed as a package (info is null) is left in place.
			if (info != null && info.versionCode <= SystemTool.getAppVersionCode(this)) {
				tmpFile.delete();
			}
		}
		
		//检测更新
		http.get("https://api.health-app.example:8822/app-api/index/getNewVersion", new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.debug("检测更新===" + t);
				// The raw response body is handed to handleUpdateInfo, which decides whether
				// anything is downloaded.
				handleUpdateInfo(t);
			}
			
		});
		
		//读取并删除日志
		File file = FileUtils.getSaveFile("MoliHealth", "Moli.log");
        // getSaveFile is null-checked before use.
        if (file != null && file.exists()) {
            StringBuilder sBuilder = new StringBuilder();
            BufferedReader br =  null;
            try {
                String s = null;
                br = new BufferedReader(new FileReader(file));
                // Collects lines until readLine reports end of file. Read errors are swallowed so
                // that the file is still deleted below.
                do {
                    s = br.readLine();
                    sBuilder.append(s).append("\n");
                } while (s != null);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
            finally {
                // Runs in finally so the reader is closed whether or not reading failed, before
                // the delete.
                FileUtils.closeIO(br);
            }
            
            file.delete();
        }
	}

	/**
	 * An empty parsed URL means there is no update. A URL found while not on Wi-Fi is dropped, so
	 * the check repeats on the next run of the service.
	 */
	private void handleUpdateInfo(String t) {
		String url = UpdateUtils.parseDownloadUrl(this, t);
		if (!StringUtils.isEmpty(url)) {
			if (SystemTool.isWiFi(this)) {
				downloadApk(url);
			}
		}
	}
	
	private void downloadApk(final String url) {
		final File saveFolder = FileUtils.getSaveFolder("MoliHealth");
		// A leftover molihealth.apk.tmp in the save folder is removed before a new download
		// starts.
		File f = new File(saveFolder + File.separator + "molihealth.apk.tmp");
		if (f.exists()) {
			f.delete();
		}
		
		ViewInject.toast("正在为你下载新版本");
		
		// Targets the same molihealth.apk path that onHandleIntent cleans up, so once the version
		// is installed, a later run deletes this copy.
		http.download(saveFolder + File.separator + "molihealth.apk", url, new HttpCallBack() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
			}

			@Override
			public void onSuccess(byte[] t) {
				super.onSuccess(t);
				//安装
				File apk = new File(saveFolder + File.separator + "molihealth.apk");
				// An archive that fails the signature check is deleted rather than installed, so
				// it is never offered again.
				if (isSignedByThisApp(CommonService.this, apk)) {
					SystemTool.installApk(CommonService.this, apk);
				} else {
					apk.delete();
				}
			}
		});
		
	}
	
	/**
	 * Returns false when the archive cannot be read, carries no signatures, or declares a package
	 * name other than this app's. Otherwise it compares the MD5 hex of the archive's first
	 * signature with that of the installed app's first signature.
	 */
	static boolean isSignedByThisApp(Context context, File apk) {
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		// A failed lookup returns null, which makes the check fail.
		String expected = getSignatureHash(context, context.getPackageName());
		return expected != null && expected.equals(Md5Util.md5Hex(archive.signatures[0].toByteArray()));
	}
	
	/**
	 * Returns the MD5 hex of the first signing certificate of the named installed package. Returns
	 * null when that package is not found.
	 */
	public static String getSignatureHash(Context context,String packageName){
		String signature = null;
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						packageName,PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			Signature sign = signs[0];
			signature = Md5Util.md5Hex(sign.toByteArray());
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();}
		return signature;
	}
}
