package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;

import net.tortavia.app.AppContext;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Store;

import static org.robolectric.Shadows.shadowOf;

/** What the earlier version's circle screens need from their host in tests: accounts signed in, waiting, requests. */
final class OldCircleHost {

    private OldCircleHost() {
    }

    static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * A registered account of the server with this phone and name, signed in through the server's login (as UserLogin
     * does); gives its user ID.
     */
    static int signIn(String phone, String name) throws Exception {
        Store.Account account = ApiServer.running().store.accountFor(phone);
        account.password = "secret";
        account.profile.put("mem_name", name);
        User user = ApiClient.login(app(), phone, "secret", null, null);
        ToastUtils.saveConfig(app(), "config", "data_token", ToastUtils.makeDataToken(user.getUid(), "secret"));
        user.setAccount(phone);
        app().saveUser(user);
        return user.getUid();
    }

    /** A request to the circle area, as the app's threads send it. */
    static JSONObject call(String action, Object... fields) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        params.put("userid", app().getUserId());
        for (int i = 0; i < fields.length; i += 2) {
            params.put(String.valueOf(fields[i]), fields[i + 1]);
        }
        return ApiClient.postForJSON(app(), ApiClient.URL_FRIENDSTER, params, null);
    }

    /** Runs the main looper until the condition holds (background requests deliver to it), for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        com.zc.molihealth.AppHost.await(condition);
    }

    /** Whether an image view shows the picture loaded from its address (Glide fades it in), not the stand-in picture. */
    static boolean pictureShown(android.view.View image) {
        return ((android.widget.ImageView) image).getDrawable() instanceof android.graphics.drawable.TransitionDrawable;
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** The next screen that a screen started. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
