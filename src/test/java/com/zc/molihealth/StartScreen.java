package com.zc.molihealth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import bluetooth.InRange;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test of the default run, its name doesn't end in Test):
 * mvn -q test -Dtest=StartScreen [-Dstart.activity=MoliMore] [-Dstart.steps="click:rl_meneabout;wait:1000;back"]
 * [-Dstart.png=target/start.png] [-Dstart.device=band:steps=8000,heart=72]. Without start.activity it opens the
 * manifest's launcher screen, as the launcher does, with the permissions the manifest asks for granted, against the
 * API server stand-in (started here when its ports are free); start.device puts stand-in Bluetooth devices in range
 * (';' between them, see bluetooth.InRange) with the phone's Bluetooth on. Steps, split by ';': click:ID,
 * type:ID=TEXT (TEXT $sms: the last SMS code the server sent), back, wait:MS. Each screen an activity starts is
 * opened in turn; at the end the current screen's visible texts are printed and a PNG of it is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Rule
    public final ExternalResource server = AppHost.server();

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Application app;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        AppHost.bindServices();
        for (String device : System.getProperty("start.device", "").split(";")) {
            if (!device.trim().isEmpty()) {
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                InRange.put(device.trim(), BluetoothAdapter.getDefaultAdapter());
            }
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (ActivityInfo a : info.activities) {
            if (!name.isEmpty() && (a.name.equals(name) || a.name.endsWith("." + name))) {
                intent = new Intent().setClassName(app, a.name);
            }
        }
        open(intent);
        settle(6000);
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
        show(System.getProperty("start.png", "target/start.png"));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
            screens.peek().pause().stop();
        }
        System.out.println("== open " + cls.getName());
        screens.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets ms of app time pass (with real time for background requests), follows started screens, drops finished ones. */
    private void settle(long ms) throws Exception {
        for (int round = 0; round < 8; round++) {
            for (long t = 0; t < ms; t += 100) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            for (ActivityController<? extends Activity> c : screens.toArray(new ActivityController[0])) {
                if (c.get().isFinishing() && screens.size() > 1) {
                    boolean top = c == screens.peek();
                    screens.remove(c);
                    c.pause().stop().destroy();
                    if (top) {
                        screens.peek().restart().resume();
                    }
                }
            }
            if (next == null) {
                return;
            }
            ms = 1000;
        }
    }

    private void step(String step) throws Exception {
        System.out.println("== step " + step);
        Activity top = screens.peek().get();
        if (step.equals("back")) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle(300);
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("click:")) {
            View v = view(top, step.substring(6));
            // a tap lands on the nearest view that takes clicks (a list row around its texts)
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
            settle(300);
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            TextView v = (TextView) view(top, idText[0]);
            v.requestFocus();
            v.setText(idText.length < 2 ? "" : idText[1].equals("$sms") ? sms() : idText[1]);
            settle(300);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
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

    private View view(Activity top, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        v = v != null ? v : top.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + top.getClass().getName());
        }
        return v;
    }

    private void show(String png) throws Exception {
        Activity top = screens.peek().get();
        System.out.println("== screen " + top.getClass().getName());
        texts(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
