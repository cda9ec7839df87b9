/*
 * An Android screen that loads the signed-in user's profile from the server, shows it in editable
 * rows and sends the edited values back. initData builds the request identity from intent extras,
 * and initWidget starts the profile fetch, whose result returns through the BaseCallback methods.
 * onSuccess branches on the type of object returned, and showErrorInfo falls back to the locally
 * stored user. Each picker or dialog writes its choice both to a text row and to editUser, the
 * pending edit that the save menu checks and submits. A new avatar goes from the gallery or camera
 * to a system crop, then to a scaled JPEG in a fixed file that is uploaded on its own.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliEditPersonInformationBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.SelectAddressBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.presenter.HeadPicPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.UserDataPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.widget.pulllayout.PullToZoomLayout;
import com.zc.molihealth.ui.widget.wheelviewset.AddressPickerPopup;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.BitmapUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description (用户信息编辑)
 */
public class MoliEditPersonInformation extends TitleBarActivity implements BaseCallback {

    @BindView(id = R.id.zoom_layout)
    private PullToZoomLayout zoomLayout;//更新头像布局
    @BindView(click = true, id = R.id.rl_nicker_name)
    private LinearLayout nickRow;//昵称行
    @BindView(id = R.id.tv_nicker_name)
    private TextView nickText;//昵称
    @BindView(id = R.id.rl_phone)
    private LinearLayout phoneRow;//手机号码行
    @BindView(id = R.id.tv_phone)
    private TextView phoneText;//手机号码
    @BindView(click = true, id = R.id.rl_birth)
    private LinearLayout birthRow;//出生年月行
    @BindView(id = R.id.tv_birth)
    private TextView birthText;//出生年月
    @BindView(click = true, id = R.id.rl_height)
    private LinearLayout heightRow;//身高行
    @BindView(id = R.id.tv_height)
    private TextView heightText;//身高
    @BindView(click = true, id = R.id.rl_address)
    private LinearLayout addressRow;//收货地址行
    @BindView(click = true, id = R.id.rl_city)
    private LinearLayout cityRow;
    @BindView(id = R.id.tv_city)
    private TextView cityText;
    @BindView(id = R.id.tv_calls)
    private TextView callsText;//自定义昵称
    @BindView(click = true, id = R.id.rl_weight)
    private LinearLayout weightRow;//体重行
    @BindView(id = R.id.tv_weight)
    private TextView weightText;//体重
    @BindView(id = R.id.rg_sex)
    private RadioGroup sexGroup;//性别选择组
    @BindView(id = R.id.rb_man)
    private RadioButton manRadio;//男
    @BindView(id = R.id.rb_wman)
    private RadioButton womanRadio;//女

    /**
     * Request code passed to the profile fetch in requestUserInfo.
     */
    private static final int REQUEST_CODE_INFO = 12;//请求个人信息
    private KJHttp http;
    /**
     * Carries only the user id and sign, as the identity for the profile fetch.
     */
    private BaseUser baseUser;
    /**
     * The pending edit. showUserInfo fills it from the server data, each picker overwrites a
     * field, saveUserInfo submits it, and a successful save copies its fields into currentUser.
     */
    private User editUser;

    private int pendingFlag;

    /**
     * Built in initPickers, then rebuilt on every city click and when address data arrives in
     * onSuccess.
     */
    private AddressPickerPopup addressPicker;//地址选择器

    /**
     * Built once in initPickers and reused on every weight click, so its wheel lists are set up
     * only once.
     */
    private NumberPickerDialog weightPicker;//体重选择器
    private TextView topTitleView;
    private RelativeLayout titleLayout;
    private ImageView backgroundView;
    private ImageView iconView;
    private ImageView coinIconView;
    private TextView coinNumView;
    private Button changeAccountButton;



