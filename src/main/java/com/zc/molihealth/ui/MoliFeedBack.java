/*
 * Lets a signed-in user submit feedback text. initData builds a ShopHttp request that carries the
 * stored user's sign and user id, plus a ShopPresenter that reports back to this activity. A click
 * on the publish button copies the text into that request and posts it. The BaseCallback methods
 * then toast either the server's message or the error, and a successful HttpRequestMessage reply
 * closes the screen.
 */
package com.zc.molihealth.ui;

import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.UserUtils;

/**
 *
 * @note 意见反馈界面
 */
public class MoliFeedBack extends TitleBarActivity implements BaseCallback {

    private KJHttp kjHttp;
    private User user;
    private ShopHttp shopHttp;
    private ShopPresenter requester;
    private Boolean flag;
    @BindView(id = R.id.feedback_content)
    private EditText feedbackContent;
    @BindView(id = R.id.feedback_publish, click = true)
    private Button publishButton;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_feedback);
    }

    @Override
    public void initData() {
        super.initData();
        // On API levels above 9 the thread policy is replaced with one that permits everything, so
        // StrictMode does not flag disk or network work done on this thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // initData has to run before any click: sendFeedback depends on shopHttp already holding
        // the sign and user id, and on requester already existing.
        User user = UserUtils.getUser(aty);
        shopHttp = new ShopHttp();
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());
        requester = new ShopPresenter(aty, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText(R.string.moli_page_feedback);
    }

    @Override
    protected void onBack() {
        super.onBack();
        this.finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.feedback_publish:
                // Empty input only shows a prompt and sends nothing. Otherwise the content is
                // stored trimmed in the same shopHttp object, which is reused on every publish.
                if(StringUtils.isEmpty(feedbackContent.getText().toString())){
                    ViewInject.toast(aty, "请输入意见或建议!");
                } else {
                    shopHttp.setContent(feedbackContent.getText().toString().trim());
                    sendFeedback();
                }
                break;
        }
    }

    private void sendFeedback(){
        requester.postShopRequest(shopHttp, 12);
    }

    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int code, String errMsg, String errDetail) {
        ViewInject.toast(aty, errMsg);
    }

    @Override
    public void onSuccess(Object object) {
        // Only an HttpRequestMessage result shows its message and finishes the activity; any other
        // result object is ignored and the screen stays open.
        if (object instanceof HttpRequestMessage) {
            HttpRequestMessage message = (HttpRequestMessage) object;
            ViewInject.toast(aty, message.getMessage());
            this.finish();
        }
    }
}
