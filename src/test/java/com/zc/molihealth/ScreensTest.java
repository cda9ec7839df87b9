package com.zc.molihealth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.httpbean.ShopHttp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final ExternalResource server = AppHost.server();
    @Rule
    public final ExternalResource refusing = AppHost.serverRefusing();

    @Test
    public void everyRegisteredScreenOfTheAppOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session has to be stored before any screen opens, because screens that find none end
        // themselves.
        AppHost.signIn("13800001001");
        AppHost.bindServices();
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // Activities from libraries that the manifest declares are skipped.
            if (!a.name.startsWith("com.zc.molihealth.")) {
                continue;
            }
            // Catching Throwable lets one screen's exception or error become a line of the report
            // without stopping the screens after it.
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(a.name).asSubclass(Activity.class), intentFor(app, a.name)).setup();
                // Runs the tasks the screen posted, including delayed ones, that fall due within
                // one second of app time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                // A line reads like "com.zc.molihealth.ui.X: java.lang.NullPointerException at
                // com.zc....", and that frame part is empty when no com.zc frame exists.
                failed.append(a.name).append(": ").append(e).append(appFrame(e)).append('\n');
            }
        }
        // Comparing with "" makes a failure print every collected line at once.
        assertEquals("", failed.toString());
    }

    private static String appFrame(Throwable e) {
        for (StackTraceElement f : e.getStackTrace()) {
            // This prefix also matches the kjframe library under com.zc.moli.lib, so its frames
            // count as app frames.
            if (f.getClassName().startsWith("com.zc.")) {
                return " at " + f;
            }
        }
        return "";
    }

    /** The intent a caller of the screen sends (the screens below read extras their callers always pass). */
    private static Intent intentFor(Application app, String name) {
        Intent intent = new Intent().setClassName(app, name).putExtra("key_time", "2016-08-01 10:20:30");
        // Switches on the simple class name, so "com.zc.molihealth.ui.MoliPdf" gives "MoliPdf".
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "ImageShower":
                return intent.putStringArrayListExtra("images", new ArrayList<>(Collections.singletonList("a.png")));
            case "MultiplePhoto":
                return intent.putExtra("picnum", 6).putStringArrayListExtra("selectpic", new ArrayList<String>());
            case "MoliAddGoodsAddress":
                return intent.putExtra("position", "0").putExtra("data_type", "0");
            case "MoliHealthHistoryData":
                return intent.putExtra("data_type", "2");
            case "MoliPdf":
                return intent.putExtra("http_url", "https://file.health.example/a.pdf");
            case "MoliCircleDetails":
                return intent.putExtra("circleItem", new CircleDynamicBean());
            case "MoliMessageDetail":
                return intent.putExtra("userShop", new ShopHttp()).putExtra("circleItem", new CircleDynamicBean());
            case "MoliPlanRecommend":
                return intent.putExtra("basinfo", new UserBasicInfo());
            // Both detail screens get the same extras: product type 3 and a server info whose
            // aead_time is set.
            case "MoliOrderRapidlyDetails":
            case "MoliWoHealthPackageDetail":
                MoliVipServerInfo server = new MoliVipServerInfo();
                server.setAead_time(new Date());
                return intent.putExtra("product_type", 3).putExtra("orderBean", server);
            case "MoliVerifyOrder":
                MoliVerifyOrderBean order = new MoliVerifyOrderBean();
                order.setProduct_type("1");
                order.setGold_available("0");
                // The address gets province, city and area values of "1", and is sent with the
                // order.
                MoliAddressBean address = new MoliAddressBean();
                address.setMem_province("1");
                address.setMem_city("1");
                address.setMem_area("1");
                return intent.putExtra("orderBean", order).putExtra("addressBean", address);
            // Every other screen gets only the common key_time extra.
            default:
                return intent;
        }
    }
}
