/*
 * Binds a device to a selected family member. On create it loads the family list and pages its
 * members through a ViewPager. onItemSelected sets the selected member. A device code is either
 * typed or read by a QR scanner after camera and vibrate permission steps. Binding runs as two
 * chained requests sharing progressDialog: "serachDeviceID" looks up the device, and on success
 * onIndexItemResult shows its picture, records its type and sends "bindDeviceID". BindListener or
 * one of the error listeners closes the dialog. If the family request fails, the cached response
 * for the same parameters is used instead.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.ListViewPagerAdapter;
import net.tortavia.app.callback.ViewPagerItemSelectCallback;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.FamilyMemberBean;
import net.tortavia.app.ui.util.FamilyUtils;
import net.tortavia.custom.view.CustomIndicator;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMyFamilySettng extends BaseActivity implements View.OnClickListener,ViewPagerItemSelectCallback {

    AppContext appContext;
    private TextView callButton;
    private ImageView bigImage;
    private Button bindButton;
    EditText inputEdit;
    private TextView callPhoneView;
    private ViewPager pager;
    CustomIndicator indicator;
    private ScrollView scrollView;

    /**
     * Because both fields are final and initialized with constant expressions, they can serve as
     * case labels: 124 for the camera request and 125 for the vibrate and flashlight request.
     */
    private final int cameraRequestCode = 124;
    private final int vibrateRequestCode = cameraRequestCode+1;

    ProgressDialog progressDialog;
    private FamilyMemberBean selectedMember;
    private String deviceCode;
    private ImageLoader avatarLoader;

    /**
     * Created on the first non-empty load and then only appended to, so a later load adds its
     * members after the existing ones. The pager adapter holds this same list.
     */
    private List<Object> memberItems;
    private ArrayList<HashMap<String, String>> familyList;
    private ArrayList<JSONObject> jsonList;
    private ArrayList<TextView> dotViews = new ArrayList<>();
    private ListViewPagerAdapter pagerAdapter;
    private String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmyfamilysetting);

        initViews();
        loadFamily();
    }

    private void initViews() {

        avatarLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(),R.drawable.user));
        appContext = ((AppContext) getApplicationContext());

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CustomIndicator) findViewById(R.id.indicator);
        bigImage = (ImageView) findViewById(R.id.myfamily_bigimager);
        inputEdit = (EditText) findViewById(R.id.myfamily_editinput);
        bindButton = (Button) findViewById(R.id.myfamily_binddevice);
        callButton = (TextView) findViewById(R.id.myfamily_call);
        callPhoneView = (TextView) findViewById(R.id.tv_callphone);

        ((ImageView) findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
        ((TextView) findViewById(R.id.tv_head_name)).setText("绑定设备");
        ((ImageView) findViewById(R.id.iv_headpic)).setImageResource(R.drawable.indexerwei);

        bindButton.setOnClickListener(this);
        bigImage.setOnClickListener(this);
        callPhoneView.setOnClickListener(this);
    }


    /**
     * The cached response is read before the network request, so the error listener falls back to
     * what was stored before this call. The dialog is passed to both listeners and dismissed by
     * whichever one fires.
     */
    private void loadFamily() {

        ProgressDialog dialog = ProgressDialog.show(this, "", "玩命加载中...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "indexfamily");
        params.put("userid", appContext.getUserId() + "");

        JSONObject cached = appContext.getCachedJson("http://api.example:8866/act/json_201411/friendster.jsp",params);
        appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/friendster.jsp",params,new FamilyLoadListener(this,dialog),

                new FamilyLoadErrorListener(this,cached,dialog));
    }

    /**
     * First of two chained requests: it looks up the code in deviceCode. progressDialog stays open
     * until BindListener, an error listener or the JSON failure branch closes it.
     */
    private void bindDevice(){

        progressDialog = ProgressDialog.show(this, "", "绑定设备中...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "serachDeviceID");
        params.put("userid", appContext.getUserId() + "");
        params.put("deviceID", deviceCode);

        appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/deveice.jsp",params,new DeviceFetchListener(this),new DeviceFetchErrorListener(this));
    }

    /**
     * Reads selectedMember and deviceType, which callers set before this runs: onClick and publish
     * check that a member is selected, and onIndexItemResult sets deviceType.
     */
    private void sendBindRequest(){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "bindDeviceID");
        params.put("userid", appContext.getUserId() + "");
        params.put("fam_userid", selectedMember.getUserId());
        params.put("shebei_id", deviceCode);
        params.put("shebei_type", deviceType);

        appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/deveice.jsp",params,
                new BindListener(this),new BindErrorListener(this));
    }


    /**
     * Entries of "familyArray" that are not JSON objects are skipped. When the array is missing or
     * empty the pager is left unchanged.
     */
    final void onFamilyLoaded(JSONObject obj) {

        obj.optInt("fs_id");
        JSONArray fa = obj.optJSONArray("familyArray");

        familyList = new ArrayList<>();

        if (fa != null && fa.length() > 0) {

            if (memberItems == null) {
                memberItems = new ArrayList<Object>();
            }

            jsonList = new ArrayList<>();

            for (int i = 0; i < fa.length(); i++) {
                JSONObject jo = fa.optJSONObject(i);
                if (jo != null) {

                    FamilyMemberBean member = new FamilyMemberBean();
                    member.parse(jo);
                    memberItems.add(member);
                }
            }
        }

        if (memberItems != null && memberItems.size() > 0) {

            setupPager(memberItems);
        }
    }

    /**
     * The adapter is created only once, with the list reference, the indicator and the numeric
     * arguments. Later calls only notify it, which works because the list is updated in place.
     * pageListener is a field initializer, so it already exists when this first runs.
     */
    private void setupPager(final List<Object> items) {
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ListViewPagerAdapter(this, items, this.indicator, 10, 1);
            this.pager.setAdapter(pagerAdapter);
            this.pager.setOnPageChangeListener(this.pageListener);
        } else {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }


    public void onIndexItemResult(JSONObject obj){

        try {

            bigImage.setBackgroundResource(0);
            String headUrl = "http://api.example:8866" + obj.getString("pic");
            avatarLoader.loadImage(headUrl, bigImage);
            deviceType = obj.getString("shebei_type");
            sendBindRequest();

        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showMessage(this,"设备信息获取失败");
        }
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_callphone:

                FamilyUtils.callPhone(this,callPhoneView.getText().toString());
                
                break;
            case R.id.myfamily_binddevice:

                // The code is trimmed and uppercased before validation, so " ab12 " is sent as
                // "AB12".
                deviceCode = inputEdit.getText().toString().trim().toUpperCase();
                // The cursor is placed at the length of the cleaned code, which can fall before
                // the end of the text when surrounding spaces were trimmed.
                inputEdit.setSelection(deviceCode.length());

                if(deviceCode.equals("")){

                    ToastUtils.showMessage(this,"设备编号不能为空");

                }else if(selectedMember == null){

                    ToastUtils.showMessage(this,"请选择用户再扫描绑定！");

                }else {
                    bindDevice();
                }

                break;

            default:break;
        }
    }

    public void openMenu(final View view) {finish();}

    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);


    /**
     * The header's scan icon reaches this method by name. Scanning requires a selected member,
     * because openScanner reads that member's id, relation and picture.
     */
    public void publish(View view) {

        if(selectedMember != null){

            checkCameraPermission();

        }else {

            ToastUtils.showMessage(this,"请选择用户再扫描绑定！");
        }

    }

    @Override
    public void onItemSelected(View view, int id, long index) {

        view.setSelected(true);

        if (memberItems != null && memberItems.size() > 0) {

            // id is used directly as an index into memberItems and cast to FamilyMemberBean, so it
            // assumes the adapter's positions match the list order.
            selectedMember = (FamilyMemberBean) memberItems.get(id);
        }
    }


    private void checkCameraPermission() {

        // Both branches send the same request, so no rationale is shown first. When permission is
        // already granted, the scanner opens without asking for vibrate.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        cameraRequestCode);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        cameraRequestCode);

            }
        }else {
            openScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // If the camera is denied or the request is cancelled with empty results, nothing
            // happens; if it is granted, the flow moves on to vibrate.
            case cameraRequestCode:

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    checkVibratePermission();
                }

                break;

            // The scanner opens whatever the vibrate and flashlight results are; only the camera
            // result is required.
            case vibrateRequestCode:

                openScanner();
                break;

            default:super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    private void checkVibratePermission(){

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.VIBRATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.VIBRATE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.VIBRATE,Manifest.permission.FLASHLIGHT},
                        vibrateRequestCode);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.VIBRATE,Manifest.permission.FLASHLIGHT},
                        vibrateRequestCode);

            }
        }else {
            openScanner();
        }
    }

    /**
     * The input is cleared first, so the field shows only the scanned code once the scan returns
     * with request code 234.
     */
    private void openScanner(){

        inputEdit.setText("");
        Intent intent = new Intent(this,CaptureActivity.class);
        intent.putExtra("mem_userid", selectedMember.getUserId());
        intent.putExtra("guanxi",selectedMember.getRelation());
        intent.putExtra("mem_headpic",selectedMember.getHeadPic());
        intent.putExtra("state",0);
        startActivityForResult(intent,234);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(RESULT_OK == resultCode){

            switch (requestCode){

                case 234:

                    // Only reached on RESULT_OK for request 234. The scanned code is cleaned the
                    // same way as typed input and shown in the field, then the bind starts
                    // directly, with the member already required by publish.
                    deviceCode = data.getStringExtra("getmsgresult").trim().toUpperCase();
                    inputEdit.setText(deviceCode);

                    if(deviceCode.equals("")){

                        ToastUtils.showMessage(this,"设备编号不能为空");

                    }else {
                        bindDevice();
                    }

                    break;
            }
        }
    }
}