    /**
     * One fixed file shared by three steps: the camera writes its photo here, the camera branch
     * crops from it, and saveCroppedAvatar overwrites it with the scaled result. It is worked out
     * once, when the class loads.
     */
    private static final String AVATAR_PATH = Environment.getExternalStorageDirectory() + "/MoliHealth/" + "faceImagelogo.jpg";
    /**
     * 调用系统裁剪
     */
    private Intent cropIntent;
    private Bitmap avatarBitmap;
    /**
     * Set by saveCroppedAvatar. Read after an avatar upload succeeds, so it must already point at
     * the written file by then.
     */
    private File avatarFile;
    /**
     * Links the camera permission request in openCamera to its answer in
     * onRequestPermissionsResult.
     */
    private final int CAMERA_REQUEST_CODE = 124;
    private CustomDialog.DialogBuilder nameDialogBuilder;
    /**
     * Shared by the name dialog and the avatar dialog. The button handlers dismiss whichever of
     * the two was created last.
     */
    private CustomDialog dialog;
    private EditText nameEdit;
    private int selectedIndex;

    /**
     * The locally stored user. It is the fallback source in showErrorInfo and is updated and saved
     * again after a successful save or upload.
     */
    private User currentUser;
    /**
     * True only after a crop produced a bitmap that was written to avatarFile. onActivityResult
     * checks it before uploading.
     */
    private boolean avatarCropped = false;

    private View nameEditView;

