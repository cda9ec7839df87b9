package com.zc.molihealth;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screens need from their host: a stored session, and what Android does and Robolectric leaves out
 * (a service of the manifest that binds is created and answers bindService with its binder).
 */
public final class AppHost {

    private AppHost() {
    }

    /** For tests: the app's HTTP(S) connections go to a closed loopback port (as a proxy) and are refused. */
    public static ExternalResource serverRefusing() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                int port;
                try (ServerSocket closed = new ServerSocket(0)) {
                    port = closed.getLocalPort();
                }
                for (String scheme : new String[]{"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", String.valueOf(port));
                }
            }

            @Override
            protected void after() {
                for (String scheme : new String[]{"http", "https"}) {
                    System.clearProperty(scheme + ".proxyHost");
                    System.clearProperty(scheme + ".proxyPort");
                }
            }
        };
    }

    /** A signed-in phone account (source 5) whose sign is built as MoliStart builds it; screens end without one. */
    public static void signIn(int userid) {
        User user = new User();
        user.setUserid(userid);
        user.setSource("5");
        user.setSign(MoliUtils.buildSignature(userid, ""));
        UserUtils.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services;
        for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
            if (!s.name.startsWith(app.getPackageName() + ".")) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, s.name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create();
            IBinder binder = controller.get().onBind(intent);
            if (binder == null) {
                controller.destroy();
            } else {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), binder);
            }
        }
    }
}
