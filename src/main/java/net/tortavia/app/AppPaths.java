/*
 * Provides fixed external-storage base and image directories, plus a per-application singleton
 * that keeps key/value settings as a Properties file in a private app directory. Each get, put and
 * remove reloads the file from disk under the instance lock, and put and remove then rewrite it
 * whole. No in-memory copy is kept between calls.
 */
package net.tortavia.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用的目录和配置: 配置以 Properties 存在应用私有目录下的 config 文件中
 */
public class AppPaths {

	/**
	 * Computed once, when the class loads.
	 */
	public static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "moli";
	public static final String IMAGE_DIR = basePath + File.separator + "images";

	private static final String CONFIG_FILE = "config";
	private static AppPaths instance;
	private final Context context;
	private final File file;

	private AppPaths(Context context) {
		this.context = context;
		// getDir creates the private directory if needed; the file inside it shares its name.
		file = new File(context.getDir(CONFIG_FILE, Context.MODE_PRIVATE), CONFIG_FILE);
	}

	public static synchronized AppPaths getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance is built only when the application context differs from the cached one.
		if (instance == null || instance.context != app) {
			instance = new AppPaths(app);
		}
		return instance;
	}

	public synchronized Properties load() {
		Properties props = new Properties();
		// A missing file gives empty Properties; a read error is logged, and whatever was loaded
		// is returned.
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * Not synchronized itself; it is called only from put and remove, which hold the lock. A write
	 * error is only logged, so the change is lost.
	 */
	private void save(Properties props) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized String get(String key) {
		return load().getProperty(key);
	}

	public synchronized void put(String key, String value) {
		Properties props = load();
		// Properties rejects a null key or value with NullPointerException.
		props.setProperty(key, value);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = load();
		for (String key : keys) {
			props.remove(key);
		}
		save(props);
	}
}
