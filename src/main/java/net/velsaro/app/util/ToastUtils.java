/*
 * Collects static helpers, many of them aliases, for short or long toasts from text or string
 * resources, android.util.Log output, string and boolean values in private SharedPreferences
 * files, MD5 hashing, and small formatters. Most toast variants end in showToast(Context, String),
 * and most log variants call Log directly, so a change there reaches every alias. The no-context
 * variants use the application context from AppContext. showGuidePage starts the guide activity
 * with a page number.
 */
package net.velsaro.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.zc.molihealth.utils.Md5Util;
import com.zc.molihealth.utils.MoliUtils;

import net.tortavia.app.ui.TransparentActivity;

/**
 * 提示、日志、配置读写与格式化的工具类（旧版各界面以多个名字调用同一件事）
 */
public class ToastUtils {

	/**
	 * Tag used only by the one-argument log methods.
	 */
	private static final String TAG = "moli";

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		// The resource id is resolved before showing, so an unknown id throws
		// Resources.NotFoundException and no toast appears.
		showToast(context, context.getString(resId));
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 没有上下文时用应用的上下文提示 */
	public static void show(String msg) {
		// Needs no activity, but Toast still has to be created on a thread with a Looper.
		showToast(com.zc.molihealth.AppContext.getAppContext(), msg);
	}

	public static void show(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	/** 标签与内容形式：只记日志 */
	public static void showMessage(String tag, String msg) {
		// Shows nothing on screen. It only writes an info-level log line under the given tag.
		log(tag, msg);
	}

	public static void showWarning(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showText(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showTip(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showTip(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showTextToast(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showInfo(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showHint(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showNotice(Context context, String msg) {
		showToast(context, msg);
	}

	public static void toast(Context context, String msg) {
		showToast(context, msg);
	}

	public static void toastMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showToastRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showResToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessageRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showTextRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showError(Context context, int resId) {
		showToast(context, resId);
	}

	public static void toastResource(Context context, int resId) {
		showToast(context, resId);
	}

	public static void log(String msg) {
		// Info level with the fixed tag above.
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void printLog(String msg) {
		log(msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logTag(String tag, String msg) {
		// Verbose level, unlike the other helpers, which use debug, info or error.
		Log.v(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	private static SharedPreferences prefs(Context context, String file) {
		// Every preference read and write below goes through here. MODE_PRIVATE keeps each named
		// file readable by this app only.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String file, String key) {
		// A missing key reads as the empty string, not null.
		return prefs(context, file).getString(key, "");
	}

	public static String getConfigValue(Context context, String file, String key) {
		return getPreference(context, file, key);
	}

	public static String readPreference(Context context, String file, String key) {
		return getPreference(context, file, key);
	}

	public static void saveConfig(Context context, String file, String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean success result is
		// discarded.
		prefs(context, file).edit().putString(key, value).commit();
	}

	/** 应用的 config 中保存一个值 */
	public static void saveValue(String key, String value) {
		// Always writes into the file named config through the application context.
		saveConfig(com.zc.molihealth.AppContext.getAppContext(), "config", key, value);
	}

	/** 布尔配置, 未设置时为 true（如引导页尚未看过） */
	public static boolean getBooleanPreference(Context context, String file, String key) {
		// getBooleanPreference, readBoolean and readBooleanConfig all share this default of true.
		return prefs(context, file).getBoolean(key, true);
	}

	public static boolean readBoolean(Context context, String file, String key) {
		return getBooleanPreference(context, file, key);
	}

	public static boolean readBooleanConfig(Context context, String file, String key) {
		return getBooleanPreference(context, file, key);
	}

	public static void saveBoolean(Context context, String file, String key, boolean value) {
		// Written synchronously with commit, like saveConfig.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	/** 显示第 pageId 张引导图 */
	public static void showGuidePage(Context context, int pageId) {
		// pageId travels as an int extra for TransparentActivity to read.
		context.startActivity(new Intent(context, TransparentActivity.class).putExtra("pageId", pageId));
	}

	/** 请求签名: 与新版相同, md5(用户 ID + 密码) */
	public static String makeDataToken(int uid, String password) {
		return MoliUtils.buildSignature(uid, password);
	}

	public static String hashKey(String text) {
		// hashKey, sign and encodeName all return the same Md5Util hash of their argument.
		return Md5Util.md5(text);
	}

	public static String sign(String text) {
		return hashKey(text);
	}

	public static String encodeName(String name) {
		return hashKey(name);
	}

	public static boolean isSdCardAvailable() {
		// True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as
		// unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dipToPx(Context context, float dip) {
		// Scales by the display density and truncates toward zero. At density 2.0, 10.6 dip gives
		// 21.2, which becomes 21 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static String formatDate(int year, int month, int day) {
		// Each field is zero-padded: the year to four digits, the month and day to two. The month
		// is printed as passed, with no offset.
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public static String formatTime(int hour, int minute) {
		// Both fields are padded to two digits, so (9, 5) gives 09:05.
		return String.format("%02d:%02d", hour, minute);
	}

	/** "H:mm" 或分钟数; 无法解析时取 defaultMinutes */
	public static String parseTime(String value, int defaultMinutes) {
		int minutes = defaultMinutes;
		try {
			// A null value throws here and the exception is caught, keeping defaultMinutes. With
			// three or more parts, only parts[0] is read as minutes, so 1:2:3 gives 00:01.
			String[] parts = value.trim().split(":");
			minutes = parts.length == 2 ? Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])
					: Integer.parseInt(parts[0]);
		} catch (Exception e) {
		}
		// Hours wrap at 24. 25:00 is 1500 minutes and gives 01:00, 7:30 gives 07:30, and a bare 90
		// gives 01:30.
		return formatTime(minutes / 60 % 24, minutes % 60);
	}

	public static int dip2px(Context context, float dip) {
		return dipToPx(context, dip);
	}
}
