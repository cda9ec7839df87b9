/*
 * Sets up the application at startup: push, crash reporting, share platforms and a default
 * exception handler, then it restores the login state and creates a Volley request queue. Login
 * state is kept in the loggedIn and userId fields and mirrored by the "userinfo" property, which
 * is stored through AppPaths. The fetch methods combine a network check, private disk cache files
 * named cache_<key>.data and ApiClient calls: they fetch when online and a refresh is asked for or
 * no cache exists, fall back to the cache on AppException, and otherwise read the cache. The
 * Volley methods add fixed query parameters and build a GET URL, and the Map<String,?> overloads
 * turn values into text and delegate to them.
 */
package net.tortavia.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.tortavia.app.http.ApiHttpClient;
import net.tortavia.app.ui.util.ImageCache;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.ApiRequest;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Notice;
import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.bean.PrivateCustomList;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {
    /**
     * The loggedIn and userId fields are always changed together by saveUser, clearUser, logout
     * and restoreLoginState; a userId of 0 goes with the logged-out state.
     */
    private boolean loggedIn = false;
    private int userId = 0;
    /**
     * Reset to 0 by logout, alongside userId.
     */
    private int pendingUserId = 0;
    private int tempCounter = 0;

    private Hashtable<String, Object> table = new Hashtable<String, Object>();

    /**
     * Built during field initialization, before onCreate runs, with this application passed in.
     */
    private Handler handler = new AppHandler(this);

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same "config" preferences file name is what the fetch methods later read
        // "data_token" from when they add the "sign" parameter.
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //注册异常处理器
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        // Runs after the default exception handler is installed, so a crash while restoring goes
        // to that handler. When no stored user is found, logout also clears the API session and
        // the cookie property.
        restoreLoginState();
        // requestQueue stays null until this line, and every Volley-based method, getCachedJson
        // included, depends on it.
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo niInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also returns true while a connection is still being set up, so
        // "available" here does not mean fully connected.
        return niInfo != null && niInfo.isConnectedOrConnecting();
    }

    /**
     * 获取当前网络类型
     *
     * @return 0：没有网络   1：WIFI网络   2：WAP网络    3：NET网络
     */
    public int getNetworkType() {
        // 0 is returned for no active network, for types other than mobile or WiFi, and for a
        // mobile network whose extra info is empty.
        int netType = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // For mobile networks the extra info string decides the type: "CMNET" lowercases to
            // "cmnet" and gives 3, any other non-empty value such as "cmwap" gives 2, and an empty
            // value leaves 0.
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    /**
     * 判断当前版本是否兼容目标版本的方法
     */
    public static boolean isSdkVersionAtLeast(int targetVersion) {
        // Example: on a device with SDK_INT 21, isSdkVersionAtLeast(8) is true and
        // isSdkVersionAtLeast(23) is false.
        return Build.VERSION.SDK_INT >= targetVersion;
    }

    /**
     * 获取App安装包信息
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // Never returns null: if the package lookup fails, an empty PackageInfo with default field
        // values is returned, so versionName and similar fields read as null or 0.
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 获取App唯一标识
     */
    public String getUniqueId() {
        // A UUID is generated on the first call and stored under APP_UNIQUEID, so later calls
        // return the same value. clearAppCache only removes keys that start with "temp", so this
        // value survives it.
        String uniqueId = getProperty("APP_UNIQUEID");
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            setProperty("APP_UNIQUEID", uniqueId);
        }
        return uniqueId;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Order: the server session is cleared first, then clearUser removes "userinfo" and zeroes the
     * fields, then the "cookie" property is removed. The last three assignments repeat that
     * zeroing and also reset pendingUserId.
     */
    public void logout() {
        ApiClient.clearSession();
        clearUser();
        clearCookie();
        this.loggedIn = false;
        this.userId = 0;
        this.pendingUserId = 0;
    }

    /**
     * getLoginUser returns null when the stored JSON fails to parse, or an empty User when nothing
     * is stored. Either case, and any stored user whose uid is 0 or less, ends in logout.
     */
    public void restoreLoginState() {
        User user = getLoginUser();
        if (user != null && user.getUid() > 0) {
            this.loggedIn = true;
            this.userId = user.getUid();
        } else {
            logout();
        }
    }

    /**
     * user must be non-null. The in-memory fields are set before the JSON is written to the
     * "userinfo" property.
     */
    public void saveUser(User user) {
        this.userId = user.getUid();
        this.loggedIn = true;
        setProperty("userinfo", user.toJSONString());
    }

    public void clearUser() {
        userId = 0;
        loggedIn = false;
        removeProperties("userinfo");
    }

    /**
     * Returns a new empty User when no "userinfo" key exists, and null only when the stored text
     * cannot be parsed, so a caller can tell an absent user from a corrupt one.
     */
    public User getLoginUser() {
        try {
            User user = null;
            if (containsUserData("userinfo")) {
                user = User.fromJSONString(getProperty("userinfo"));
            } else {
                user = new User();
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clearCookie() {
        removeProperties("cookie");
    }

    /**
     * 判断缓存是否存在
     */
    public boolean hasCache(String key) {
        // Cache files sit in the app's private files directory, and the key forms the name: key
        // "home" maps to cache_home.data. saveCache, readCache and deleteCache use the same
        // pattern.
        return getFileStreamPath("cache_" + key + ".data").exists();
    }

    /**
     * Returns false both when the file is missing and when deleting it fails.
     */
    public boolean deleteCache(String key) {
        File file = getFileStreamPath("cache_" + key + ".data");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 清除app缓存
     */
    public void clearAppCache() {
        File cache = getCacheDir();
        // Only direct children are deleted here, so a non-empty subdirectory and the cache
        // directory itself may remain; the clearCacheFolder calls below remove nested content
        // recursively.
        if (cache != null && cache.exists() && cache.isDirectory()) {
            for (File file : cache.listFiles()) {
                file.delete();
            }
            cache.delete();
        }
        // Removes the WebView databases along with their -shm and -wal journal files.
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webview.db-shm");
        this.deleteDatabase("webview.db-wal");
        this.deleteDatabase("webviewCache.db");
        this.deleteDatabase("webviewCache.db-shm");
        this.deleteDatabase("webviewCache.db-wal");
        // 清除数据缓存
        clearCacheFolder(getFilesDir(), System.currentTimeMillis());
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        // API level 8 is the threshold for also clearing the image cache directory.
        if (isSdkVersionAtLeast(8)) {
            File folder = ImageCache.getDirectory(this);
            clearCacheFolder(folder, System.currentTimeMillis());
        }
        //清除setProperty保存的数据
        final Properties properties = getProperties();
        for (Object key : properties.keySet()) {
            String keyStr = key.toString();
            if (keyStr.startsWith("temp")) {
                removeProperties(keyStr);
            }
        }
    }

    /**
     * 清理用户数据缓存
     */
    public void clearUserData() {
        // Clears the "user_data" preferences file, which is separate from "config" and from the
        // AppPaths properties.
        SharedPreferences sp = getSharedPreferences("user_data",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    private static SharedPreferences prefs;

    /**
     * 清除缓存目录
     *
     * @param dir     目录
     * @param curTime 当前系统时间
     */
    private int clearCacheFolder(File dir, long curTime) {
        // A subdirectory is emptied recursively first and is then itself deleted if it is older
        // than curTime, and nested deletions are added to the count. Example: a.txt and sub/b.txt,
        // all older, gives b.txt (1), sub (2), a.txt (3), with the order following listFiles. If
        // an exception occurs, the count reached so far is returned.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 保存磁盘缓存
     *
     * @throws java.io.IOException
     */
    public void saveCache(String key, String value) throws IOException {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites any existing file for this key. getBytes uses the platform
            // default charset, and readCache decodes with the default charset too, so the two
            // match on the same device.
            fos = openFileOutput("cache_" + key + ".data", Context.MODE_PRIVATE);
            fos.write(value.getBytes());
            fos.flush();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取磁盘缓存数据
     *
     * @throws java.io.IOException
     */
    public String readCache(String key) throws IOException {
        FileInputStream fis = null;
        try {
            // A missing file makes openFileInput throw FileNotFoundException, which is an
            // IOException. Callers catch it as their "no cache" case.
            fis = openFileInput("cache_" + key + ".data");
            // The buffer is sized from available() and filled with a single read call.
            byte[] datas = new byte[fis.available()];
            fis.read(datas);
            return new String(datas);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断是否存在该项配置数据
     */
    public boolean containsUserData(String key) {
        // Loads the whole property set on every call, just to test for one key.
        Properties props = getProperties();
        return props.containsKey(key);
    }

    /**
     * 获取App缓存信息
     */
    public Properties getProperties() {
        // All the property methods (load, put, get, remove) go through the AppPaths instance for
        // this context.
        return AppPaths.getInstance(this).load();
    }

    /**
     * 存入单个动态数据
     */
    public void setProperty(String key, String value) {
        AppPaths.getInstance(this).put(key, value);
    }

    /**
     * 读取单个动态数据
     */
    public String getProperty(String key) {
        return AppPaths.getInstance(this).get(key);
    }

    /**
     * 批量移除某些数据
     */
    public void removeProperties(String... key) {
        AppPaths.getInstance(this).remove(key);
    }

    /**
     * 获取JSONObject接口
     */
    public JSONObject fetchJson(String cachename, String url, boolean isreflesh, HashMap params) throws Exception {
        // Cases: online with no cache or a refresh asked for → request. Online with a cache and no
        // refresh → read the cache. Offline → read the cache if one exists, else return null. On
        // AppException the cache is tried instead; if there is none, readCache's IOException is
        // swallowed, jsonOjb stays null and the original exception is rethrown. A JSONException
        // from parsing the response is not caught.
        JSONObject jsonOjb = null;
        if (isNetworkAvailable() && (!hasCache(cachename) || isreflesh)) {
            try {
                // The caller's map is changed: "sign" is added from the "data_token" value in the
                // "config" preferences.
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                String jsonfile = StringUtils.readString(ApiClient.get(this, url, params));
                jsonOjb = new JSONObject(jsonfile);
                // Only responses whose "type" is true are cached, so an error reply never
                // overwrites a good cached copy.
                if (jsonOjb != null && jsonOjb.optBoolean("type", false)) {
                    saveCache(cachename, jsonfile);
                }
            } catch (AppException ex) {
                try {
                    jsonOjb = new JSONObject(readCache(cachename));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (jsonOjb == null)
                    throw ex;
            }
        } else {
            try {
                if (hasCache(cachename)) {
                    jsonOjb = new JSONObject(readCache(cachename));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonOjb;
    }

    /**
     * 获取JSONObject接口
     */
    public JSONObject fetchJsonWithParams(final AppContext ac, String cachename, String url, boolean isreflesh, ArrayList<NameValuePair> params) throws Exception {
        // Same flow as fetchJson, but it takes a list of parameters and uses ac rather than this
        // for both the preference lookup and the request.
        JSONObject jsonOjb = null;
        if (isNetworkAvailable() && (!hasCache(cachename) || isreflesh)) {
            try {
                params.add(new NameValuePair("sign", ToastUtils.getPreference(ac, "config", "data_token")));
                String jsonfile = StringUtils.readString(ApiClient.getByList(ac, url, params, null));
                jsonOjb = new JSONObject(jsonfile);
                if (jsonOjb != null && jsonOjb.optBoolean("type", false)) {
                    saveCache(cachename, jsonfile);
                }
            } catch (AppException ex) {
                try {
                    jsonOjb = new JSONObject(readCache(cachename));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (jsonOjb == null)
                    throw ex;
            }
        } else {
            try {
                if (hasCache(cachename)) {
                    jsonOjb = new JSONObject(readCache(cachename));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonOjb;
    }

    /**
     * 有缓存则读取缓存，没缓存则读取最近的数据
     */
    public JSONObject fetchJsonCached(int CACHED, String cachefile, String url, boolean isreflesh, HashMap params) throws Exception {
        // Same flow as fetchJson, except that a response is saved only when CACHED is 0. Any other
        // value never writes the cache but still reads an existing one, both when offline and on
        // AppException.
        JSONObject jsonOjb = null;

        String jsonfile = null;
        if (isNetworkAvailable() && (!hasCache(cachefile) || isreflesh)) {

            try {
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                jsonfile = StringUtils.readString(ApiClient.get(this, url, params));
                jsonOjb = new JSONObject(jsonfile);
                if (jsonfile != null) {
                    // Here the response is saved when CACHED is 0 and its "type" is true, after
                    // it is parsed.
                    if (CACHED == 0 && jsonOjb.optBoolean("type", false)) {
                        saveCache(cachefile, jsonfile);
                    }
                }
            } catch (AppException ex) {
                try {
                    jsonfile = readCache(cachefile);
                    jsonOjb = new JSONObject(jsonfile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (jsonOjb == null)
                    throw ex;
            }

        } else {
            try {
                if (hasCache(cachefile)) {
                    jsonfile = readCache(cachefile);
                    jsonOjb = new JSONObject(jsonfile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonOjb;
    }

    /**
     * No request is made here; jsonData comes from the caller. When a cache exists and no refresh
     * is asked for, jsonData is ignored. Otherwise jsonData is parsed and saved whatever its
     * "type" is.
     */
    public JSONObject fetchJsonOrCache(String key, String jsonData, boolean isreflesh) throws Exception {
        JSONObject jsonOjb = null;

        if (hasCache(key) && !isreflesh) {
            try {

                if (hasCache(key)) {
                    ToastUtils.log(readCache(key) + "--2--getDiskCache(key)");
                    jsonOjb = new JSONObject(readCache(key));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonOjb = new JSONObject(jsonData);
                saveCache(key, jsonData);
            } catch (Exception ex) {
                try {
                    ToastUtils.log("key-----" + key);
                    ToastUtils.log(readCache(key) + "----getDiskCache(key)");
                    jsonOjb = new JSONObject(readCache(key));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (jsonOjb == null)
                    throw ex;
            }
        }
        return jsonOjb;
    }

    /**
     * A POST variant that returns a JSONString. The offline path never returns null: when no cache
     * is readable it returns an empty JSONString. The online path rethrows AppException only when
     * no cache is readable either.
     */
    public JSONString fetchBean(int CACHED, String key, String url, boolean refresh, HashMap params) throws AppException {
        JSONString bean = null;
        if (isNetworkAvailable() && (!hasCache(key) || refresh)) {
            try {
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                bean = ApiClient.post(this, url, params);
                if (bean != null) {
                    if (CACHED == 0) {
                        // The notice is detached while the cache key is set and getfanhui produces
                        // the text to save, then reattached, so the caller still receives it. A
                        // save failure is only logged.
                        Notice tmp = bean.getNotice();
                        bean.setNotice(null);
                        bean.setCacheKey(key);
                        try {
                            saveCache(key, bean.getfanhui());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bean.setNotice(tmp);
                    }
                }
            } catch (AppException ex) {

                try {
                    bean = new JSONString(readCache(key));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bean == null)
                    throw ex;
            }
        } else {
            try {
                bean = new JSONString(readCache(key));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bean == null) {
                bean = new JSONString();
            }
        }
        return bean;
    }

    private RequestQueue requestQueue;

    /**
     * Like fetchBean, but it sends through ApiClient.getJSONString, adds no "sign" parameter and
     * leaves the notice untouched.
     */
    public JSONString fetchBeanRemote(int CACHED, String key, String url, boolean refresh, HashMap params) throws AppException {
        JSONString bean = null;
        ToastUtils.log(hasCache(key) + "到这" + isNetworkAvailable() + "里了" + key);
        if (isNetworkAvailable() && (!hasCache(key) || refresh)) {
            try {
                bean = ApiClient.getJSONString(this, url, params, null);
                if (bean != null) {
                    if (CACHED == 0) {
                        bean.setCacheKey(key);
                        try {
                            saveCache(key, bean.getfanhui());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (AppException ex) {
                try {
                    bean = new JSONString(readCache(key));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bean == null)
                    throw ex;
            }
        } else {
            try {
                bean = new JSONString(readCache(key));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bean == null) {
                bean = new JSONString();
            }
        }
        return bean;
    }

    /**
     * 获取私人定制列表，结果同时保存到配置数据中
     *
     * @param pageIndex 页码
     * @param pageSize  每页数量
     */
    public List<PrivateCustom> getPrivateCustomList(int pageIndex, int pageSize, boolean isRefresh) throws AppException {

        List<PrivateCustom> list = new ArrayList<>();
        // Results are stored as properties through AppPaths, not as cache files; page 2 with size
        // 10 gives the key "getindex2_10".
        String key = "getindex" + pageIndex + "_" + pageSize;
        try {
            String jsonStr;
            // Offline, or when stored data exists and no refresh is asked for, the stored text is
            // used; otherwise the server is asked.
            if (!isNetworkAvailable() || (containsUserData(key) && !isRefresh)) {
                jsonStr = getProperty(key);
            } else {
                jsonStr = ApiClient.fetchPrivateCustomList(this, pageIndex, pageSize);
            }
            if (jsonStr != null) {
                JSONObject o = new JSONObject(jsonStr);
                // The text is stored and parsed only if "type" is true and "pagesize" (default 1)
                // is at least pageSize. Example: asking for 10 and getting pagesize 8 returns an
                // empty list and stores nothing. Stored text that passes is written back again.
                if (o.optBoolean("type", false) && o.optInt("pagesize", 1) >= pageSize) {
                    setProperty(key, jsonStr);
                    list = PrivateCustomList.fromJSON(jsonStr);
                }
            }
        } catch (AppException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public Result fetchResult(String url, HashMap params, String headkey) throws Exception {
        // Offline, or on AppException, the default Result is returned rather than null. An empty
        // headkey selects the plain parser, and any other value selects the parser keyed on
        // headkey.
        Result result = new Result();
        if (isNetworkAvailable()) {
            try {
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                String res = StringUtils.readString(ApiClient.get(this, url, params));
                if (StringUtils.isEmpty(headkey)) {
                    result = Result.fromJSON(res);
                } else {
                    result = Result.fromJSONExObject(res, headkey);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Result fetchResultWithParams(String url, ArrayList<NameValuePair> params, String headkey) throws Exception {
        Result result = new Result();
        if (isNetworkAvailable()) {
            try {
                params.add(new NameValuePair("sign", ToastUtils.getPreference(this, "config", "data_token")));
                // Both branches call getResult; an empty headkey such as "" is passed on as null.
                if (StringUtils.isEmpty(headkey)) {
                    result = ApiClient.getResult(this, url, params, null, null);
                } else {
                    result = ApiClient.getResult(this, url, params, null, headkey);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Never returns null: offline gives type false with a no-network message, and AppException
     * gives type false with a server-busy message. A response that is not valid JSON throws out of
     * the method.
     */
    public JSONObject uploadWithFiles(String url, HashMap params, Map<String, File> files) throws Exception {
        JSONObject jsonOjb = null;
        if (isNetworkAvailable()) {
            try {
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                String res = StringUtils.readString(ApiClient.upload(this, url, params, files));
                jsonOjb = new JSONObject(res);
            } catch (AppException e) {
                if (jsonOjb == null) {
                    jsonOjb = new JSONObject();
                    jsonOjb.put("type", false);
                    jsonOjb.put("msg", "服务器繁忙");
                }
            }
        } else {
            jsonOjb = new JSONObject();
            jsonOjb.put("type", false);
            jsonOjb.put("msg", "无网络，请稍候重试");
        }
        return jsonOjb;
    }

    /**
     * List-parameter form of uploadWithFiles, with the same fallbacks.
     */
    public JSONObject uploadWithFilesList(String url, ArrayList<NameValuePair> params, Map<String, File> files) throws Exception {
        JSONObject jsonOjb = null;
        if (isNetworkAvailable()) {
            try {
                params.add(new NameValuePair("sign", ToastUtils.getPreference(this, "config", "data_token")));
                String res = StringUtils.readString(ApiClient.uploadWithList(this, url, params, files));
                jsonOjb = new JSONObject(res);
            } catch (AppException e) {
                if (jsonOjb == null) {
                    jsonOjb = new JSONObject();
                    jsonOjb.put("type", false);
                    jsonOjb.put("msg", "服务器繁忙");
                }
            }
        } else {
            jsonOjb = new JSONObject();
            jsonOjb.put("type", false);
            jsonOjb.put("msg", "无网络，请稍候重试");
        }
        return jsonOjb;
    }

    /**
     * Sends through ApiClient.get despite its name and never reads the cache. It writes the cache
     * only when "type" is true and cachefile is non-empty; failures give type false with a
     * message.
     */
    public JSONObject postJson(String cachefile, String url, HashMap params) throws Exception {
        JSONObject jsonOjb = null;
        if (isNetworkAvailable()) {
            String jsonfile = null;
            try {
                params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
                jsonfile = StringUtils.readString(ApiClient.get(this, url, params));
                jsonOjb = new JSONObject(jsonfile);
                if (jsonOjb != null && jsonOjb.optBoolean("type", false)) {
                    if (!StringUtils.isEmpty(cachefile))
                        saveCache(cachefile, jsonfile);
                }
            } catch (AppException e) {
                if (jsonOjb == null) {
                    jsonOjb = new JSONObject();
                    jsonOjb.put("type", false);
                    jsonOjb.put("msg", "服务器忙，请稍候重试");
                }
            }

        } else {
            jsonOjb = new JSONObject();
            jsonOjb.put("type", false);
            jsonOjb.put("msg", "无网络，请稍候重试");
        }
        return jsonOjb;
    }

    /**
     * Rebuilds the same URL that requestJson and requestJsonWithErrorListener build, then looks
     * that URL up in the Volley cache. The lookup matches only when the query string comes out
     * identical, parameter order from HashMap iteration included. requestJsonWithVersion adds
     * different parameters, so its responses are stored under other URLs.
     */
    public JSONObject getCachedJson(String url, HashMap<String, String> params) {

        List<org.apache.http.NameValuePair> list = new ArrayList<>();
        JSONObject jsonOjb = null;
        params.put("sys_type", "moli");
        params.put("des_sys_type", "71f75a9c8c878c90");
        params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String p = URLEncodedUtils.format(list, "utf-8");
        p = url + "?" + p;
        try {
            // Returns null when nothing is cached under this URL or the cached bytes are not valid
            // JSON.
            if (requestQueue.getCache().get(p) != null) {
                byte[] data = requestQueue.getCache().get(p).data;
                String newStr = new String(data);
                jsonOjb = new JSONObject(newStr);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return jsonOjb;
    }

    /**
     * Errors go to a RequestErrorListener bound to this application, not to the caller.
     */
    public void requestJson(String url, HashMap<String, String> params, final Response.Listener<JSONObject> listener) {
        List<org.apache.http.NameValuePair> list = new ArrayList<>();
        params.put("sys_type", "moli");
        params.put("des_sys_type", "71f75a9c8c878c90");
        params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String p = URLEncodedUtils.format(list, "utf-8");
        p = url + "?" + p;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, p, null, listener, new RequestErrorListener(this));
        requestQueue.add(jsonObjectRequest);
    }

    public void requestJsonWithErrorListener(String url, HashMap<String, String> params, final Response.Listener<JSONObject> listener, Response.ErrorListener errorlistener) {
        List<org.apache.http.NameValuePair> list = new ArrayList<>();
        params.put("sys_type", "moli");
        params.put("des_sys_type", "71f75a9c8c878c90");
        params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String p = URLEncodedUtils.format(list, "utf-8");
        p = url + "?" + p;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, p, null, listener, errorlistener);
        // A 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Unlike the other GET builders, this one adds no "sign" but adds the market and the app
     * version name. Its timeout is 8000 ms with one retry.
     */
    public void requestJsonWithVersion(String url, HashMap<String, String> params, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        List<org.apache.http.NameValuePair> list = new ArrayList<>();
        params.put("sys_type", "moli");
        params.put("des_sys_type", "71f75a9c8c878c90");
        params.put("mobile_market", "android_ysh");
        params.put("mobile_version", AppVersion.getVersionName(this));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String p = URLEncodedUtils.format(list, "utf-8");
        p = url + "?" + p;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, p, null, listener, errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    public void enqueueRequest(String url, HashMap<String, String> params, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        params.put("sys_type", "moli");
        params.put("des_sys_type", "71f75a9c8c878c90");
        params.put("mobile_market", "android_ysh");
        params.put("mobile_version", AppVersion.getVersionName(this));
        params.put("sign", ToastUtils.getPreference(this, "config", "data_token"));
        // The parameters go to ApiRequest as a map rather than as a query string; they include
        // both the version fields and "sign".
        ApiRequest jsonObjectRequest = new ApiRequest(url, listener, errorListener, params);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * 以 ResponseListener 接收结果的 JSON 请求; 参数值按文字发送
     */
    public void requestJson(String url, Map<String, ?> params, ApiHttpClient.ResponseListener listener) {
        // Each value becomes text through String.valueOf, so a null value is sent as "null" and 5
        // as "5". The same Callback object serves as both the success listener and the error
        // listener.
        HashMap<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        ApiHttpClient.Callback callback = new ApiHttpClient.Callback(listener);
        requestJsonWithErrorListener(url, values, callback, callback);
    }

    /**
     * 上传一个文件 (表单字段 fileKey), 返回回应中 resultKey 的值
     */
    public String uploadFile(String fileKey, String url, String resultKey, File file) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // getUserId is 0 when logged out. optString returns an empty string when resultKey is
        // absent, and uploadWithFiles never returns null.
        params.put("userid", getUserId());
        Map<String, File> files = new HashMap<String, File>();
        files.put(fileKey, file);
        return uploadWithFiles(url, params, files).optString(resultKey);
    }

    /** 参数值不全为文字时: 按文字发送 */
    public void requestJsonWithErrorListener(String url, Map<String, ?> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestJsonWithErrorListener(url, textValues(params), listener, errorListener);
    }

    /** 回应以文字交给 listener */
    public void enqueueRequest(String url, Map<String, ?> params, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Adapts the JSON listener: the response object is handed on as its toString() text.
        enqueueRequest(url, textValues(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response.toString());
            }
        }, errorListener);
    }

    /**
     * Example: {"id": 5, "name": null} becomes {"id": "5", "name": "null"}.
     */
    private static HashMap<String, String> textValues(Map<String, ?> params) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    /** 发出请求, 回应交给 listener (出错交给 errorListener) */
    public void sendRequest(String url, Map<String, ?> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Resolves to the Map<String,?> overload, which converts the values and then uses the
        // HashMap form with the 5000 ms retry policy.
        requestJsonWithErrorListener(url, params, listener, errorListener);
    }

    /** 参数值不全为文字时: 按文字读缓存 */
    public JSONObject getCachedJson(String url, Map<String, ?> params) {
        // The values must turn into the same text as they did when the request was sent, or the
        // cache URL will not match.
        return getCachedJson(url, textValues(params));
    }

    /** 机构接口 (体检预约等, 以 action 区分) 的请求, 回应为记录 */
    public Doc loadRequestDoc(Map<String, Object> params) throws AppException {
        // Posts the parameters to ApiClient.URL_JIGOU; the reply object is parsed into a Doc.
        return Doc.parse(ApiClient.postForJSON(this, ApiClient.URL_JIGOU, params, null));
    }

    /** 机构接口的请求, 回应为文字 */
    public String loadRequestString(Map<String, Object> params) throws AppException {
        return ApiClient.postForJSON(this, ApiClient.URL_JIGOU, params, null).toString();
    }

    /**
     * 关爱接口 (guanai.jsp) 的一页记录: 回应中 "jsonarray" 的各条
     */
    public List<net.velsaro.app.api.Doc> loadRequestList(Map<String, ?> params) throws AppException {
        // getObject may give null, in which case Doc.list is passed null; otherwise it receives
        // the "jsonarray" array, or null if that key is missing.
        JSONObject json = ApiClient.post(this, "http://health.example:8866/act/json_201411/guanai.jsp", params).getObject();
        return net.velsaro.app.api.Doc.list(json == null ? null : json.optJSONArray("jsonarray"));
    }
}
