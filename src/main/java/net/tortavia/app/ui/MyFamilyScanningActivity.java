/*
 * Shows a family circle's QR-code page using only the launch Intent's extras. initViews reads the
 * circle name, creator, QR image URL and head image URL once, and pushes them into the views
 * through one shared ImageLoader. The share button builds a SharePopup whose image URL and target
 * URL are both the QR image URL. The popup is kept in a field so that onResume and handleMessage
 * can dismiss it. handleMessage also shows an install-required toast when a message's what is 1.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.social.share.widget.ShareContent;
import com.social.share.widget.SharePopup;
import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.util.ToastUtils;

/**
 * 圈子二维码界面
 *
 */
public class MyFamilyScanningActivity extends BaseActivity  implements Handler.Callback ,View.OnClickListener{
    private ImageView  headView;//头像
    private ImageView  qrCodeView;//二维码
    private TextView   backView;//返回
    private TextView   shareView;//分享
    private TextView   nameView;//名字
    private TextView   createNameView;//创建者名字
    private TextView   allNameView;//二维码
    /**
     * Created once in initViews with the bundled user drawable as its constructor bitmap, then
     * used for both the QR image and the head image.
     */
    private ImageLoader imageLoader;
    /**
     * Null until the share button is first tapped. Each tap replaces it with a new popup, so only
     * the most recent popup can be dismissed later.
     */
    private SharePopup sharePopup;//分享
    private AppContext appContext;

    /**
     * Cached launch Intent. The share handler reads fs_erweihead from it again, so it has to be
     * set before any click arrives, which initViews does.
     */
    private Intent intent ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfamilyname_scanning);
        initViews();
    }

    /**
     * UI绑定
     */
    private void initViews(){
        appContext = (AppContext) getApplication();
        imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
        intent = getIntent();
        backView=(TextView)findViewById(R.id.familyscanning_back);
        allNameView=(TextView)findViewById(R.id.familyscanning_allname);
        qrCodeView=(ImageView)findViewById(R.id.familyscanning_erweima);
        headView=(ImageView)findViewById(R.id.familyscanning_head);
        nameView=(TextView)findViewById(R.id.familyscanning_name);
        shareView=(TextView)findViewById(R.id.familyscanning_share);
        createNameView=(TextView)findViewById(R.id.familyscanning_createname);
        allNameView.setText("圈子二维码");
        // Prevents the suffix from being added twice: a name like ABC is shown as ABC的家庭圈, while
        // ABC的家庭圈 is shown unchanged.
        if(intent.getStringExtra("fs_name").contains("的家庭圈")){
        	 nameView.setText(intent.getStringExtra("fs_name"));
        }else{
        	 nameView.setText(intent.getStringExtra("fs_name")+"的家庭圈");	
        }
       
        createNameView.setText(intent.getStringExtra("fs_create")+"创建");
        // The QR code goes through display and the avatar through displayAvatar, both on the same
        // loader.
        imageLoader.display(intent.getStringExtra("fs_erweihead"), qrCodeView);
        imageLoader.displayAvatar(intent.getStringExtra("fs_head"), headView);
        backView.setOnClickListener(this);
        // The title view gets this listener too, but onClick has no case for its id, so tapping
        // the title does nothing.
        allNameView.setOnClickListener(this);
        shareView.setOnClickListener(this);
       }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.familyscanning_back://返回
             this.finish();
                break;
            case R.id.familyscanning_share://分享
                sharePopup = new SharePopup(this);
                ShareContent content = new ShareContent();
                content.setTitle("安心家园");
                content.setImageUrl(intent.getStringExtra("fs_erweihead"));
                content.setText("扫一扫二维码加入家人圈子，就能接收家人消息，给家绑定设备，随时关注家动态。");
                // The QR image URL doubles as the share link, so anyone opening the link gets the
                // same image.
                content.setTargetUrl(intent.getStringExtra("fs_erweihead"));
                sharePopup.setShareContent(content);
                sharePopup.initView();
                // Content is attached and initView is called before showAtLocation. The popup is
                // placed with Gravity.BOTTOM and zero offsets, using the share button as the
                // anchor view.
                sharePopup.showAtLocation((View) MyFamilyScanningActivity.this.findViewById(R.id.familyscanning_share), Gravity.BOTTOM, 0, 0);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Closes a popup that is still open when the activity returns to the foreground. The null
        // check covers the case where sharing was never started.
        if(sharePopup != null){
            sharePopup.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if(message.what==1){
            ToastUtils.showToast(appContext, "手机安装后,才能分享!");
        }
        if(sharePopup!=null){
            sharePopup.dismiss();
        }
        // Returning false tells the Handler that this callback did not fully consume the message,
        // so the Handler's own handleMessage still runs.
        return false;
    }
}
