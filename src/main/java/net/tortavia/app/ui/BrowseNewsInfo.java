/*
 * Shows one news article. On create it reads the article id and the logged-in user, builds the
 * views, then requests the article and renders its HTML body into a text view through an image
 * getter and a tag handler. If the request fails, it uses the cached JSON that was read for the
 * same URL and parameters just before the request. A loaded article also fills the share content
 * used by the share popup. The page background is dimmed while that popup is open, and share
 * results come back as toasts.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.social.share.widget.ShareContent;
import com.social.share.widget.SharePopupWindow;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.customview.HtmlImageGetter;
import com.zc.molihealth.ui.customview.HtmlTagHandler;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.bean.NewsInfo;
import net.tortavia.app.ui.util.ActivityUtil;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseNewsInfo extends BaseActivity implements PopupWindow.OnDismissListener, UMShareListener,
        HtmlImageGetter.ImageLoadedListener {

    private ImageView leftMenuButton;
    private TextView headerTitle;
    private NewsInfo newsInfo;
    private String newsId;
    private TextView newsTitle;
    private TextView newsSource;
    private TextView newsTime;
    private TextView newsContent;
    private User user;
    private ImageView headPic;
    private ShareContent shareContent;
    private HtmlImageGetter imageGetter;
    private HtmlTagHandler tagHandler;
    /**
     * String resource used as a String.format pattern, with the article source as its argument.
     */
    private String newsSourceFormat;
    AppContext appContext;
    /**
     * Shown when loading starts and dismissed by onNewsLoaded, whether the network result or the
     * cached fallback arrives.
     */
    ProgressDialog loadingDialog;
    private SharePopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first: initViews hands appContext to the image getter and tag
        // handler, and loadNews needs the user, the id and the views that onNewsLoaded fills.
        setContentView(R.layout.aty_newsinfo);
        initData();
        initViews();
        loadNews();
    }

    private void loadNews() {
        loadingDialog = ActivityUtil.showLoadingDialog(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "detail");
        params.put("id", newsId);
        // The same URL and map go to both the cache lookup and the request, so the fallback
        // matches this exact query.
        params.put("userid", user.getUid() + "");
        // cached copy, shown when the request fails
        final JSONObject cachedResult = appContext
                .getCachedJson(
                        "http://news.app.example:8866/act/json_201411/information.jsp",
                        params);

        appContext.requestJsonWithErrorListener(
                "http://news.app.example:8866/act/json_201411/information.jsp",
                params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onNewsLoaded(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the cached value is null, onNewsLoaded skips rendering and only
                        // dismisses the dialog.
                        onNewsLoaded(cachedResult);
                    }
                });
    }

    /**
     * Renders only when the response is non-null and its "type" flag is true; otherwise the views
     * stay as they were. Only the first element of "jsonarray" is parsed. If that array is missing
     * or empty, the unparsed NewsInfo from initData is rendered. The dialog is dismissed on every
     * path that returns normally.
     */
    final void onNewsLoaded(JSONObject response) {
        if(response != null){
            if(response.optBoolean("type", false)){
                JSONArray arrayObj = response.optJSONArray("jsonarray");
                if(arrayObj!=null&&arrayObj.length()>0){
                   JSONObject newsObj = arrayObj.optJSONObject(0);
                   newsInfo.parse(newsObj);
                }
                // Html.fromHtml asks imageGetter for each img tag and passes tags it does not know
                // to tagHandler.
                newsContent.setText(Html.fromHtml(newsInfo.getContent(), imageGetter,
                        tagHandler));
                // Null fields are skipped, so the layout's default text stays.
                if (newsInfo.getTitle() != null) {
                    newsTitle.setText(newsInfo.getTitle());
                }
                if (newsInfo.getSource() != null) {
                    String sourceText = String.format(newsSourceFormat,
                            newsInfo.getSource());
                    newsSource.setText(sourceText);
                }
                if (newsInfo.getTime() != null) {
                    newsTime.setText(newsInfo.getTime());
                }
                // These three share fields change only here, so until a load succeeds the share
                // content holds just the app name from initData.
                shareContent.setUrl(newsInfo.getUrl());
                shareContent.setImageUrl(newsInfo.getImageUrl());
                shareContent.setTitle(newsInfo.getTitle());
            }
        }
        loadingDialog.dismiss();
    }
    
    // an image inside the html content has finished loading
    @Override
    public void onImageLoaded() {
    	// Re-renders the whole body from the stored content, so the getter is asked again for
    	// every image, including those already loaded.
    	newsContent.setText(Html.fromHtml(newsInfo.getContent(), imageGetter,
                tagHandler));
    }

    private void initData() {
        appContext = (AppContext) getApplicationContext();
        user = appContext.getLoginUser();
        newsId = getIntent().getStringExtra("newsid");
        newsInfo = new NewsInfo();
        newsSourceFormat = getResources().getString(R.string.str_newssource);
        shareContent = new ShareContent();
        shareContent.setAppName(getResources().getString(R.string.app_name_yibang));
    }

    private void initViews() {
        leftMenuButton = (ImageView) findViewById(R.id.ivLeftMenu);
        headerTitle = (TextView) findViewById(R.id.tv_head_name);
        headPic = (ImageView) findViewById(R.id.iv_headpic);
        newsTitle = (TextView) findViewById(R.id.tv_newstitle);
        newsSource = (TextView) findViewById(R.id.tv_newssource);
        newsTime = (TextView) findViewById(R.id.tv_newstime);
        newsContent = (TextView) findViewById(R.id.tv_newsinfo);
        // LinkMovementMethod makes link spans in the rendered HTML respond to taps.
        newsContent.setMovementMethod(LinkMovementMethod.getInstance());
        headPic.setImageResource(R.drawable.moli_icon_newsshare);
        leftMenuButton.setImageResource(R.drawable.family_back);
        headerTitle.setText("百合资讯");
        // Passing this activity as the listener routes image-loaded notices to onImageLoaded.
        imageGetter = new HtmlImageGetter(appContext, this);
        tagHandler = new HtmlTagHandler(appContext);
        sharePopup = new SharePopupWindow(this);
        // This activity receives the share outcome callbacks and the dismiss callback that undoes
        // the dimming.
        sharePopup.setShareListener(this);
        sharePopup.setOnDismissListener(this);
    }

    /**
     * Takes a View so it can serve as a layout click handler; it just finishes the activity,
     * acting as a back button.
     */
    public void openMenu(View v) {
        finish();
    }

    public void publish(View v) {
        // Half opacity while the popup is shown; onDismiss sets it back to 1.
        ActivityUtil.setBackgroundAlpha(this, 0.5f);
        // Content is handed over on each open, so the popup gets whatever onNewsLoaded last
        // stored.
        sharePopup.setShareContent(shareContent);
        sharePopup.prepare();
        sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onDismiss() {
        ActivityUtil.setBackgroundAlpha(this, 1f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the share API after the base class has handled it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.showToast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.showToast(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.showToast(this, "分享取消");
    }

}
