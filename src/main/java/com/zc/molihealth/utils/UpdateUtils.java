/*
 * Decides from a version-check response whether a newer build is available and, if so, returns its
 * download address.
 */
package com.zc.molihealth.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.utils.SystemTool;

/**
 * 版本更新
 */
public class UpdateUtils {

	/**
	 * 应答 {code, version, url}：code 为 0 且版本号高于已装版本时返回下载地址，否则 null
	 */
	public static String parseDownloadUrl(Context context, String json) {
		try {
			JSONObject obj = JsonUtils.parseJsonObject(json);
			// The build qualifies only when code is 0 and the response version is strictly above
			// the installed version code.
			if (obj.getIntValue("code") == 0 && obj.getIntValue("version") > SystemTool.getAppVersionCode(context)) {
				return obj.getString("url");
			}
		} catch (RuntimeException e) {
			// 应答不是 json
		}
		return null;
	}
}