    /**
     * Starting address names, used until loadAddressNames replaces them from editUser's codes.
     * showAddressPicker uses the current names to preselect the wheels.
     */
    private String provinceName = "北京";
    private String cityName = "北京市";
    private String districtName = "东城区";


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_edit_person_information);
    }

    @Override
    public void initData() {
        super.initData();
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        http = new KJHttp(config);
        // Read first so the fallback in showErrorInfo has data even if the fetch fails.
        currentUser = UserUtils.getUser(aty);
        editUser = new User();
        baseUser = new BaseUser();
        // Both identity objects get the same id and sign. 10000 is used only when the caller
        // passed no "key_userid" extra.
        baseUser.setUserid(getIntent().getIntExtra("key_userid", 10000));
        baseUser.setSign(getIntent().getStringExtra("key_sign"));
        editUser.setUserid(getIntent().getIntExtra("key_userid", 10000));
        editUser.setSign(getIntent().getStringExtra("key_sign"));
        // The pickers are built before initWidget runs, so the row clicks find weightPicker ready.
        initPickers();
    }

    /**
     * Builds the three wheel lists for the weight picker: the whole-number part, a fixed dot, and
     * one decimal digit.
     */
    private void initPickers() {
        List<String> one = new ArrayList<>();
        List<String> two = new ArrayList<>();
        List<String> three = new ArrayList<>();//.

        // Walks 0 through 300 inclusive to split the numbers across the two number wheels.
        for (int i = 0; i <= 300; i++) {
            // 0, 1 and 2 go only to the decimal-digit list, because no whole weight below 3 is
            // offered.
            if (i < 3) {//0-2
                two.add("" + i);
            } else if (i >= 3 && i < 10) {
                two.add(i + "");
                one.add(i + "");
            } else
                one.add(i + "");
        }
        // The middle wheel has a single entry, so the picked text always gets a dot between the
        // two numbers.
        three.add(".");
        // The lists are passed in the order whole, dot, decimal. This matches the default values
        // 60, ".", 5 in showWeightPicker and the concatenation in its listener.
        weightPicker = new NumberPickerDialog(aty, one, three, two, "修改体重 (kg)");

        addressPicker = new AddressPickerPopup(aty, "请选择所在城市");
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The header views belong to the pull-to-zoom layout. Here they are fetched and reduced to
        // background, avatar and change-account button.
        backgroundView=(ImageView)zoomLayout.getBackgroundView();
        iconView= (ImageView)zoomLayout.getIconView();
        coinIconView=(ImageView)zoomLayout.getCoinIconView();
        coinNumView=(TextView)zoomLayout.getCoinNumView();
        topTitleView=(TextView)zoomLayout.getTopTitlebar();
        changeAccountButton=(Button)zoomLayout.getChangeAccountView();
        TextView infoView = (TextView) zoomLayout.getInfoView();
        ((LinearLayout) zoomLayout.getLlAttenFansView()).setVisibility(View.INVISIBLE);
        coinIconView.setVisibility(View.GONE);
        coinNumView.setVisibility(View.GONE);
        topTitleView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        changeAccountButton.setVisibility(View.VISIBLE);
        // Of the header callbacks, only the avatar click and the change-account click do anything
        // on this screen.
        zoomLayout.setPulllayoutClickListener(new PullToZoomLayout.OnHeaderClickListener() {
            @Override
            public void onIconClick(View v) {
                showAvatarDialog();
            }

            @Override
            public void onPersonGoldClick(View v) {

            }

            @Override
            public void onChangeAccountClick(View v) {
                showActivity(aty, new Intent(aty, MoliAccounts.class));
            }

            @Override
            public void onAttentionClick(View v) {

            }

            @Override
            public void onFansClick(View v) {

            }
        });

        // Maps the checked button to the stored sex code: 1 for the male button, 2 for the female
        // button. Checking a button in code through setSexRadio also runs this listener.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_man)
                    editUser.setMem_sex(1);//设置性别为男
                else if (checkedId == R.id.rb_wman)
                    editUser.setMem_sex(2);//设置性别为女
            }
        });
        // Called last, so the views and the sex listener exist before the result arrives and fills
        // them.
        requestUserInfo();
    }

    private void requestUserInfo() {
        // A new presenter is made for each fetch. The result comes back to onSuccess as a
        // MoliEditPersonInformationBean, or to showErrorInfo.
        new CalroviaUserPresenter(aty, MoliEditPersonInformation.this).fetchData(baseUser, REQUEST_CODE_INFO);
    }

    /**
     * Copies each field of the fetched bean into its text row and into editUser. Sex, height,
     * province, city and area go through Integer.parseInt and weight through Double.parseDouble,
     * so each of those fields must hold a numeric string.
     */
    private void showUserInfo(MoliEditPersonInformationBean moliEditPersonInformationBean) {
        Glide.with(aty).load(Integer.valueOf(R.mipmap.bj)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.white).into(backgroundView);//个人信息背景
        // The avatar URL is loaded with a circular transform and a default user icon while
        // loading. The same URL is kept in editUser.
        Glide.with(aty).load(moliEditPersonInformationBean.getMem_headpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(aty)}).into(iconView);//个人头像
        editUser.setMem_headpic(moliEditPersonInformationBean.getMem_headpic());
        callsText.setText(moliEditPersonInformationBean.getCalls());
        nickText.setText(moliEditPersonInformationBean.getMem_name());//设置昵称显示
        editUser.setMem_name(moliEditPersonInformationBean.getMem_name());
        phoneText.setText(moliEditPersonInformationBean.getMem_mobile());//设置手机显示
        editUser.setMem_mobile(moliEditPersonInformationBean.getMem_mobile());
        // setSexRadio also triggers the sex listener, which stores the same code that the next
        // line sets.
        int sex = Integer.parseInt(moliEditPersonInformationBean.getMem_sex());
        setSexRadio(sex);
        editUser.setMem_sex(sex);//设置性别
        birthText.setText(moliEditPersonInformationBean.getMem_birth());//出生日期显示
        editUser.setMem_birth(moliEditPersonInformationBean.getMem_birth());
        // The row shows the value with a "cm" suffix. For a server height of "0" it reads "0cm",
        // which checkInput then rejects.
        heightText.setText(moliEditPersonInformationBean.getMen_shengao() + "cm");//身高显示
        editUser.setMen_shengao(Integer.parseInt(moliEditPersonInformationBean.getMen_shengao()));
        weightText.setText(moliEditPersonInformationBean.getMen_tizhong() + "kg");//体重显示
        editUser.setMen_tizhong(Double.parseDouble(moliEditPersonInformationBean.getMen_tizhong()));
        editUser.setCalls(moliEditPersonInformationBean.getCalls());
        // The three area codes must be in editUser before loadAddressNames, which reads them back
        // to resolve names.
        editUser.setMem_province(Integer.parseInt(moliEditPersonInformationBean.getMem_province()));
        editUser.setMem_city(Integer.parseInt(moliEditPersonInformationBean.getMem_city()));
        editUser.setMem_area(Integer.parseInt(moliEditPersonInformationBean.getMem_area()));

        loadAddressNames();
        // Shows the resolved names as "province city"; the district is kept only for preselecting
        // the picker.
        cityText.setText(provinceName + " " + cityName);//设置所在城市显示
    }

    private void loadAddressNames() {
        // Turns editUser's three area codes into names, using index 0 for province, 1 for city and
        // 2 for district. Because it reads editUser, it reflects the latest pick or fetch.
        String[] address = new MoliWeather().getAddressEx(aty, editUser.getMem_province(), editUser.getMem_city(), editUser.getMem_area());
        provinceName = address[0];
        cityName = address[1];
        districtName = address[2];
    }

    private void setSexRadio(int sex) {
        // Any value other than 1 or 2 leaves both buttons unchecked, so checkInput later stops the
        // save with the sex message.
        if (sex == 1)
            manRadio.setChecked(true);
        else if (sex == 2)
            womanRadio.setChecked(true);
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Closes the screen after the base handling; nothing pending in editUser is saved.
        finish();
    }

    @Override//保存
    protected void onMenuClick() {
        super.onMenuClick();
        // The save request is sent only when every check passes. Otherwise checkInput has already
        // shown a toast.
        if (checkInput()) {//检测用户输入是否正确
            saveUserInfo();//保存用户信息
        }
    }

    private void uploadAvatar(File file) {
        // Sends the file with editUser's id and sign. A successful upload reaches onSuccess as an
        // HttpRequestFlagMessage.
        new HeadPicPresenter(this).uploadHeadPic(editUser.getUserid(), editUser.getSign(), file, aty);
    }

    /**
     * Checks the text shown in the rows, not editUser. The first failing check shows its toast and
     * returns false; the order is nickname empty, emoji, birth, weight, height empty, height
     * "0cm", then sex.
     */
    private boolean checkInput() {
        if (nickText.getText().toString().equals("")) {
            ViewInject.toast(aty, "昵称不允许为空!");
        } else if (StringUtils.containsEmoji(nickText.getText().toString())) {
            ViewInject.toast(aty, "不支持表情输入!");
        } else if (birthText.getText().toString().equals("")) {
            ViewInject.toast(aty, "出生年月不能为空!");
        } else if (weightText.getText().toString().equals("")) {
            ViewInject.toast(aty, "体重不能为空!");
        } else if (heightText.getText().toString().equals("")) {
            ViewInject.toast(aty, "身高不能为空!");
        } else if (heightText.getText().toString().equals("0cm")) {
            ViewInject.toast(aty, "身高不能为0cm!");
        } else if (!womanRadio.isChecked() && !manRadio.isChecked()) {
            ViewInject.toast(aty, "性别不能为空!");
        } else
            return true;
        return false;
    }

    private void saveUserInfo() {
        // A successful save comes back to onSuccess as an HttpRequestMessage, which copies
        // editUser into the stored user and closes the screen.
        new UserDataPresenter(aty, MoliEditPersonInformation.this).updatePersonalData(editUser);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Dispatches only rows bound with click = true. The phone row is not one of them, so it is
        // display-only here.
        switch (v.getId()) {
            case R.id.rl_nicker_name://昵称点击响应
                showNameDialog();
                break;
            case R.id.rl_birth://出生年月点击响应
                showBirthPicker();
                break;
            case R.id.rl_height://身高点击响应
                showHeightPicker();
                break;
            case R.id.rl_city:
                showAddressPicker();
                break;
            case R.id.rl_weight://体重点击响应
                showWeightPicker();
                break;
            case R.id.rl_address://收货地址点击响应
                showActivity(aty, MoliPersonGoodsAddress.class);
                break;
        }
    }

    /**
     * The confirm handler reads nameEdit, which is set when the content provider inflates the edit
     * view.
     */
    private void showNameDialog() {
        nameDialogBuilder = new CustomDialog.DialogBuilder(aty);
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label and applies the name.
        nameDialogBuilder.setTitle("昵称修改").setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int i) {
                // The trimmed name must be 1 to 10 characters. For example, "  abc  " becomes
                // "abc" and is accepted, while an empty or all-space entry shows the person_name
                // string.
                String nickName = nameEdit.getText().toString().trim();
                if (nickName == null || nickName.length() <= 0 || nickName.length() > 10) {
                    if (nickName.length() > 10 && nickName != null) {
                        ViewInject.toast(aty, "输入字数不能大于10个字符");
                    } else
                        ViewInject.toast(aty, getString(R.string.person_name));
                    // Returning without dismissing keeps the dialog open so the user can correct
                    // the name.
                    return;
                } else {
                    // The row and editUser are updated together, so checkInput and the save see
                    // the same nickname.
                    nickText.setText(nickName);
                    editUser.setMem_name(nickName);
                    dialog.dismiss();
                }
            }

        }).setContentProvider(new CustomDialog.DialogContentProvider() {

            @Override
            public void provideContent(View contentLayout) {
                nameEditView = LayoutInflater.from(aty).inflate(R.layout.view_edit_name, null);
                nameEdit = (EditText) nameEditView.findViewById(R.id.edit_name);
                LinearLayout root = (LinearLayout) contentLayout;
                root.addView(nameEditView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        dialog = nameDialogBuilder.create();
        // Only the buttons close the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Builds a new single-wheel picker on every click, with a default of 165.
     */
    private void showHeightPicker() {
        MoliUtils.setWindowAlpha(aty, 0.5f);
        List<String> list = new ArrayList<>();
        // Heights 120 through 229 inclusive, which gives 110 entries.
        for (int i = 120; i < 230; i++) {
            list.add("" + i);
        }
        NumberPickerDialog singlePickerDialog = new NumberPickerDialog(aty, list, "修改身高(cm)");

        MoliUtils.setWindowAlpha(aty, 0.5f);
        singlePickerDialog.showAtLocation(heightText, Gravity.BOTTOM, 0, 0);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("165");
        singlePickerDialog.setDefaultValues(arrayList);
        singlePickerDialog.setOnSingleSelectListener(new NumberPickerDialog.OnSingleSelectListener() {
            public void onClick(String text) {
                heightText.setText(text + "cm");
                // The picked text is a plain number from the list, so parseInt gets only digits;
                // the "cm" suffix is added only to the display.
                int height = Integer.parseInt(text);
                editUser.setMen_shengao(height);

            }
        });
    }

    /**
     * Shows the picker only once the area data is stored in UserUtils.selectAddress by onSuccess.
     * Until then a city click does nothing.
     */
    private void showAddressPicker() {
        addressPicker = new AddressPickerPopup(aty, "请选择所在城市");
        if (UserUtils.selectAddress != null) {
            MoliUtils.setWindowAlpha(aty, 0.5f);
            addressPicker.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
            // Preselects the wheels from the names that were last resolved, or the Beijing
            // defaults before any load.
            addressPicker.setSelectedAddress(provinceName, cityName, districtName);

            addressPicker.setOnAddressSelectedListener(new AddressPickerPopup.OnAddressSelectedListener() {
                public void onClick(String province, String city, String district, String provinceCode, String cityCode, String districtCode) {
                    // The row is joined with a dash here, while showUserInfo joins the same names
                    // with a space.
                    cityText.setText(province + "-" + city);
                    // The codes come back as strings and are stored as ints. parseInt needs each
                    // one to be numeric.
                    int pCode = Integer.parseInt(provinceCode);
                    int cCode = Integer.parseInt(cityCode);
                    int dCode = Integer.parseInt(districtCode);
                    editUser.setMem_province(pCode);
                    editUser.setMem_city(cCode);
                    editUser.setMem_area(dCode);
                    // Re-resolves the names from the new codes, so the next time the picker opens
                    // it preselects this pick.
                    loadAddressNames();
                }
            });
        }
    }

    private void showWeightPicker() {//体重选择器展示
        MoliUtils.setWindowAlpha(aty, 0.5f);
        // The layout hook sizes only the first wheel, to wrap its content.
        weightPicker.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {
            @Override
            public void onPickerLayout(LinearLayout linearLayout, WheelView wheel1, WheelView wheel2, WheelView wheel3) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wheel1.setLayoutParams(layoutParams);
            }
        });
        // The picker is reused, so the default values below are applied again on each open.
        weightPicker.showAtLocation(heightText, Gravity.BOTTOM, 0, 0);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("60");
        arrayList.add(".");
        arrayList.add("5");
        weightPicker.setDefaultValues(arrayList);
        weightPicker.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {
            // The three wheel values are joined in order. For example, "72", "." and "3" give
            // "72.3kg" on screen and 72.3 in editUser.
            public void onClick(String value1, String value2, String value3) {
                weightText.setText(value1 + value2 + value3 + "kg");
                Double weight = Double.parseDouble(value1 + value2 + value3);
                editUser.setMen_tizhong(weight);
            }
        });
    }

    /**
     * A new date picker is built on every click and starts at 1 January 1990.
     */
    private void showBirthPicker() {//出生日期展示
        MoliUtils.setWindowAlpha(aty, 0.5f);
        DatePickerDialog datepickerDialog = new DatePickerDialog(MoliEditPersonInformation.this, "出生日期");
        datepickerDialog.showAtLocation(birthText, Gravity.BOTTOM, 0, 0);
        datepickerDialog.setDefaultDate(1990, 1, 1);
        datepickerDialog.setOnDateSelectListener(new DatePickerDialog.OnDateSelectListener() {
            public void onClick(String year, String month, String day) {
                // The picker returns text that may carry more than digits, so the digits are
                // pulled out before parsing.
                int y = Integer.parseInt(MoliUtils.extractDigits(year));
                int m = Integer.parseInt(MoliUtils.extractDigits(month));
                int d = Integer.parseInt(MoliUtils.extractDigits(day));
                // Stored without zero padding: year 1990, month 3, day 7 becomes "1990-3-7".
                birthText.setText(y + "-" + m + "-" + d);
                editUser.setMem_birth(y + "-" + m + "-" + d);

                Calendar now = Calendar.getInstance();
                // Starts from the difference in years and takes one off if this year's birthday
                // has not come yet.
                int age = now.get(Calendar.YEAR) - y;
                // Calendar.MONTH is zero-based, the picked month is not
                int currentMonth = now.get(Calendar.MONTH) + 1;
                // For example, with a current month of 6 and day of 15, a birth of month 6, day 20
                // lowers the age by one, and a birth of month 7 does too.
                if (m > currentMonth) {
                    --age;
                } else if (m == currentMonth && d > now.get(Calendar.DAY_OF_MONTH)) {
                    --age;
                }
                editUser.setAge(age);
            }
        });

    }

    /**
     * Reuses the nameDialogBuilder and dialog fields. It offers the gallery (request code 0) or
     * the camera (request code 1), and its only button closes it.
     */
    private void showAvatarDialog() {
        nameDialogBuilder = new CustomDialog.DialogBuilder(this);
        nameDialogBuilder.setTitle("个人头像修改").setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
            }
        }).setContentProvider(new CustomDialog.DialogContentProvider() {

            @Override
            public void provideContent(View contentLayout) {
                LinearLayout view = (LinearLayout) View.inflate(aty, R.layout.item_person_edit_pic, null);
                TextView message1 = (TextView) view.findViewById(R.id.message1);
                TextView message2 = (TextView) view.findViewById(R.id.message2);
                message1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // ACTION_PICK on the external images collection returns the chosen image's
                        // Uri in the result data for case 0.
                        Intent intent_photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent_photo, 0);
                        //使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
                        dialog.dismiss();
                    }
                });
                message2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog closes right after the camera is started or the permission is
                        // requested.
                        openCamera();
                        dialog.dismiss();
                    }
                });
                LinearLayout root = (LinearLayout) contentLayout;
                root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        });
        dialog = nameDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void openCamera() {
        // Without the camera permission, a request is made with CAMERA_REQUEST_CODE whether or not
        // a rationale should be shown, and no photo is taken yet.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);

            }
        } else {
            // With the permission granted, the photo goes to AVATAR_PATH only when external
            // storage is mounted. Case 1 of onActivityResult reads that same file.
            Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (isSdCardMounted()) {
                intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AVATAR_PATH)));
            }
            startActivityForResult(intent_photo, 1);
        }

    }

    public boolean isSdCardMounted() {//判断sd卡是否可用
        boolean ret = false;
        // Only MEDIA_MOUNTED counts; other states, such as a read-only mount, return false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//获取外部存储设备状态并进行比较
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//activity返回结果
        // Request codes: 0 for a gallery pick, 1 for a camera photo, 2 for a crop result. Every
        // result code except RESULT_CANCELED is handled.
        if (resultCode != RESULT_CANCELED) {//用户未取消时
            switch (requestCode) {
                case 0://选择图片
                    if (data != null) {
                        Uri uri = data.getData();
                        // Three ways of resolving the picked Uri to a file path are tried in turn,
                        // each only when the one before gave an empty path.
                        String filePath = BitmapUtils.getPathFromUri(uri);
                        if (StringUtils.isEmpty(filePath))
                            filePath = BitmapUtils.getPathFromDocument(aty, uri);

                        if (filePath == null || filePath.length() == 0)
                            filePath = BitmapUtils.getPathFromMedia(aty, uri);

                        if (filePath == null || filePath.length() == 0) {
                            ViewInject.toast(aty, "获取数据失败!");
                            return;
                        } else {
                            // The path is turned back into a content Uri for the crop activity. If
                            // that fails, nothing is cropped and a toast is shown.
                            Uri contentUri = BitmapUtils.getContentUri(aty, filePath);
                            if (contentUri != null) {
                                cropImage(contentUri);
                            } else {
                                ViewInject.toast(aty, "获取数据失败!");
                                return;
                            }
                        }
                    }
                    break;

                case 1://拍照
                    if (isSdCardMounted()) {
                        // Crops the file the camera wrote. Without mounted storage no file was
                        // written, so a toast is shown instead.
                        cropImage(Uri.fromFile(new File(AVATAR_PATH)));
                    } else
                        ViewInject.toast(aty, getString(R.string.no_storage));
                    break;

                case 2:
                    if (data != null) {
                        saveCroppedAvatar(data);
                    }
                    // avatarCropped is set only in saveCroppedAvatar. It is cleared when the crop
                    // gives no bitmap or the file cannot be written; otherwise avatarFile is uploaded.
                    if(avatarCropped){
                        uploadAvatar(avatarFile);
                    }
                    break;
            }

        }
        // Runs for every result, including cancelled ones, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //保存截取头像
    private void saveCroppedAvatar(Intent avatar) {
        // With no extras, avatarCropped keeps the value it already had. With extras, the flag is
        // set first and cleared if no bitmap comes back or the write fails.
        Bundle extras = avatar.getExtras();
        if (extras != null) {
            avatarCropped = true;
            // The crop returns its bitmap under "data" because cropImage asks for return-data.
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                avatarCropped = false;
                return;
            }
            int width = photo.getWidth();
            int height = photo.getHeight();
            // Scales to a fixed 128 by 128. For the 320 by 320 crop both factors are 128/320 =
            // 0.4, and for a non-square input each side is scaled on its own.
            float newWidth = 128f;
            float newHeight = 128f;
            float scaleWidth = newWidth / width;
            float scaleHeight = newHeight / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // Filtering is on, so the downscaled bitmap is smoothed rather than sampled pixel by
            // pixel.
            avatarBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
            avatarFile = new File(AVATAR_PATH);
            try {
                FileOutputStream fos = new FileOutputStream(avatarFile);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // JPEG at quality 80 is encoded in memory first, so the file and the preview use
                // the same bytes.
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
                byte[] avatarBytes = bs.toByteArray();
                fos.write(avatarBytes);
                // The circular preview appears right away, before the upload finishes.
                Glide.with(aty).load(avatarBytes).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(aty)}).into(iconView);
                fos.close();
            } catch (FileNotFoundException e) {
                avatarCropped = false;
                e.printStackTrace();
            } catch (IOException e) {
                avatarCropped = false;
                e.printStackTrace();
            }
        }
    }


    public void cropImage(Uri uri) {
        // Asks a crop activity for a square crop with a 320 by 320 output returned in the result
        // extras; the result comes back with request code 2.
        cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 320);
        cropIntent.putExtra("outputY", 320);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here. A grant starts the same capture as openCamera,
        // a denial or empty result does nothing, and other codes go to the base class.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (isSdCardMounted()) {
                        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AVATAR_PATH)));
                    }
                    startActivityForResult(intent_photo, 1);

                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start. The menu text becomes the save trigger that onMenuClick responds
        // to.
        super.onStart();
        //设置标题栏
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        menuText.setText("保存");
        titleText.setText("个人资料");
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProcess(boolean isProcess) {//显示进度

    }

    @Override//显示错误信息
    public void showErrorInfo(int errorCode, String errorMsg, String extra) {
        // Refills the rows and editUser from the stored user whatever request reported the error.
        // Numbers are turned into strings because showUserInfo parses them back.
        ViewInject.toast(aty, errorMsg);
        //没有数据时的默认展示
        MoliEditPersonInformationBean moliEditPersonInformationBean = new MoliEditPersonInformationBean();
        moliEditPersonInformationBean.setMem_headpic(currentUser.getMem_headpic());
        moliEditPersonInformationBean.setMem_name(currentUser.getMem_name());
        moliEditPersonInformationBean.setMem_mobile(currentUser.getMem_mobile());
        moliEditPersonInformationBean.setMem_sex(currentUser.getMem_sex() + "");
        moliEditPersonInformationBean.setMem_birth(currentUser.getMem_birth());
        moliEditPersonInformationBean.setMen_shengao(currentUser.getMen_shengao() + "");
        moliEditPersonInformationBean.setMen_tizhong(currentUser.getMen_tizhong() + "");
        moliEditPersonInformationBean.setMem_province(currentUser.getMem_province() + "");
        moliEditPersonInformationBean.setMem_city(currentUser.getMem_city() + "");
        moliEditPersonInformationBean.setMem_area(currentUser.getMem_area() + "");
        showUserInfo(moliEditPersonInformationBean);
    }

    @Override
    public void onSuccess(Object any) {
        //展示
        if(any instanceof MoliEditPersonInformationBean){
            MoliEditPersonInformationBean moliEditPersonInformationBean = (MoliEditPersonInformationBean) any;
            if (moliEditPersonInformationBean != null)
                showUserInfo(moliEditPersonInformationBean);
        }else if(any instanceof HttpRequestFlagMessage){
            // Stores the local file path as the avatar, since uploadAvatar is only called after
            // saveCroppedAvatar has set avatarFile.
            currentUser.setMem_headpic(avatarFile.getAbsolutePath());
            UserUtils.saveUser(aty, currentUser);
            broadcastInfoUpdated();
        }else if(any instanceof HttpRequestMessage){
            ViewInject.toast(aty, ((HttpRequestMessage) any).getMessage());
            // Copies the saved fields back to the stored user: name, mobile, sex, birth, height,
            // weight and the three area codes. Calls, age and avatar are not copied.
            currentUser.setMem_name(editUser.getMem_name());
            currentUser.setMem_mobile(editUser.getMem_mobile());
            currentUser.setMem_sex(editUser.getMem_sex());
            currentUser.setMem_birth(editUser.getMem_birth());
            currentUser.setMen_shengao(editUser.getMen_shengao());
            currentUser.setMen_tizhong(editUser.getMen_tizhong());
            currentUser.setMem_province(editUser.getMem_province());
            currentUser.setMem_city(editUser.getMem_city());
            currentUser.setMem_area(editUser.getMem_area());
            UserUtils.saveUser(aty, currentUser);
            broadcastInfoUpdated();
            // The screen closes only after a successful save.
            finish();
        }else if(any instanceof SelectAddressBean){//保存行政区域结构
            // Keeps the area data in a shared static field, which showAddressPicker checks before
            // opening.
            UserUtils.selectAddress = (SelectAddressBean) any;
            loadAddressNames();
            // The picker is rebuilt so it is created after the area data is stored.
            addressPicker = new AddressPickerPopup(aty, "请选择所在城市");
        }
    }

    private void broadcastInfoUpdated() {
        // A broadcast with no set component reaches every receiver registered for
        // "ACTION_INDEX_SUCCESS". It is sent after both a successful save and a successful avatar
        // upload.
        Intent intent = new Intent();
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131092);
        sendBroadcast(intent);
    }
}
