package com.zc.molihealth;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bluetooth.InRange;
import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test of the default run, its name doesn't end in Test), standing in for
 * the phone and the person: mvn -q test -Dtest=StartScreen [-Dstart.activity=MoliMore]
 * [-Dstart.steps="click:rl_meneabout;wait:1000;back"] [-Dstart.png=target/start.png] [-Dstart.device=band:steps=8000].
 * Without start.activity it opens the manifest's launcher screen, as the launcher does, with the permissions the
 * manifest asks for granted, against the API server stand-in (started here when its ports are free), on a phone with
 * Bluetooth LE (off unless start.device puts stand-in devices in range, ';' between them, see bluetooth.InRange), on
 * Wi-Fi, its storage mounted, with a phone's display. Steps, split by ';': click:ID, type:ID=TEXT (TEXT $sms: the
 * last SMS code the server sent), enter:ID, scroll:ID=N, swipe:ID=left|right|up|down, pick:ID=VALUE (a number, date, time or wheel picker),
 * click:ID=WORDS (a link's words in a text), open:CLASS[?KEY=VALUE&KEY:int=5&KEY:ints=1,2...], back, wait:MS;
 * ID#N names the Nth shown view with that id, android:NAME a framework id, a view class's simple name (EditText) the
 * views of that class. Each screen an activity starts is opened in turn, a tab host shows its current tab's screen,
 * started services run, results go back to who asked; at the end the current screen's visible texts (and its popups'
 * and dialogs', and each WebView's page) are printed and a PNG of it is written.
 * Its media store holds a few plain pictures and its camera answers ACTION_IMAGE_CAPTURE; push:TITLE=TEXT=EXTRA
 * delivers a push message to the app's receivers, notification:N taps the Nth in the shade.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreen {

    @Rule
    public final ExternalResource server = AppHost.server();

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** A tab host's tab screens by tag, each created once and kept, and the tag shown, as LocalActivityManager does. */
    private final Map<Activity, Map<String, ActivityController<? extends Activity>>> tabs = new HashMap<>();
    private final Map<Activity, String> shownTab = new HashMap<>();
    /** A screen started for a result: the screen that asked and its intent. */
    private final Map<Activity, Object[]> asked = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private PackageInfo info;
    private int startId;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        AppHost.bindServices();
        pictures();
        for (String device : System.getProperty("start.device", "").split(";")) {
            if (!device.trim().isEmpty()) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                InRange.put(device.trim(), BluetoothAdapter.getDefaultAdapter());
            }
        }
        String name = System.getProperty("start.activity", "");
        open(name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : screen(name), null);
        settle(6000);
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
        show(System.getProperty("start.png", "target/start.png"));
    }

    /** A registered screen by full or short name (the launcher's when none matches), with extras KEY[:TYPE]=VALUE. */
    private Intent screen(String spec) {
        String[] nameExtras = spec.split("\\?", 2);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (ActivityInfo a : info.activities) {
            if (a.name.equals(nameExtras[0]) || a.name.endsWith("." + nameExtras[0])) {
                intent = new Intent().setClassName(app, a.name);
            }
        }
        for (String pair : nameExtras.length < 2 ? new String[0] : nameExtras[1].split("&")) {
            String[] keyValue = pair.split("=", 2);
            String[] keyType = keyValue[0].split(":", 2);
            String value = keyValue.length < 2 ? "" : keyValue[1];
            String type = keyType.length < 2 ? "" : keyType[1];
            if (type.equals("int")) {
                intent.putExtra(keyType[0], Integer.parseInt(value));
            } else if (type.equals("long")) {
                intent.putExtra(keyType[0], Long.parseLong(value));
            } else if (type.equals("bool")) {
                intent.putExtra(keyType[0], Boolean.parseBoolean(value));
            } else if (type.equals("ints")) {
                intent.putExtra(keyType[0], Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray());
            } else {
                intent.putExtra(keyType[0], value);
            }
        }
        return intent;
    }

    private void open(Intent intent, Activity asker) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> tab = tab(screens.peek().get());
            if (tab != null) {
                tab.pause().stop();
            }
            screens.peek().pause().stop();
        }
        System.out.println("== open " + cls.getName());
        screens.push(Robolectric.buildActivity(cls, intent).setup());
        if (asker != null) {
            asked.put(screens.peek().get(), new Object[] {asker, intent});
        }
    }

    /** The tab screen a tab host shows, or null. */
    private ActivityController<? extends Activity> tab(Activity host) {
        return shownTab.containsKey(host) ? tabs.get(host).get(shownTab.get(host)) : null;
    }

    /** The screen a person works on: the top screen's shown tab screen, else the top screen. */
    private Activity current() {
        ActivityController<? extends Activity> tab = tab(screens.peek().get());
        return tab != null ? tab.get() : screens.peek().get();
    }

    /**
     * Shows the top tab host's current tab screen in its tab content, as LocalActivityManager does: created once with
     * the host as its parent and kept, the screen shown before paused and hidden.
     */
    private void showTab() throws Exception {
        Activity host = screens.peek().get();
        if (!(host instanceof TabActivity) || host.isFinishing()) {
            return;
        }
        TabHost tabHost = ((TabActivity) host).getTabHost();
        String tag = tabHost.getCurrentTabTag();
        if (tag == null || tag.equals(shownTab.get(host))) {
            return;
        }
        ActivityController<? extends Activity> old = tab(host);
        if (old != null) {
            old.pause();
            old.get().getWindow().getDecorView().setVisibility(View.GONE);
        }
        Map<String, ActivityController<? extends Activity>> kept = tabs.computeIfAbsent(host, h -> new HashMap<>());
        ActivityController<? extends Activity> tab = kept.get(tag);
        if (tab == null) {
            Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            System.out.println("== tab " + intent.getComponent().getClassName());
            tab = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            shadowOf(tab.get()).setParent(host);
            tab.create().start().postCreate(null);
            ((ViewGroup) host.findViewById(android.R.id.tabcontent)).addView(tab.get().getWindow().getDecorView(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            kept.put(tag, tab);
        }
        shownTab.put(host, tag);
        tab.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        tab.resume();
    }

    /**
     * Lets ms of app time pass (with real time for background requests), follows started screens and services,
     * drops finished screens and hands their results to the screens that asked.
     */
    private void settle(long ms) throws Exception {
        int opened = 0;
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            showTab();
            for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
                service(s);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(current()).peekNextStartedActivityForResult();
                Activity asker = forResult != null && forResult.intent.filterEquals(next) ? current() : null;
                if (asker != null) {
                    shadowOf(asker).getNextStartedActivityForResult();
                }
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) && asker != null) {
                    camera(next, asker);
                } else if (next.getComponent() != null) {
                    open(next, asker);
                    // a screen just opened gets a second of its own (at most eight times in one settle)
                    ms = opened++ < 8 ? Math.max(ms, t + 1000) : ms;
                }
            }
            for (ActivityController<? extends Activity> c : screens.toArray(new ActivityController[0])) {
                if (c.get().isFinishing() && screens.size() > 1) {
                    boolean top = c == screens.peek();
                    screens.remove(c);
                    c.pause().stop().destroy();
                    Object[] ask = asked.remove(c.get());
                    if (top) {
                        screens.peek().restart();
                    }
                    if (ask != null && !((Activity) ask[0]).isFinishing()) {
                        shadowOf((Activity) ask[0]).receiveResult((Intent) ask[1], shadowOf(c.get()).getResultCode(),
                                shadowOf(c.get()).getResultIntent());
                    }
                    if (top) {
                        screens.peek().resume();
                        ActivityController<? extends Activity> tab = tab(screens.peek().get());
                        if (tab != null) {
                            tab.restart().resume();
                        }
                    }
                }
            }
        }
    }

    /** Runs a started service as the system does: created once (again after it stopped itself), then its start. */
    private void service(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
            System.out.println("== service " + name);
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.get().onStartCommand(intent, 0, ++startId);
    }

    /** The phone's pictures: a few plain ones in its camera folder, which its media store lists. */
    private void pictures() throws Exception {
        int[] colours = {Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0xFB, 0x8C, 0x00)};
        for (int i = 0; i < colours.length; i++) {
            picture(new File(Pictures.folder(), "IMG_" + (i + 1) + ".jpg"), colours[i]);
        }
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // the native decoder set up once here, as a phone's runtime is, not first by the app's loader threads at once
        BitmapFactory.decodeFile(new File(Pictures.folder(), "IMG_1.jpg").getPath());
    }

    /** A plain picture of one colour, as a JPEG. */
    private static void picture(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The camera: takes a plain picture into the EXTRA_OUTPUT it is handed and answers RESULT_OK to who asked. */
    private void camera(Intent intent, Activity asker) throws Exception {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("== camera " + out);
        picture(new File(out.getPath()), Color.rgb(0x8E, 0x24, 0xAA));
        shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /** The media store's images: the pictures in the camera folder with their path, type and date, by date. */
    public static class Pictures extends ContentProvider {
        static File folder() {
            return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            File[] files = folder().listFiles();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length; i++) {
                String type = files[i].getName().endsWith(".png") ? "image/png" : "image/jpeg";
                if (args == null || Arrays.asList(args).contains(type)) {
                    cursor.addRow(new Object[] {i + 1, files[i].getPath(), type, files[i].lastModified() / 1000});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The push service's delivery of a custom message to the app's receivers: its title, text and JSON extra. */
    private void push(String[] titleTextExtra) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, titleTextExtra[0])
                .putExtra(JPushInterface.EXTRA_MESSAGE, titleTextExtra.length < 2 ? "" : titleTextExtra[1])
                .putExtra(JPushInterface.EXTRA_EXTRA, titleTextExtra.length < 3 ? "{}" : titleTextExtra[2]));
    }

    /** The notifications in the shade: by priority, then newest first. */
    private List<StatusBarNotification> shade() {
        List<StatusBarNotification> shade = new ArrayList<>(Arrays.asList(
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
        shade.sort(Comparator.comparingInt((StatusBarNotification n) -> n.getNotification().priority)
                .thenComparingLong(StatusBarNotification::getPostTime)
                .thenComparingInt(StatusBarNotification::getId).reversed());
        return shade;
    }

    private void step(String step) throws Exception {
        System.out.println("== step " + step);
        if (step.equals("back")) {
            // the back key goes to the newest window that takes keys: a focusable popup, a dialog, else the screen; a
            // tab host's window is the focused one, its dispatchKeyEvent hands on to the tab's screen what it lets pass
            List<View> keyWindows = windows();
            if (current() != screens.peek().get()) {
                keyWindows.remove(current().getWindow().getDecorView());
            }
            for (View root : keyWindows) {
                if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams) || (((WindowManager.LayoutParams)
                        root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
            }
            settle(300);
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("open:")) {
            open(screen(step.substring(5)), null);
            settle(300);
        } else if (step.startsWith("click:") && step.contains("=")) {
            String[] idWords = step.substring(6).split("=", 2);
            touchWords((TextView) usable(view(idWords[0]), step), idWords[1], step);
            settle(300);
        } else if (step.startsWith("click:")) {
            tap(usable(view(step.substring(6)), step));
            settle(300);
        } else if (step.startsWith("pick:")) {
            String[] idValue = step.substring(5).split("=", 2);
            pick(usable(view(idValue[0]), step), idValue[1], step);
            settle(300);
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            TextView v = (TextView) usable(view(idText[0]), step);
            if (!v.isFocusable() || !v.onCheckIsTextEditor()) {
                throw new IllegalStateException(step + ": " + idText[0] + " takes no typing");
            }
            v.requestFocus();
            v.setText(idText.length < 2 ? "" : idText[1].equals("$sms") ? sms() : idText[1]);
            settle(300);
        } else if (step.startsWith("enter:")) {
            TextView v = (TextView) usable(view(step.substring(6)), step);
            int action = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            v.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
            settle(300);
        } else if (step.startsWith("scroll:")) {
            String[] idRow = step.substring(7).split("=", 2);
            View list = list(view(idRow[0]));
            int row = Integer.parseInt(idRow[1]) - 1;
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(row);
            } else {
                ((AdapterView<?>) list).setSelection(row);
            }
            settle(300);
        } else if (step.startsWith("swipe:")) {
            String[] idWay = step.substring(6).split("=", 2);
            swipe(usable(view(idWay[0]), step), idWay[1]);
            settle(300);
        } else if (step.startsWith("push:")) {
            push(step.substring(5).split("=", 3));
            settle(300);
        } else if (step.startsWith("notification:")) {
            StatusBarNotification n = shade().get(Integer.parseInt(step.substring(13)) - 1);
            n.getNotification().contentIntent.send();
            if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(n.getTag(), n.getId());
            }
            settle(300);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The list a view is or holds (a SuperRecyclerView holds its RecyclerView). */
    private View list(View v) {
        boolean list = v instanceof RecyclerView || v instanceof AdapterView;
        for (int i = 0; !list && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View inner = list(((ViewGroup) v).getChildAt(i));
            if (inner instanceof RecyclerView || inner instanceof AdapterView) {
                return inner;
            }
        }
        return v;
    }

    /** A person's hands reach only a shown, enabled view. */
    private View usable(View v, String step) {
        if (!v.isShown() || !v.isEnabled()) {
            throw new IllegalStateException(step + ": the view is " + (v.isShown() ? "not enabled" : "not shown"));
        }
        return v;
    }

    /** A tap lands on the nearest view that takes clicks, or on the list row around it (the list's item click). */
    private void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else if (v.isEnabled()) {
            v.performClick();
        }
    }

    /** A finger's fling across the middle of a view, through its window as touches arrive. */
    private void swipe(View v, String way) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float dx = way.equals("left") ? -0.8f * v.getWidth() : way.equals("right") ? 0.8f * v.getWidth() : 0;
        float dy = way.equals("up") ? -0.8f * v.getHeight() : way.equals("down") ? 0.8f * v.getHeight() : 0;
        float x = at[0] + (v.getWidth() - dx) / 2;
        float y = at[1] + (v.getHeight() - dy) / 2;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A finger's touch on the middle of WORDS within a text view, which a link (ClickableSpan) there answers. */
    private void touchWords(TextView v, String words, String step) {
        int at = v.getText().toString().indexOf(words);
        if (at < 0) {
            throw new IllegalArgumentException(step + ": no " + words + " in " + v.getText());
        }
        Layout layout = v.getLayout();
        int mid = at + words.length() / 2;
        int line = layout.getLineForOffset(mid);
        float x = layout.getPrimaryHorizontal(mid) + v.getTotalPaddingLeft() - v.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.getTotalPaddingTop() - v.getScrollY();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Turns a picker to VALUE as a finger does, so that its change listeners run: a NumberPicker (a number), a
     * DatePicker (YYYY-MM-DD), a TimePicker (HH:MM), the app's WheelView (an item's text, or its start).
     */
    private void pick(View v, String value, String step) throws Exception {
        if (v instanceof NumberPicker) {
            // Robolectric keeps the picker's listener in its shadow; a finger's turn hands it the old and new value
            NumberPicker picker = (NumberPicker) v;
            int old = picker.getValue();
            picker.setValue(Integer.parseInt(value));
            NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
            if (listener != null && old != picker.getValue()) {
                listener.onValueChange(picker, old, picker.getValue());
            }
        } else if (v instanceof DatePicker) {
            String[] ymd = value.split("-");
            ((DatePicker) v).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        } else if (v instanceof TimePicker) {
            String[] hm = value.split(":");
            ((TimePicker) v).setHour(Integer.parseInt(hm[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(hm[1]));
        } else if (v instanceof WheelView) {
            WheelView wheel = (WheelView) v;
            int item = -1;
            for (int i = wheel.getViewAdapter().getItemsCount() - 1; i >= 0; i--) {
                String text = textOf(wheel.getViewAdapter().getItem(i, null, (ViewGroup) wheel.getParent()));
                item = text.equals(value) || item < 0 && text.startsWith(value) ? i : item;
            }
            if (item < 0) {
                throw new IllegalArgumentException(step + ": no item " + value);
            }
            // a short drag: the wheel starts scrolling, turns to the item and settles there
            Method start = WheelView.class.getDeclaredMethod("startScrolling");
            Method settleWheel = WheelView.class.getDeclaredMethod("justify");
            start.setAccessible(true);
            settleWheel.setAccessible(true);
            start.invoke(wheel);
            wheel.setCurrentItem(item);
            settleWheel.invoke(wheel);
        } else {
            throw new IllegalStateException(step + ": " + v.getClass().getSimpleName() + " is no picker");
        }
    }

    /** The text a view shows: its own, else its first child's that shows one. */
    private static String textOf(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = textOf(((ViewGroup) v).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The last SMS code the server sent, once it has sent one and the app has had its answer. */
    private String sms() throws Exception {
        for (int i = 0; i < 100 && AppHost.lastSms() == null; i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            settle(100);
        }
        return AppHost.lastSms();
    }

    /** The open windows newest first: the top screen's popups and dialogs, its shown tab screen, the screen. */
    private List<View> windows() {
        Activity top = screens.peek().get();
        List<View> windows = new ArrayList<>();
        Set<View> screenWindows = new LinkedHashSet<>();
        for (ActivityController<? extends Activity> c : screens) {
            screenWindows.add(c.get().getWindow().getDecorView());
        }
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(top.getWindowManager())).getViews()) {
            Context owner = root.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (root.isShown() && !screenWindows.contains(root)
                    && (!(owner instanceof Activity) || owner == top || owner == current())) {
                windows.add(0, root);
            }
        }
        if (current() != top) {
            windows.add(current().getWindow().getDecorView());
        }
        windows.add(top.getWindow().getDecorView());
        return windows;
    }

    /**
     * ID, ID#N (the Nth shown view with that id), android:NAME, or a class's simple name (the views of that class, for
     * those that no id names: built or numbered in code), looked up in the windows newest first.
     */
    private View view(String name) {
        String[] idNth = name.split("#", 2);
        int id = idNth[0].startsWith("android:")
                ? app.getResources().getIdentifier(idNth[0].substring(8), "id", "android")
                : app.getResources().getIdentifier(idNth[0], "id", app.getPackageName());
        Set<View> found = new LinkedHashSet<>();
        for (View root : windows()) {
            find(root, id, idNth[0], found);
        }
        List<View> shown = new ArrayList<>();
        for (View v : found) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        int nth = idNth.length < 2 ? 1 : Integer.parseInt(idNth[1]);
        if (shown.size() >= nth) {
            return shown.get(nth - 1);
        }
        if (idNth.length < 2 && !found.isEmpty()) {
            return found.iterator().next();
        }
        throw new IllegalArgumentException("no " + (idNth.length < 2 ? "" : "shown ") + "view " + name + " on "
                + current().getClass().getName());
    }

    private void find(View v, int id, String type, Set<View> found) {
        if (id != 0 && v.getId() == id || v.getClass().getSimpleName().equals(type)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), id, type, found);
            }
        }
    }

    private void show(String png) throws Exception {
        Activity top = screens.peek().get();
        System.out.println("== screen " + top.getClass().getName()
                + (current() != top ? " (tab " + current().getClass().getName() + ")" : ""));
        texts(top.getWindow().getDecorView());
        List<View> windows = windows();
        for (View root : windows.subList(0, windows.size() - (current() != top ? 2 : 1))) {
            System.out.println(root.getClass().getSimpleName().equals("DecorView") ? "== dialog" : "== popup");
            texts(root);
        }
        List<StatusBarNotification> shade = shade();
        for (int i = 0; i < shade.size(); i++) {
            Bundle n = shade.get(i).getNotification().extras;
            CharSequence title = n.getCharSequence(Notification.EXTRA_TITLE);
            System.out.println("== notification " + (i + 1) + ": " + (title != null ? title + " / "
                    + n.getCharSequence(Notification.EXTRA_TEXT) : shade.get(i).getNotification().tickerText));
        }
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty()) {
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png " + file.getAbsolutePath());
    }

    private void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String idName = v.getId() > 0xffffff ? app.getResources().getResourceEntryName(v.getId()) + ": " : "";
            if (t.getText().length() > 0) {
                System.out.println(idName + t.getText());
            } else if (v instanceof EditText && t.getHint() != null) {
                System.out.println(idName + "[" + t.getHint() + "]");
            }
        }
        if (v instanceof WebView) {
            // no page loads under Robolectric: the address the view was asked to load, or the HTML it was handed
            ShadowWebView web = shadowOf((WebView) v);
            System.out.println("web: " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
