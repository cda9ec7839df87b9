/*
 * Shows one article from the feed. onCreate fills the header, counters and up to nine pictures
 * from the JSON in the "tweet" extra, then starts a detail load on a background thread.
 * ArticleRequest subclasses post to the server on plain threads and hand each outcome to uiHandler
 * on the main thread. Case 1 there replaces the shared tweetJson and calls updateViews, which
 * redraws counters, pictures, likers' avatars and comments. A posted comment reloads the detail,
 * and a delete closes the screen. Click listeners read tweetJson when they are clicked, so they
 * see whatever article was loaded last.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.zc.molihealth.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetDetailsNew extends BaseActivity {
    /**
     * Application object; request threads read the current user id from it.
     */
    AppContext appContext;
    /**
     * Current article. It is parsed from the extra in onCreate and replaced by UiHandler case 1.
     * updateViews and every click listener read it on the main thread.
     */
    JSONObject tweetJson = null;
    /**
     * Taken from "art_id" of the extra. It is sent as fs_art_id by every ArticleRequest and passed
     * to each loadDetail call.
     */
    int artId;
    private TextView nickText;
    private TextView timeText;
    private TextView contentText;
    private TextView shareCountText;
    private TextView commentCountText;
    private TextView loveCountText;
    private ImageView headIcon;
    private TextView deleteText;
    private ViewGroup commentContainer;
    PullToRefreshScrollView pullView;
    private View contentView;
    private ImageLoader avatarLoader;
    ImageLoader picImageLoader;
    /**
     * Format of the pull view's "last updated" label: month-day hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Built once in onCreate and reused. onClick shows it, and UiHandler case 3 clears its input
     * and dismisses it after a comment is posted.
     */
    Dialog commentDialog;
    private Window dialogWindow;
    EditText commentInput;
    Button sendButton;
    /**
     * Server refresh time in seconds; updateViews multiplies it by 1000 before formatting.
     */
    long updateTime;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler uiHandler = new UiHandler(this);
    /**
     * Nine picture slots: entry i of picArr is drawn in picViewIds[i]. PicClickListener maps a
     * clicked view back to i through the same array.
     */
    int[] picViewIds = {R.id.tweet_list_item_image_one,
            R.id.tweet_list_item_image_two,
            R.id.tweet_list_item_image_three,
            R.id.tweet_list_item_image_four,
            R.id.tweet_list_item_image_five,
            R.id.tweet_list_item_image_six,
            R.id.tweet_list_item_image_seven,
            R.id.tweet_list_item_image_eight,
            R.id.tweet_list_item_image_nine,
    };
    /**
     * Five avatar slots for likers: entry i of loveArr is drawn in loverViewIds[i].
     * LoverAvatarClickListener uses the same mapping.
     */
    int[] loverViewIds = {
            R.id.tweet_details_ico_one,
            R.id.tweet_details_ico_two,
            R.id.tweet_details_ico_three,
            R.id.tweet_details_ico_four,
            R.id.tweet_details_ico_five,
    };
    /**
     * WeChat handle used by ShareItemListener for the install check and the timeline send.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        try {
            // The extra must be a JSON object string. If parsing fails, tweetJson stays null and
            // artId stays 0.
            tweetJson = new JSONObject(getIntent().getStringExtra("tweet"));
            artId = tweetJson.optInt("art_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        picImageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.ico_share_up));
        avatarLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
        setContentView(R.layout.tweet_details_new);
        pullView = (PullToRefreshScrollView) findViewById(R.id.tweet_details_pullview);
        ScrollView scrollView = pullView.getRefreshableView();
        // With a non-null root, inflate attaches the layout and returns that root. contentView is
        // therefore the ScrollView, and the lookups below search inside it.
        contentView = getLayoutInflater().inflate(R.layout.tweet_details_content, scrollView);
        pullView.setOnRefreshListener(new RefreshListener(this));
        commentContainer = contentView.findViewById(R.id.tweet_details_comment_container);
        headIcon = contentView.findViewById(R.id.tweet_details_img_icon);
        // Delete is offered only to the author: mem_userid must be nonzero and equal the logged-in
        // user. Otherwise deleteText is never assigned and the view keeps its layout visibility.
        if (tweetJson.optInt("mem_userid", 0) != 0 && tweetJson.optInt("mem_userid", 0) == appContext.getUserId()) {
            deleteText = contentView.findViewById(R.id.tweet_details_img_del);
            deleteText.setVisibility(View.VISIBLE);
        }
        nickText = contentView.findViewById(R.id.tweet_details_txt_nick);
        timeText = contentView.findViewById(R.id.tweet_details_txt_time);
        contentText = contentView.findViewById(R.id.tweet_details_txt_content);
        // The three counters are looked up in the activity layout, outside the scrolling content.
        shareCountText = findViewById(R.id.tweet_details_item_txt_share);
        commentCountText = findViewById(R.id.tweet_details_item_txt_comment);
        loveCountText = findViewById(R.id.tweet_details_item_txt_love);
        commentDialog = new Dialog(this, R.style.TransparentDialog);
        commentDialog.setContentView(R.layout.comment_input_item);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        // Requesting focus on show triggers CommentFocusListener, which opens the soft keyboard.
        commentDialog.setOnShowListener(new DialogShowListener(this));

        dialogWindow = commentDialog.getWindow();
        // A fresh LayoutParams replaces the window's own: full width, content height, pinned to
        // the bottom. The comment bar therefore sits along the bottom edge of the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        commentInput = commentDialog.findViewById(R.id.comment_edit_input);
        commentInput.setOnFocusChangeListener(new CommentFocusListener(this));
        sendButton = commentDialog.findViewById(R.id.comment_btn_send);
        sendButton.setOnClickListener(new SendCommentListener(this));

        String headPic = tweetJson.optString("mem_headpic");
        if (headPic == null || headPic.equals("") || headPic.length() < 7 || !headPic.startsWith("http://")) {
            headIcon.setImageResource(R.drawable.user);
        } else {
            avatarLoader.displayImage(headPic, headIcon);
        }
        String nick = tweetJson.optString("mem_name");
        // optString returns "" for a missing key, so a text is set only when present; otherwise
        // the layout's default text stays.
        if (nick != null && !nick.equals("")) {
            nickText.setText(nick);
        }
        String time = tweetJson.optString("create_time");
        if (time != null && !time.equals("")) {
            timeText.setText(time);
        }
        String content = tweetJson.optString("content");
        if (content != null && !content.equals("")) {
            contentText.setText(content);
        }
        int shareNum = tweetJson.optInt("share_num", 0);
        // Counts are written only when positive. A 0 or missing count leaves the layout text.
        if (shareNum > 0) {
            shareCountText.setText(shareNum + "");
        }
        int commentNum = tweetJson.optInt("comment_num", 0);
        if (commentNum > 0) {
            commentCountText.setText(commentNum + "");
        }
        int loveNum = tweetJson.optInt("love_num", 0);
        if (loveNum > 0) {
            loveCountText.setText(loveNum + "");
        }
        JSONArray jsonArray = tweetJson.optJSONArray("picArr");
        // At most nine pictures, matching picViewIds; further entries are ignored. Slots without a
        // picture keep their layout visibility.
        for (int i = 0; jsonArray != null && i < jsonArray.length() && i < 9; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            ImageView imageView = contentView.findViewById(picViewIds[i]);
            String filePath = object.optString("file_path");
            if (filePath == null || filePath.equals("") || filePath.length() < 7 || !filePath.startsWith("http://")) {
                // A bad address still shows the share icon, and the slot stays visible and
                // clickable.
                imageView.setImageResource(R.drawable.ico_share_up);
            } else {
                picImageLoader.displayImage(filePath, imageView);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new PicClickListener(this));
        }
        // The extra holds only summary fields; this fetches the full detail with posted set to
        // false.
        loadDetail(artId, false);
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed here do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.tweet_details_img_icon:
                String picUrl = null;
                List<String> urls = new ArrayList<>();
                if (tweetJson != null && tweetJson.has("mem_headpic")) {
                    picUrl = tweetJson.optString("mem_headpic");
                } else {
                    picUrl = tweetJson.optString("mem_headpic");
                }
                String avatarUrl = "http://api.example:8866";
                if (picUrl == null || picUrl.equals("") || picUrl.length() < 7 || !picUrl.startsWith("http://")) {
                } else {
                    avatarUrl = picUrl;
                }
                // 换成大尺寸的图片
                if (avatarUrl.contains("_100.")) {
                    // replace changes every occurrence. For example, ".../u_100.jpg" becomes
                    // ".../u_550.jpg".
                    avatarUrl = avatarUrl.replace("_100.", "_550.");
                }
                urls.add(avatarUrl);
                Intent intent = new Intent(this, ImageShower.class);
                // The cast holds because urls was created as an ArrayList.
                intent.putStringArrayListExtra("images", (ArrayList<String>) urls);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.tweet_details_img_del:
                // Only the positive button of this confirmation sends the delete request.
                new AlertDialog.Builder(this)
                        .setMessage("确认删除？")
                        .setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
                        .show();
                break;
            case R.id.tweet_details_item_share:
                // The item order matters: index 0 and index 1 are the which values that
                // ShareItemListener branches on.
                final String[] shareItems = {getString(R.string.share_to_miao_moment), getString(R.string.share_to_weichat)};
                new AlertDialog.Builder(this)
                        .setItems(shareItems, new ShareItemListener(this))
                        .show();
                break;
            case R.id.tweet_details_item_comment:
                commentDialog.show();
                // Requesting focus again covers the case where the input already had focus when
                // the dialog reopened.
                commentInput.requestFocus();
                break;
            case R.id.tweet_details_item_love:
                // Each tap starts another LoveTask thread.
                new Thread(new LoveTask(this)).start();
                break;
        }
    }

    public void loadDetail(final int artId, final boolean posted) {
        // Every call starts a new thread. Nothing cancels a load already running, so a pull
        // refresh during a load starts a second one.
        new Thread(new DetailLoader(this, artId, posted)).start();
    }

    /**
     * Redraws everything from tweetJson and must run on the main thread; UiHandler calls it.
     * Unlike onCreate, texts are set even when empty, and invalid image addresses become the
     * fallback address instead of a drawable.
     */
    public void updateViews() {
        // updateTime is in seconds and Date takes milliseconds. For example, 1,500 becomes
        // 1,500,000 ms.
        pullView.setLastUpdatedLabel(dateFormat.format(new Date(updateTime * 1000)));
        // The default applies only when the key is absent. Present but invalid values are caught
        // by the check below.
        String headPic = tweetJson.optString("mem_headpic", "http://api.example:8866");
        if (headPic == null || headPic.equals("") || headPic.length() < 7 || !headPic.startsWith("http://")) {
            headPic = "http://api.example:8866";
        }
        avatarLoader.displayImage(headPic, headIcon);
        // These texts are set unconditionally, so a missing key clears the previous text.
        nickText.setText(tweetJson.optString("mem_name"));
        timeText.setText(tweetJson.optString("create_time"));
        contentText.setText(tweetJson.optString("content"));
        // Counts still change only when positive, so a count of 0 leaves whatever text the view
        // already shows.
        int shareNum = tweetJson.optInt("share_num", 0);
        if (shareNum > 0) {
            shareCountText.setText(shareNum + "");
        }
        int commentNum = tweetJson.optInt("comment_num", 0);
        if (commentNum > 0) {
            commentCountText.setText(commentNum + "");
        }
        int loveNum = tweetJson.optInt("love_num", 0);
        if (loveNum > 0) {
            loveCountText.setText(loveNum + "");
        }
        JSONArray jsonArray = tweetJson.optJSONArray("picArr");
        // Same nine-slot cap as onCreate. Slots beyond the new array length keep their previous
        // image and visibility.
        for (int i = 0; jsonArray != null && i < jsonArray.length() && i < 9; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            String filePath = object.optString("file_path", "http://api.example:8866");
            if (filePath == null || filePath.equals("") || filePath.length() < 7 || !filePath.startsWith("http://")) {
                filePath = "http://api.example:8866";
            }
            ImageView imageView = contentView.findViewById(picViewIds[i]);
            picImageLoader.displayImage(filePath, imageView);
            imageView.setVisibility(View.VISIBLE);
            // This listener behaves exactly like PicClickListener.
            imageView.setOnClickListener(new DetailPicClickListener(this));
        }

        JSONArray loverArray = tweetJson.optJSONArray("loveArr");
        // Up to five likers, one per loverViewIds slot.
        for (int i = 0; loverArray != null && i < loverArray.length() && i < 5; i++) {
            JSONObject object = loverArray.optJSONObject(i);
            String loverHeadPic = object.optString("mem_headpic", "http://api.example:8866");
            if (loverHeadPic == null || loverHeadPic.equals("") || loverHeadPic.length() < 7 || !loverHeadPic.startsWith("http://")) {
                loverHeadPic = "http://api.example:8866";
            }
            ImageView loverView = contentView.findViewById(loverViewIds[i]);
            avatarLoader.displayImage(loverHeadPic, loverView);
            loverView.setVisibility(View.VISIBLE);
            loverView.setOnClickListener(new LoverAvatarClickListener(this));
        }

        // The container is cleared first, so repeated loads replace the comment rows instead of
        // appending duplicates.
        commentContainer.removeAllViews();
        JSONArray jsonArray1 = tweetJson.optJSONArray("comArr");
        // Comments have no cap; each one inflates its own row.
        for (int i = 0; jsonArray1 != null && i < jsonArray1.length(); i++) {
            JSONObject object = jsonArray1.optJSONObject(i);
            String avatarUrl = object.optString("mem_headpic", "http://api.example:8866");
            if (avatarUrl == null || avatarUrl.equals("") || avatarUrl.length() < 7 || !avatarUrl.startsWith("http://")) {
                avatarUrl = "http://api.example:8866";
            }
            // With a null root, the item's own layout_ attributes are not applied. addView gives
            // the row the container's default params instead.
            View view = LayoutInflater.from(this).inflate(R.layout.comment_list_item, null);
            ImageView avatar = view.findViewById(R.id.comment_list_img);
            avatarLoader.displayImage(avatarUrl, avatar);
            // The tag carries the avatar URL that CommentAvatarClickListener opens.
            avatar.setTag(avatarUrl);
            avatar.setOnClickListener(new CommentAvatarClickListener(this));
            TextView textView = view.findViewById(R.id.comment_list_txt_nick);
            textView.setText(object.optString("mem_name"));
            textView = view.findViewById(R.id.comment_list_txt_time);
            textView.setText(object.optString("create_time"));
            textView = view.findViewById(R.id.comment_list_txt_content);
            textView.setText(object.optString("content"));
            commentContainer.addView(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 后台请求的结果: 1 详情, 2 点赞, 3 评论, 4 删除, -1 出错 */
    static class UiHandler extends Handler {
        /**
         * The handler keeps this activity and writes its fields directly.
         */
        final TweetDetailsNew activity;

        UiHandler(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The refresh indicator is ended for every message, including like, comment and delete
            // results and failures.
            activity.pullView.onPullDownRefreshComplete();
            // Anything that is not a JSONObject gives the generic failed-load toast. This includes
            // the AppException that ArticleRequest stores on failure.
            if (!(msg.obj instanceof JSONObject)) {
                ToastUtils.showToast(activity, R.string.failed_load);
                return;
            }
            JSONObject json = (JSONObject) msg.obj;
            // Server failure is signalled by the boolean "type". When it is false or missing, the
            // server's "msg" is shown and nothing else changes.
            if (!json.optBoolean("type")) {
                ToastUtils.showToast(activity, json.optString("msg"));
                return;
            }
            switch (msg.what) {
                case 1:
                    // The whole article is replaced by "art". optJSONObject yields null when that
                    // key is missing.
                    activity.tweetJson = json.optJSONObject("art");
                    // Falls back to the current time in seconds when refresh_time is absent.
                    activity.updateTime = json.optLong("refresh_time", System.currentTimeMillis() / 1000);
                    activity.updateViews();
                    break;
                case 3:
                    // Case 3 resets the input and closes the dialog, then falls into case 2's
                    // toast and reload.
                    activity.commentInput.setText("");
                    activity.commentDialog.dismiss();
                    // fall through: 评论与点赞之后都重新加载详情
                case 2:
                    ToastUtils.showToast(activity, json.optString("msg"));
                    // Reloads the detail with posted set to true, so counters and lists reflect
                    // the change.
                    activity.loadDetail(activity.artId, true);
                    break;
                case 4:
                    // Broadcasts the moment action before closing, so receivers registered for it
                    // can react to the deletion.
                    activity.sendBroadcast(new Intent("com.zc.molihealth.MOMENT"));
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /** 请求文章接口 (在后台线程), 结果交给 uiHandler */
    abstract static class ArticleRequest implements Runnable {
        final TweetDetailsNew activity;
        /**
         * Message code passed to uiHandler, which selects the branch in handleMessage.
         */
        final int what;

        ArticleRequest(TweetDetailsNew activity, int what) {
            this.activity = activity;
            this.what = what;
        }

        /**
         * Subclasses add "action" and any extra fields. It runs on the worker thread after the
         * common keys are added, so it may overwrite them.
         */
        abstract void fill(HashMap<String, Object> params);

        @Override
        public void run() {
            // userid and fs_art_id are common to every article action.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userid", activity.appContext.getUserId());
            params.put("fs_art_id", activity.artId);
            fill(params);
            // obtainMessage takes a pooled Message that already has what set and targets
            // uiHandler.
            Message msg = activity.uiHandler.obtainMessage(what);
            try {
                // The call blocks, which is why run executes on its own thread. msg.obj receives
                // either the JSON result or the exception, and the handler tells them apart by
                // type.
                msg.obj = ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, params, null);
            } catch (AppException e) {
                msg.obj = e;
            }
            activity.uiHandler.sendMessage(msg);
        }
    }

    /** 发表评论 (不能为空) */
    static class SendCommentListener extends ArticleRequest implements View.OnClickListener {
        /**
         * Written on the main thread in onClick before Thread.start. start makes the write visible
         * to fill on the worker thread.
         */
        String content;

        SendCommentListener(TweetDetailsNew activity) {
            super(activity, 3);
        }

        @Override
        public void onClick(View v) {
            // Trimmed first, so whitespace-only input counts as empty and sends nothing.
            content = activity.commentInput.getText().toString().trim();
            if (content.length() == 0) {
                ToastUtils.showToast(activity, "请输入评论内容");
                return;
            }
            // The listener itself is the Runnable. Each tap with text starts another post.
            new Thread(this).start();
        }

        @Override
        void fill(HashMap<String, Object> params) {
            params.put("action", "addarticlecomment");
            params.put("content", content);
        }
    }

    /** 确认删除自己的文章 */
    static class DeleteConfirmListener extends ArticleRequest implements DialogInterface.OnClickListener {
        /**
         * Code 4 makes UiHandler broadcast and close the activity.
         */
        DeleteConfirmListener(TweetDetailsNew activity) {
            super(activity, 4);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new Thread(this).start();
        }

        @Override
        void fill(HashMap<String, Object> params) {
            params.put("action", "delarticle");
        }
    }

    /**
     * Only dismisses the dialog and sends nothing.
     */
    static class DeleteCancelListener implements DialogInterface.OnClickListener {
        DeleteCancelListener(TweetDetailsNew activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Both pull directions reload the same detail with posted set to false; there is no paging.
     */
    static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        final TweetDetailsNew activity;

        RefreshListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            activity.loadDetail(activity.artId, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            activity.loadDetail(activity.artId, false);
        }
    }

    /** 评论框弹出时: 输入框取得焦点并弹出软键盘 */
    static class DialogShowListener implements DialogInterface.OnShowListener {
        final TweetDetailsNew activity;

        DialogShowListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Focusing the input fires CommentFocusListener, which shows the keyboard.
            activity.commentInput.requestFocus();
        }
    }

    /**
     * Shows the soft keyboard when the comment input gains focus and hides it when focus is lost.
     */
    static class CommentFocusListener implements View.OnFocusChangeListener {
        final TweetDetailsNew activity;

        CommentFocusListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (hasFocus) {
                imm.showSoftInput(v, 0);
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /** 查看文章的图片 (点到的那张起) */
    static class PicClickListener implements View.OnClickListener {
        final TweetDetailsNew activity;

        PicClickListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The list holds every picture, so the viewer can swipe from the tapped one to the
            // others.
            ArrayList<String> urls = new ArrayList<String>();
            JSONArray pics = activity.tweetJson.optJSONArray("picArr");
            int position = 0;
            // Capped at picViewIds.length, which is nine, the same cap as the drawn slots.
            for (int i = 0; pics != null && i < pics.length() && i < activity.picViewIds.length; i++) {
                // The optString default is used only when "file_readme" is absent; a present but
                // empty value is kept.
                urls.add(pics.optJSONObject(i).optString("file_readme", pics.optJSONObject(i).optString("file_path")));
                // position ends as the index whose slot id matches the clicked view. Tapping the
                // third slot gives 2, and no match leaves 0.
                position = activity.picViewIds[i] == v.getId() ? i : position;
            }
            activity.startActivity(new Intent(activity, ImageShower.class).putStringArrayListExtra("images", urls)
                    .putExtra("position", position));
        }
    }

    /**
     * Same behaviour as PicClickListener; updateViews attaches this one to the picture slots.
     */
    static class DetailPicClickListener extends PicClickListener {
        DetailPicClickListener(TweetDetailsNew activity) {
            super(activity);
        }
    }

    /** 打开点赞者的个人主页 */
    static class LoverAvatarClickListener implements View.OnClickListener {
        final TweetDetailsNew activity;

        LoverAvatarClickListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            JSONArray lovers = activity.tweetJson.optJSONArray("loveArr");
            for (int i = 0; lovers != null && i < lovers.length() && i < activity.loverViewIds.length; i++) {
                // The clicked view's id selects index i in loveArr. The homepage opens with that
                // liker's mem_userid, which is 0 if the key is missing.
                if (activity.loverViewIds[i] == v.getId()) {
                    activity.startActivity(new Intent(activity, PersonalHomepage.class)
                            .putExtra("userID", lovers.optJSONObject(i).optInt("mem_userid")));
                }
            }
        }
    }

    /** 查看评论者的头像 (地址在 tag 中) */
    static class CommentAvatarClickListener implements View.OnClickListener {
        final TweetDetailsNew activity;

        CommentAvatarClickListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ArrayList<String> urls = new ArrayList<String>();
            // Opens a single-image viewer on the URL that updateViews stored in the view's tag.
            urls.add(String.valueOf(v.getTag()));
            activity.startActivity(new Intent(activity, ImageShower.class).putStringArrayListExtra("images", urls)
                    .putExtra("position", 0));
        }
    }

    /** 分享: 0 转发到圈子 (发表动态), 1 分享到微信 */
    static class ShareItemListener implements DialogInterface.OnClickListener {
        final TweetDetailsNew activity;

        ShareItemListener(TweetDetailsNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads tweetJson at click time, so the share uses the most recently loaded article.
            JSONObject art = activity.tweetJson;
            if (which == 0) {
                // Copies id, body and every picture without the nine cap. Each Doc maps file_path
                // to "smallpic" and file_readme to "bigpic".
                Tweet tweet = new Tweet();
                tweet.setId(art.optInt("art_id"));
                tweet.setBody(art.optString("content"));
                JSONArray pics = art.optJSONArray("picArr");
                for (int i = 0; pics != null && i < pics.length(); i++) {
                    Doc doc = new Doc();
                    doc.put("smallpic", pics.optJSONObject(i).optString("file_path"));
                    doc.put("bigpic", pics.optJSONObject(i).optString("file_readme"));
                    tweet.getImages().add(doc);
                }
                // isShare puts PostMoment in share mode for the passed Tweet.
                activity.startActivity(new Intent(activity, PostMoment.class).putExtra("isShare", true)
                        .putExtra("tweet", tweet));
            } else if (!activity.wxApi.isWXAppInstalled()) {
                ToastUtils.showToast(activity, "没有安装微信");
            } else {
                // Only the article text is sent; the pictures are not attached.
                WXTextObject text = new WXTextObject();
                text.text = art.optString("content");
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = text;
                message.description = text.text;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string is the current time in milliseconds, identifying this
                // request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                // The timeline scene posts to WeChat Moments rather than a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                activity.wxApi.sendReq(req);
            }
        }
    }
}
