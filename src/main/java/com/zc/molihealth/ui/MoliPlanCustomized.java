/*
 * Collects the profile values a customized plan needs (birth date, height, weight and sex) plus
 * one blood-pressure choice and one diabetes choice, then opens MoliPlanRecommend with them.
 * initData loads the stored UserBasicInfo into mInfo, and initWidget prefills the sex buttons and
 * the birth, height and weight texts from it. Each picker then writes its choice both to a text
 * view and back into mInfo, while the blood-pressure and diabetes groups only set bpValue and
 * dValue. On submit, completeness is judged from the three text views, not from mInfo, and only
 * then are mInfo, bpValue and dValue sent in a Bundle.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义健康方案。
 */
public class MoliPlanCustomized extends TitleBarActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(click = true, id = R.id.rl_birth)
    private LinearLayout mBirthLayout;
    @BindView(id = R.id.tv_birth)
    private TextView mBirthText;
    @BindView(click = true, id = R.id.rl_height)
    private LinearLayout mHeightLayout;
    @BindView(id = R.id.tv_height)
    private TextView mHeightText;
    @BindView(click = true, id = R.id.rl_weight)
    private LinearLayout mWeightLayout;
    @BindView(id = R.id.tv_weight)
    private TextView mWeightText;

    @BindView(click = true, id = R.id.rl_sex)
    private LinearLayout mSexLayout;
    @BindView(id = R.id.rg_sex)
    private RadioGroup mSexRadio;
    @BindView(id = R.id.rb_man)
    private RadioButton mManBt;
    @BindView(id = R.id.rb_wman)
    private RadioButton mWomanBt;
    @BindView(id = R.id.rg_xueya_value)
    private RadioGroup mBloodPressure;
    @BindView(id = R.id.rb_xueya_value1)
    private RadioButton mBloodPressure1;
    @BindView(id = R.id.rb_xueya_value2)
    private RadioButton mBloodPressure2;
    @BindView(id = R.id.rb_xueya_value3)
    private RadioButton mBloodPressure3;
    @BindView(id = R.id.rb_xueya_value4)
    private RadioButton mBloodPressure4;
    @BindView(id = R.id.rb_xueya_value5)
    private RadioButton mBloodPressure5;

    @BindView(id = R.id.rg_xuetang_value)
    private RadioGroup mDiabetesRadio;
    @BindView(id = R.id.rb_xuetang_value1)
    private RadioButton mDiabetesType1;
    @BindView(id = R.id.rb_xuetang_value2)
    private RadioButton mDiabetesType2;

    @BindView(id = R.id.sv_custom_answer)
    private ScrollView mAnswerSv;

    private NumberPickerDialog mWeightDialog;

    /**
     * Loaded in initData, prefilled into the views in initWidget, changed by the birth, height and
     * weight pickers and the sex buttons, and sent whole to the next screen on submit.
     */
    private UserBasicInfo mInfo;

    /**
     * Number 1 to 5 of the checked blood-pressure button, or 0 while none has been checked; sent
     * under the key "bp_index".
     */
    private int bpValue;
    /**
     * 1 or 2 for the checked diabetes button, 0 while none has been checked; sent under the key
     * "diabetes". Neither this nor bpValue is required by isInfoComplete.
     */
    private int dValue;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_plan_custom);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // Only the three text fields gate submission; sex always has a value from initWidget, and
        // both radio values may still be 0 here.
        if (isInfoComplete()) {
            Intent intent = new Intent(aty, MoliPlanRecommend.class);
            Bundle bundle = new Bundle();
            // mInfo travels as a Serializable, so it carries the edits made on this screen along
            // with the stored values.
            bundle.putSerializable("basinfo", mInfo);
            bundle.putInt("bp_index", bpValue);
            bundle.putInt("diabetes", dValue);
            intent.putExtras(bundle);
            skipActivity(aty, intent);
        } else {
            ViewInject.toast(aty, "资料填写不完整，请填写完善！");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        backImage.setImageResource(R.mipmap.icon_btn_back);
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        titleText.setText("自定义健康计划");
        menuText.setText("提交");
        shareText.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("自定义健康计划");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("自定义健康计划");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initData() {
        super.initData();
        // initWidget reads mInfo without a null check, so this must already have set it.
        mInfo = UserUtils.getUserBasicInfo(aty);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The weight dialog is built once here and reused by showWeightPicker, while the birth and
        // height pickers are built anew on each click.
        initWeightPicker();
        // One listener serves all three radio groups, and onCheckedChanged tells them apart by
        // group id. It is registered before the setChecked calls below, so the prefill also runs
        // the sex branch and writes the value back into mInfo.
        mSexRadio.setOnCheckedChangeListener(this);
        mBloodPressure.setOnCheckedChangeListener(this);
        mDiabetesRadio.setOnCheckedChangeListener(this);
        // Any stored sex other than 1, including an unset 0, checks the woman button, and through
        // the listener mInfo then holds 2.
        if(mInfo.getMem_sex() == 1) {
            mManBt.setChecked(true);
            mWomanBt.setChecked(false);
        }else {
            mManBt.setChecked(false);
            mWomanBt.setChecked(true);
        }
        // A null birth leaves the text empty, which blocks submission until a date is picked.
        if(mInfo.getMem_birth() != null) {
            mBirthText.setText(mInfo.getMem_birth());
        }
        // Height and weight texts are filled only for stored values above zero, so
        // isInfoComplete also needs them picked when nothing is stored.
        Number weight = mInfo.getMen_tizhong();
        if(weight != null && weight.doubleValue() > 0) {
            mWeightText.setText(weight + "kg");
        }
        Number height = mInfo.getMen_shengao();
        if(height != null && height.doubleValue() > 0) {
            mHeightText.setText(height + "cm");
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the birth, height and weight rows open pickers; any other clicked id is ignored.
        switch(v.getId()) {
            case R.id.rl_birth:
                showBirthPicker();
                break;
            case R.id.rl_height:
                showHeightPicker();
                break;
            case R.id.rl_weight:
                showWeightPicker();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Sex is stored as 1 for the man button and 2 for any other checked id.
        if(group.getId() == R.id.rg_sex) {
            if(checkedId == mManBt.getId()) {
                mInfo.setMem_sex(1);
            }else {
                mInfo.setMem_sex(2);
            }
        }else if(group.getId() == R.id.rg_xueya_value) {
            // An id outside the five buttons leaves bpValue as it was.
            switch(checkedId) {
                case R.id.rb_xueya_value1:
                    bpValue = 1;
                    break;
                case R.id.rb_xueya_value2:
                    bpValue = 2;
                    break;
                case R.id.rb_xueya_value3:
                    bpValue = 3;
                    break;
                case R.id.rb_xueya_value4:
                    bpValue = 4;
                    break;
                case R.id.rb_xueya_value5:
                    bpValue = 5;
                    break;
            }
        }else if(group.getId() == R.id.rg_xuetang_value) {
            // An id other than the two diabetes buttons leaves dValue unchanged.
            if(checkedId == mDiabetesType1.getId()) {
                dValue = 1;
            }else if(checkedId == mDiabetesType2.getId()) {
                dValue = 2;
            }
        }
    }

    /**
     * 选择出生日期
     */
    private void showBirthPicker() {
        // Dims the activity window to half opacity while the popup is shown.
        MoliUtils.setWindowAlpha(aty, 0.5f);
        DatePickerDialog picker = new DatePickerDialog(MoliPlanCustomized.this, "出生日期");
        picker.showAtLocation(mBirthText, Gravity.BOTTOM, 0, 0);
        // The wheels start at 1990-1-1 whatever birth date is already stored.
        picker.setDefaultDate(1990, 1, 1);
        //监听确定选择按钮
        picker.setOnDateSelectListener(new DatePickerDialog.OnDateSelectListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // Each wheel string passes through MoliUtils.extractDigits before parsing;
                // parseInt throws NumberFormatException if what remains is not a plain integer.
                int birthYear = Integer.parseInt(MoliUtils.extractDigits(year));
                int birthMonth = Integer.parseInt(MoliUtils.extractDigits(month));
                int birthDay = Integer.parseInt(MoliUtils.extractDigits(day));

                // The text and mInfo get the same unpadded form, so year 1990, month 3, day 5
                // becomes 1990-3-5.
                mBirthText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
                mInfo.setMem_birth(birthYear + "-" + birthMonth + "-" + birthDay);
                Calendar now = Calendar.getInstance();
                // Age starts as the plain year difference and drops by one if this year's birthday
                // is still ahead. For a birth month of 8 and day 20, checked in month 8 on day 10,
                // the months match and 20 > 10, so one year is taken off.
                int age = now.get(Calendar.YEAR) - birthYear;
                // Calendar.MONTH is zero-based, the picked month is not
                if(birthMonth > now.get(Calendar.MONTH) + 1) {
                    age--;
                }else if(birthMonth == now.get(Calendar.MONTH) + 1) {
                    if(birthDay > now.get(Calendar.DAY_OF_MONTH)) {
                        age--;
                    }
                }
                mInfo.setAge(age);

            }
        });
    }

    /**
     * 身高
     */
    private void showHeightPicker() {

        MoliUtils.setWindowAlpha(aty, 0.5f);

        // Choices run from 120 to 229 cm, because the loop's upper bound is exclusive.
        List<String> options2_items = new ArrayList<String>();
        for(int i = 120; i < 230; i++) {
            options2_items.add(i + "");
        }
        NumberPickerDialog picker = new NumberPickerDialog(aty, options2_items, "修改身高(cm)");
        MoliUtils.setWindowAlpha(aty, 0.5f);
        picker.showAtLocation(mHeightText, Gravity.BOTTOM, 0, 0);
        ArrayList<String> select_items = new ArrayList<>();
        // Preselects 165 on every open, not the height already shown.
        select_items.add("165");
        picker.setSelectedItems(select_items);
        //监听确定选择按钮
        picker.setOnSingleSelectListener(new NumberPickerDialog.OnSingleSelectListener() {
            @Override
            public void onClick(String string) {

                mHeightText.setText(string + "cm");
                // The string comes from the list above, so parseInt only sees whole numbers and
                // mInfo holds an integer height.
                int temp = Integer.parseInt(string);
                mInfo.setMen_shengao(temp);

            }
        });

    }

    /**
     * 体重弹窗
     */
    private void showWeightPicker() {
        MoliUtils.setWindowAlpha(aty, 0.5f);

        // The layout listener is set again on every show; it makes the first wheel wrap its
        // content in both width and height.
        mWeightDialog.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {

            @Override
            public void onPickerLayout(LinearLayout dialogView, WheelView wvOne, WheelView wvTwo, WheelView wvThree) {
                WheelView view = wvOne;
                //注意是LinearLayout.LayoutParams
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                view.setLayoutParams(layout);

            }
        });
        mWeightDialog.showAtLocation(mHeightText, Gravity.BOTTOM, 0, 0);
        ArrayList<String> select_items = new ArrayList<>();
        // Preselection gives one item per wheel in order (whole kilograms, point, tenths), so the
        // wheels open at 60.5.
        select_items.add("60");
        select_items.add(".");
        select_items.add("5");
        mWeightDialog.setSelectedItems(select_items);
        //监听确定选择按钮
        mWeightDialog.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {
            @Override
            public void onClick(String big, String point, String small) {
                // Weight is the three wheel strings joined, so 72, "." and 4 become 72.4;
                // parseDouble turns that into the Double kept in mInfo.
                mWeightText.setText(big + point + small + "kg");
                Double temp = Double.parseDouble(big + point + small);
                mInfo.setMen_tizhong(temp);
            }
        });
    }

    /**
     * Builds the three-wheel weight dialog. The point list is passed second, so the wheels read
     * whole kilograms 3 to 300, then a fixed ".", then tenths 0 to 9.
     */
    private void initWeightPicker() {

        List<String> options1_items = new ArrayList<String>();
        List<String> options2_items = new ArrayList<String>();
        List<String> options3_items = new ArrayList<String>();
        // One pass fills both number lists: 0 to 2 go only to the tenths list, 3 to 9 to both
        // lists, and 10 to 300 only to the whole-kilogram list.
        for(int i = 0; i <= 300; i++) {
            if(i < 3) {
                options2_items.add(i + "");
            }else if(i >= 3 && i < 10) {
                options2_items.add(i + "");
                options1_items.add(i + "");
            }else {
                options1_items.add(i + "");
            }
        }
        options3_items.add(".");
        mWeightDialog = new NumberPickerDialog(aty, options1_items, options3_items, options2_items, "修改体重 (kg)");
    }

    /**
     * Complete means the birth, height and weight texts are non-blank after trimming. The values
     * in mInfo are not checked, so every path that sets one of them must also set its text.
     */
    private boolean isInfoComplete() {
        String birth = mBirthText.getText().toString().trim();
        String height = mHeightText.getText().toString().trim();
        String weight = mWeightText.getText().toString().trim();
        if(height.length() == 0 || height.isEmpty() || weight.length() == 0 || weight.isEmpty() || birth.length() == 0 || birth.isEmpty()) {
            return false;
        }
        return true;
    }
}
