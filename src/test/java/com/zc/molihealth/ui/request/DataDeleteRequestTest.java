/*
 * Checks DataDeletePresenter.deleteData end to end. The presenter posts to a route chosen by the
 * record type, sends the saved user's id and sign together with the record id, and passes the
 * reply to a BaseCallback. setUp does two things. It registers handlers for three delete routes on
 * the running server; each handler records the path and body and answers with whatever the current
 * test put in `answer`. It also saves user 77 with source "5", so the requests carry a logged-in
 * session. The delete helper then polls until one of the callbacks fires.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.DataDeletePresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The models post to fixed https addresses; the API server stand-in answers them here with this test's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDeleteRequestTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * Written by the route handler on the server's thread and read by the test thread, hence
     * volatile.
     */
    private volatile String path;
    private volatile String body;
    private volatile String answer;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void routeToThisTest() {
        // The tests expect type 3 to reach delbpdata and type 8 to reach delmood.
        for (String route : new String[]{"health/delsportdata", "health/delbpdata", "health/delmood"}) {
            ApiServer.running().route(route, c -> {
                path = c.exchange.getRequestURI().getPath();
                body = c.text;
                // The reply is parsed when the request arrives, so delete must set `answer` before
                // calling the presenter.
                return JSON.parseObject(answer);
            });
        }

        User user = new User();
        user.setUserid(77);
        // A sign for an empty password is enough here, because the handlers never check it.
        user.setSign(MoliUtils.buildSignature(77, ""));
        // Source "5" is the value that makes isLogin true, as UserUtilsTest shows.
        user.setSource("5");
        UserUtils.saveUser(context, user);
    }

    /**
     * Records the last success object, error text and progress state, so a test can see which path
     * the presenter took.
     */
    static class View implements BaseCallback {
        Object success;
        String error;
        boolean loading;

        @Override
        public void onSuccess(Object object) {
            success = object;
        }

        @Override
        public void showErrorInfo(int code, String title, String error) {
            this.error = error;
        }

        @Override
        public void showProcess(boolean isShow) {
            loading = isShow;
        }
    }

    private View delete(int type, String reply) throws InterruptedException {
        answer = reply;
        View view = new View();
        DataHttp http = new DataHttp();
        http.setId(9);
        new DataDeletePresenter(context, view).deleteData(http, type);
        // Polls at most 1000 times, 10 ms apart, which is about 10 seconds. It idles the main
        // looper on each pass so that callbacks posted there run, and it stops as soon as success
        // or error is set.
        for (int i = 0; i < 1000 && view.success == null && view.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whichever outcome arrived, the progress indicator must end up hidden.
        assertFalse(view.loading);
        return view;
    }

    @Test
    public void postsToTheTypesUrlWithSessionAndPassesSuccessOn() throws Exception {
        View view = delete(3, "{\"code\":\"0\",\"message\":\"删除成功\"}");
        // The path carries the /vitaltrack-app prefix before the route registered in setUp.
        assertEquals("/vitaltrack-app/health/delbpdata", path);
        JSONObject sent = JSON.parseObject(body);
        assertEquals(77, sent.getIntValue("userid"));
        assertEquals(MoliUtils.buildSignature(77, ""), sent.getString("sign"));
        assertEquals(9, sent.getIntValue("id"));
        assertEquals("删除成功", ((HttpRequestMessage) view.success).getMessage());
    }

    @Test
    public void expiredSessionLogsUserOut() throws Exception {
        // Code "3" is treated as an expired session: the error text is the is_defeated string and
        // the stored user is logged out.
        View view = delete(8, "{\"code\":\"3\",\"message\":\"sign error\"}");
        assertEquals("/vitaltrack-app/health/delmood", path);
        assertEquals(context.getString(R.string.is_defeated), view.error);
        assertFalse(UserUtils.getUser(context).isLogin());
    }

    @Test
    public void otherCodeShowsServerMessage() throws Exception {
        // Any other code, such as "5", passes the server's own message to showErrorInfo and leaves
        // the user logged in.
        View view = delete(1, "{\"code\":\"5\",\"message\":\"记录不存在\"}");
        assertEquals("记录不存在", view.error);
        assertTrue(UserUtils.getUser(context).isLogin());
    }
}
