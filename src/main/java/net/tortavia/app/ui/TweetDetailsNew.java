package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.molihealth.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetDetailsNew extends BaseActivity {
    AppContext appContext;
    JSONObject tweetJson = null;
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
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    Dialog commentDialog;
    private Window dialogWindow;
    EditText commentInput;
    Button sendButton;
    long updateTime;
    Handler uiHandler = new UiHandler(this);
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
    int[] loverViewIds = {
            R.id.tweet_details_ico_one,
            R.id.tweet_details_ico_two,
            R.id.tweet_details_ico_three,
            R.id.tweet_details_ico_four,
            R.id.tweet_details_ico_five,
    };
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        try {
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
        contentView = getLayoutInflater().inflate(R.layout.tweet_details_content, scrollView);
        pullView.setOnRefreshListener(new RefreshListener(this));
        commentContainer = contentView.findViewById(R.id.tweet_details_comment_container);
        headIcon = contentView.findViewById(R.id.tweet_details_img_icon);
        if (tweetJson.optInt("mem_userid", 0) != 0 && tweetJson.optInt("mem_userid", 0) == appContext.getUserId()) {
            deleteText = contentView.findViewById(R.id.tweet_details_img_del);
            deleteText.setVisibility(View.VISIBLE);
        }
        nickText = contentView.findViewById(R.id.tweet_details_txt_nick);
        timeText = contentView.findViewById(R.id.tweet_details_txt_time);
        contentText = contentView.findViewById(R.id.tweet_details_txt_content);
        shareCountText = findViewById(R.id.tweet_details_item_txt_share);
        commentCountText = findViewById(R.id.tweet_details_item_txt_comment);
        loveCountText = findViewById(R.id.tweet_details_item_txt_love);
        commentDialog = new Dialog(this, R.style.TransparentDialog);
        commentDialog.setContentView(R.layout.comment_input_item);
        commentDialog.setCancelable(true);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setOnShowListener(new DialogShowListener(this));

        dialogWindow = commentDialog.getWindow();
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
        for (int i = 0; jsonArray != null && i < jsonArray.length() && i < 9; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            ImageView imageView = contentView.findViewById(picViewIds[i]);
            String filePath = object.optString("file_path");
            if (filePath == null || filePath.equals("") || filePath.length() < 7 || !filePath.startsWith("http://")) {
                imageView.setImageResource(R.drawable.ico_share_up);
            } else {
                picImageLoader.displayImage(filePath, imageView);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new PicClickListener(this));
        }
        loadDetail(artId, false);
    }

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
                    avatarUrl = avatarUrl.replace("_100.", "_550.");
                }
                urls.add(avatarUrl);
                Intent intent = new Intent(this, ImageShower.class);
                intent.putStringArrayListExtra("images", (ArrayList<String>) urls);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.tweet_details_img_del:
                new AlertDialog.Builder(this)
                        .setMessage("确认删除？")
                        .setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
                        .show();
                break;
            case R.id.tweet_details_item_share:
                final String[] shareItems = {getString(R.string.share_to_miao_moment), getString(R.string.share_to_weichat)};
                new AlertDialog.Builder(this)
                        .setItems(shareItems, new ShareItemListener(this))
                        .show();
                break;
            case R.id.tweet_details_item_comment:
                commentDialog.show();
                commentInput.requestFocus();
                break;
            case R.id.tweet_details_item_love:
                new Thread(new LoveTask(this)).start();
                break;
        }
    }

    public void loadDetail(final int artId, final boolean posted) {
        new Thread(new DetailLoader(this, artId, posted)).start();
    }

    public void updateViews() {
        pullView.setLastUpdatedLabel(dateFormat.format(new Date(updateTime * 1000)));
        String headPic = tweetJson.optString("mem_headpic", "http://api.example:8866");
        if (headPic == null || headPic.equals("") || headPic.length() < 7 || !headPic.startsWith("http://")) {
            headPic = "http://api.example:8866";
        }
        avatarLoader.displayImage(headPic, headIcon);
        nickText.setText(tweetJson.optString("mem_name"));
        timeText.setText(tweetJson.optString("create_time"));
        contentText.setText(tweetJson.optString("content"));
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
        for (int i = 0; i < jsonArray.length() && i < 9; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            String filePath = object.optString("file_path", "http://api.example:8866");
            if (filePath == null || filePath.equals("") || filePath.length() < 7 || !filePath.startsWith("http://")) {
                filePath = "http://api.example:8866";
            }
            ImageView imageView = contentView.findViewById(picViewIds[i]);
            picImageLoader.displayImage(filePath, imageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new DetailPicClickListener(this));
        }

        JSONArray loverArray = tweetJson.optJSONArray("loveArr");
        for (int i = 0; i < loverArray.length() && i < 5; i++) {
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

        commentContainer.removeAllViews();
        JSONArray jsonArray1 = tweetJson.optJSONArray("comArr");
        for (int i = 0; i < jsonArray1.length(); i++) {
            JSONObject object = jsonArray1.optJSONObject(i);
            String avatarUrl = object.optString("mem_headpic", "http://api.example:8866");
            if (avatarUrl == null || avatarUrl.equals("") || avatarUrl.length() < 7 || !avatarUrl.startsWith("http://")) {
                avatarUrl = "http://api.example:8866";
            }
            View view = LayoutInflater.from(this).inflate(R.layout.comment_list_item, null);
            ImageView avatar = view.findViewById(R.id.comment_list_img);
            avatarLoader.displayImage(avatarUrl, avatar);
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

}
