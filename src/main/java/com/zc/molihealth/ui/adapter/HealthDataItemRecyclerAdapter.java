/*
 * Binds a list of DatalistBean records to a RecyclerView, drawing each record either as a
 * three-button report row (type "0") or as a health data card (types "1" to "9"). getItemViewType
 * maps the bean type to an ITEM_TYPE ordinal, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder sends the holder to bindReportButtons or bindDataItem. Data cards
 * pick their state text, colours and progress icon by finding the bean's value5 in a string array
 * resource for that type, and fill the detail lines from value3, value4 and value6. Clicks pass a
 * login check, then launch a select, dynamic or input activity with extras read from the shared
 * user field, which setData reloads along with the list.
 */
package com.zc.molihealth.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.glomadrian.dashedcircularprogress.DottedLineProgress;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliAssessmentSelect;
import com.zc.molihealth.ui.MoliHeartRateDynamic;
import com.zc.molihealth.ui.MoliInputMoodData;
import com.zc.molihealth.ui.MoliInputSleepData;
import com.zc.molihealth.ui.MoliInputSportData;
import com.zc.molihealth.ui.MoliInputTiWenData;
import com.zc.molihealth.ui.MoliInputWeightData;
import com.zc.molihealth.ui.MoliInputXueTangData;
import com.zc.molihealth.ui.MoliInputXueYaData;
import com.zc.molihealth.ui.MoliMoodDynamic;
import com.zc.molihealth.ui.MoliReportSelect;
import com.zc.molihealth.ui.MoliSleepDynamic;
import com.zc.molihealth.ui.MoliSportDynamic;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.MoliStepDynamic;
import com.zc.molihealth.ui.MoliTiWenDynamic;
import com.zc.molihealth.ui.MoliUploadingChecklist;
import com.zc.molihealth.ui.MoliWeightDynamic;
import com.zc.molihealth.ui.MoliXueTangDynamic;
import com.zc.molihealth.ui.MoliXueYaDynamic;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.view.ProgressCallback;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 全部健康数据列表adapter
 */
public class HealthDataItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ProgressCallback{

    /**
     * Used as a plain Context and, in every click path, cast to KJActivity, so the adapter must be
     * built with a KJActivity or clicks throw ClassCastException.
     */
    private Context context ;

    /**
     * Only used to start input screens with startActivityForResult, so their result is delivered
     * to this fragment rather than to the activity.
     */
    private SupportFragment fragment;

    private static String TAG = "HealthDataItemRecyclerAdapter";

    /**
     * Backing list. It may be null, in which case getItemCount reports 0. bindDataItem writes
     * placeholder values back into its elements.
     */
    private List<DatalistBean> dataList ;

    private LayoutInflater inflater;

    /**
     * Supplies the id, name and head picture put into every launched Intent. It is also passed to
     * UserUtils.checkLogin before any screen opens.
     */
    private User user;

    /**
     * Indexed by bean type minus one, so type 2 maps to index 1. The slots for types 1 and 9 are
     * null. Those cards hide inputIcon, and their dynamic-layout clicks go to dynamicActivities,
     * so the null slots are never reached from the click paths.
     */
    private Class<?>[] inputActivities = {null,MoliInputWeightData.class ,MoliInputXueYaData.class ,MoliInputXueTangData.class
            ,MoliInputSportData.class ,MoliInputSleepData.class ,MoliInputTiWenData.class ,MoliInputMoodData.class,null};

    /**
     * Indexed by bean type minus one, with one entry for each type from 1 to 9, so type 9 opens
     * the last entry.
     */
    private Class<?>[] dynamicActivities = {MoliStepDynamic.class ,MoliWeightDynamic.class ,MoliXueYaDynamic.class ,
            MoliXueTangDynamic.class,MoliSportDynamic.class,MoliSleepDynamic.class,MoliTiWenDynamic.class,MoliMoodDynamic.class,
            MoliHeartRateDynamic.class} ;

    /**
     * Indexed by the first argument of openSelectActivity: 0 for the report layout, 1 for the
     * assessment layout and 2 for the checklist layout.
     */
    private Class<?>[] selectActivities = {MoliReportSelect.class,MoliAssessmentSelect.class,MoliUploadingChecklist.class} ;

    /**
     * Sends step uploads from the dynamic-layout click. It reports back to this adapter, whose
     * ProgressCallback methods are empty, so upload results are never shown.
     */
    private StepDataPresenter presenter;

    /**
     * Shared scratch builder for the type 1 card. Each bind replaces it with a new instance before
     * use, so no spans carry over between rows.
     */
    private SpannableStringBuilder spannableBuilder;

    /**
     * Stores its arguments as given and creates the presenter with this adapter as its callback.
     * The list and user can later be swapped through setData.
     */
    public HealthDataItemRecyclerAdapter(Context context ,List<DatalistBean> dataList ,
                                         User user,SupportFragment fragment){
        // Taken from the given context, so layouts inflate with that context's theme.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fragment = fragment ;
        this.dataList = dataList ;
        this.user = user ;
        presenter = new StepDataPresenter(context, this);
    }

    /**
     * This method and the three ProgressCallback methods below do nothing, so presenter progress,
     * errors, loaded data and count changes are all dropped.
     */
    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void onCountError(int what, String strMsg, String resultCode) {

    }

    @Override
    public void onDataLoaded(Object object, int what) {

    }


    @Override
    public void onCountChanged(int i) {

    }

    /**
     * Only two layouts exist. LAYOUT_XUEYA ordinals get the data card, and any other view type,
     * LAYOUT_REPORT included, gets the report row. The holder class returned here decides which
     * bind method onBindViewHolder runs.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == ITEM_TYPE.LAYOUT_XUEYA.ordinal()){
            View vi = inflater.inflate(R.layout.item_health_data,viewGroup,false);
            return new DataViewHolder(vi);
        }else{
            View vi = inflater.inflate(R.layout.view_health_data,viewGroup,false);
            return  new ReportViewHolder(vi);
        }
    }

    /**
     * Dispatches on the holder's class, not on the bean type, so the type test in getItemViewType
     * and this instanceof test must agree.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Read by position. The same bean instance is later captured by the click listeners
        // created while binding.
        final DatalistBean bean = dataList.get(i);
        if(holder instanceof DataViewHolder){
            bindDataItem(bean,holder);
        }else if(holder instanceof ReportViewHolder){
            bindReportButtons((ReportViewHolder)holder,bean);
        }
    }

    /**
     * Gives each of the three report layouts a listener that opens its select screen only after
     * UserUtils.checkLogin passes. The report flag sent along is 0 for the report screen and -1
     * for the assessment and checklist screens.
     */
    private void bindReportButtons(ReportViewHolder reportHolder ,final DatalistBean bean){
        reportHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false, nothing else happens on this click.
                if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity) context, user))
                    openSelectActivity(0,0);
            }
        });
        reportHolder.assessmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity) context, user))
                    openSelectActivity(1,-1);
            }
        });
        reportHolder.checklistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.checkLogin(MoliStartLogin.class,(KJActivity) context, user))
                    openSelectActivity(2,-1);
            }
        });
    }

    /**
     * Builds an Intent with the user id as a string, the name, the head picture and the
     * flag_report extra, then starts selectActivities[index] through the KJActivity helper. index
     * must be from 0 to 2.
     */
    private void openSelectActivity(int index,int flag){
        Intent intent = new Intent();
        // Concatenating with an empty string turns the id into its text form, so receivers read
        // key_userid as a String.
        intent.putExtra("key_userid", user.getUserid() + "");
        intent.putExtra("key_username", user.getMem_name());
        intent.putExtra("key_headpic", user.getMem_headpic());
        intent.putExtra("flag_report",flag);
        intent.setClass(context, selectActivities[index]);
        ((KJActivity) context).showActivity((KJActivity) context, intent);
    }

    /**
     * Opens the dynamic screen for the bean's type, passing the user extras and the full value1
     * under key_time.
     */
    private void openDynamicActivity(DatalistBean bean){
        Intent intent = new Intent();
        intent.putExtra("key_userid", user.getUserid() + "");
        intent.putExtra("key_username", user.getMem_name());
        intent.putExtra("key_headpic", user.getMem_headpic());
        intent.putExtra("key_time", bean.getValue1());
        // Only a type 1 bean adds current_step (value3), and only while CalroviaDeviceManager
        // reports a connection.
        if (bean.getType().equals("1") && CalroviaDeviceManager.getInstance().isConnected()) {
            intent.putExtra("current_step", bean.getValue3());
        }
        // The type string is parsed as an integer. A type outside 1 to 9 falls outside the array
        // and throws ArrayIndexOutOfBoundsException, and a non-numeric type throws
        // NumberFormatException.
        intent.setClass(context, dynamicActivities[(Integer.parseInt(bean.getType()) - 1)]);
        ((KJActivity) context).showActivity((KJActivity) context, intent);
    }

    /**
     * Starts the input screen for the bean's type through the fragment with request code 100,
     * passing the user extras and a shortened time.
     */
    private void openInputActivityForResult(DatalistBean bean){
        Intent intent = new Intent(context, inputActivities[(Integer.parseInt(bean.getType()) - 1)]);
        intent.putExtra("key_userid", user.getUserid() + "");
        intent.putExtra("key_username", user.getMem_name());
        intent.putExtra("key_headpic", user.getMem_headpic());
        // Cuts value1 to characters 5 to 15. For a value shaped like yyyy-MM-dd HH:mm:ss this
        // keeps MM-dd HH:mm. value1 must have at least 16 characters or substring throws.
        intent.putExtra("key_time", bean.getValue1().substring(5, 16));
        fragment.startActivityForResult(intent, 100);
    }

    /**
     * Linear search that returns the first position whose entry equals key, or 0 when none does. A
     * miss and a match on element 0 both give 0, so every bind branch treats an unknown state like
     * the first array entry. For example, states {a,b,c} with key c gives 2, and with key z gives
     * 0. key must not be null, because equals is called on it.
     */
    private int indexOfState(String[] states,String key){
        boolean isIn = false ;
        int index = 0;
        for (int j = 0; j < states.length; j++) {
            if(key.equals(states[j])){
                isIn = true ;
                index = j ;
                break;
            }
        }

        if(isIn){
            return index ;
        }else{
            return 0 ;
        }
    }

    /**
     * SuppressLint("NewApi") silences the lint check for Context.getDrawable, which is available
     * from API 21.
     */
    @SuppressLint("NewApi")
    private void bindDataItem(final DatalistBean bean,RecyclerView.ViewHolder viewHolder){
        // A bean with a blank value1 is rewritten in place: value1 becomes the current date-time
        // and values 2 to 6 become the placeholder string. The branches below then take their
        // contains("_") placeholder paths, and the list keeps the filled values for later binds
        // and clicks.
        if (bean == null || bean.getValue1() == null || bean.getValue1().trim().length() == 0) {
            bean.setValue1(DateUtils.getCurrentDateTime());
            bean.setValue2("_ _");
            bean.setValue3("_ _");
            bean.setValue4("_ _");
            bean.setValue5("_ _");
            bean.setValue6("_ _");
        }
        // Names come from a string array indexed by type minus one, so type 1 uses element 0. The
        // array needs at least nine entries to cover types up to 9.
        String[] names = context.getResources().getStringArray(R.array.health_data_name);
        int type = Integer.parseInt(bean.getType());
        ((DataViewHolder) viewHolder).nameText.setText(names[type - 1]);

        String textTime ;
        // Shows characters 5 to 15 of value1 as the update time. Type 9 overwrites this text
        // further down.
        if(bean.getValue1() != null && bean.getValue1().length()>0) {
            textTime = bean.getValue1().substring(5, 16);
            ((DataViewHolder) viewHolder).updateTimeText.setText(textTime);
        }else {
            ((DataViewHolder) viewHolder).updateTimeText.setText(bean.getValue1());
        }
        //reset view's visibility first
        ((DataViewHolder) viewHolder).inputIcon.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).nameText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).progressIcon.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).stateText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).updateTimeText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).dataTwoText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).dataThreeText.setVisibility(View.VISIBLE);
        ((DataViewHolder) viewHolder).progressView.setVisibility(View.VISIBLE);

        // Type 3 uses its own if rather than joining the else-if chain below, and it matches no
        // branch of that chain. The state index picks the colours and icon: 0 gives the
        // (216,216,216) pair and icon_prog_deve0; 1 gives the (100,181,246) pair with deve2; 2 to
        // 4 give the (223,51,72) pair with deve4; 5 and 6 give the (104,159,56) pair with deve1; 7
        // or higher gives the (255,145,0) pair with deve3.
        if(type == 3){
            //血压
            String xueyaState [] = context.getResources().getStringArray(R.array.xueyaState);
            TypedArray xueyaColor =  context.getResources().obtainTypedArray(R.array.xueyaColor);
            xueyaColor.recycle();
            // value5 holds the state label. If value5 equals xueyaState[3], the index is 3, so the
            // text and icon use the (223,51,72) pair and deve4. A label missing from the array
            // falls back to index 0 and the neutral pair.
            int index = indexOfState(xueyaState,bean.getValue5());
            int textColor ;
            int processColor ;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index > 0 && index <=4 ){
                if(index == 1){
                    textColor = Color.argb(255,100,181,246);
                    processColor = Color.argb(255,213,242,255);
                }else{
                    textColor = Color.argb(255,223,51,72);
                    processColor = Color.argb(255,255,177,177);
                }
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable((index == 1)?R.mipmap.icon_prog_deve2:R.mipmap.icon_prog_deve4));
            }else if(index > 4 && index <= 6){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));
            }else{
                textColor = Color.argb(255,255,145,0);
                processColor = Color.argb(255,253,244,233);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve3));
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);

            // formatBloodPressure maps the stored label to a display label and shows the
            // placeholder for unknown labels.
            String text = formatBloodPressure(bean.getValue5());
            ((DataViewHolder) viewHolder).stateText.setText(text);

            // The three detail lines use value4, value3 and value6 in that order, each with its
            // unit. Placeholders are shown as they are.
            text = "高压  "+bean.getValue4()+"  mmHg";
            ((DataViewHolder) viewHolder).dataOneText.setText(text);

            text = "低压  "+bean.getValue3()+"  mmHg";
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

            text = "心率  "+bean.getValue6()+"  bpm";
            ((DataViewHolder) viewHolder).dataThreeText.setText(text);

        }
        // Type 9 cards show a fixed current-time text, no input icon and no state text. They
        // always use the neutral (216,216,216) pair and the deve0 icon.
        if(type == 9) {
            ((DataViewHolder) viewHolder).updateTimeText.setText("当前");
            ((DataViewHolder) viewHolder).inputIcon.setVisibility(View.INVISIBLE);
            ((DataViewHolder) viewHolder).stateText.setText("");
            ((DataViewHolder) viewHolder).stateText.setTextColor(Color.argb(255,216,216,216));
            ((DataViewHolder) viewHolder).stateText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            ((DataViewHolder) viewHolder).progressView.setColorShow(Color.argb(255,216,216,216), Color.argb(255,216,216,216));
            //耐力、超强
            TypedArray realtimeRate =  context.getResources().obtainTypedArray(R.array.realtime_rate);
            realtimeRate.recycle();
            // value4 is shown as plain minutes, while value5 and value6 below are split into hours
            // and minutes.
            String text = "减脂锻炼 " + bean.getValue4() + " 分钟";
            ((DataViewHolder) viewHolder).dataOneText.setText(text);

            // A placeholder value skips parsing, because Integer.parseInt would throw
            // NumberFormatException on the underscores.
            if (bean.getValue5().contains("_")) {
                text = "耐力锻炼 _ _ 小时 _ _ 分钟";
            } else {
                // Integer division already truncates before Math.floor runs. For example, 135
                // gives 2 hours and 15 minutes, and 59 gives 0 hours and 59 minutes.
                int totalMinutes = Integer.parseInt(bean.getValue5());
                text = "耐力锻炼 " + (int) Math.floor(totalMinutes / 60) + " 小时 " + totalMinutes % 60 + " 分钟";
            }
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

            if (bean.getValue6().contains("_")) {
                text = "超强锻炼 _ _ 小时 _ _ 分钟";
            } else {
                // Same hours-and-minutes split as above, applied to value6.
                int totalMinutes = Integer.parseInt(bean.getValue6());
                text = "超强锻炼 " + (int) Math.floor(totalMinutes / 60) + " 小时 " + totalMinutes % 60 + " 分钟";
            }
            ((DataViewHolder) viewHolder).dataThreeText.setText(text);
        }else if(type == 4){
            // Type 4 state index mapping: 0 is neutral with deve0; 1 or 4 gives the (100,181,246)
            // pair with deve2; 3 gives the (104,159,56) pair with deve1; 5 or 7 gives the
            // (255,145,0) pair with deve3. Every other index, such as 2, 6 or 8, gives the
            // (223,51,72) pair with deve4.
            String xuetangState [] = context.getResources().getStringArray(R.array.xuetangState);
            TypedArray xuetangColor =  context.getResources().obtainTypedArray(R.array.xuetangColor);
            xuetangColor.recycle();

            int index = indexOfState(xuetangState,bean.getValue5());
            int textColor ;
            int processColor;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index == 1 || index ==4 ){
                textColor = Color.argb(255,100,181,246);
                processColor = Color.argb(255,213,242,255);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));
            }else if(index == 3){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));
            }else if(index == 5 || index == 7){
                textColor = Color.argb(255,255,145,0);
                processColor = Color.argb(255,253,244,233);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve3));
            }else{
                textColor = Color.argb(255,223,51,72);
                processColor = Color.argb(255,255,177,177);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve4));
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);
            ((DataViewHolder) viewHolder).stateText.setVisibility(View.VISIBLE);

            String text = formatBloodSugar(bean.getValue5());
            ((DataViewHolder) viewHolder).stateText.setText(text);

            // When value3 is a placeholder, only value4 and its unit appear. Otherwise value3 and
            // value4 are joined by two spaces before the unit.
            if(bean.getValue3().contains("_")){
                text = bean.getValue4()+"  mmol/L";}
            else{
                text = bean.getValue3()+"  "+bean.getValue4()+"  mmol/L";
            }
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).dataThreeText.setVisibility(View.GONE);

        }else if(type == 1){
            //stepColor
            TypedArray stepColor =  context.getResources().obtainTypedArray(R.array.stepColor);
            // Type 1 reads value3 as a step count and value4 as a completion rate. A placeholder
            // in either picks colour entry 0 of stepColor, and real values pick entry 1.
            // getResourceId returns 1 if the entry is not a resource.
            if(bean.getValue4().contains("_") || bean.getValue3().contains("_")){
                String s = bean.getValue4();
                int end = bean.getValue4().length();
                spannableBuilder = new SpannableStringBuilder(s);
                applySpan(stepColor.getResourceId(0,1), spannableBuilder, 0, end, context, 1);
            }else {
                // The step count is divided by 10000 before MoliUtils.formatDecimal, so 8500
                // becomes 0.85 before formatting.
                String s = MoliUtils.formatDecimal(Double.parseDouble(bean.getValue3())/10000);
                int end = s.length();
                spannableBuilder = new SpannableStringBuilder(s);
                applySpan(stepColor.getResourceId(1,1), spannableBuilder, 0, end, context, 1);
            }

            String text ;
            // A rate of 100 or more counts as finished and anything below 100 as unfinished: 100
            // and 120 give the first label, and 99.5 gives the second. A placeholder rate hides
            // the state text instead.
            if(!bean.getValue4().contains("_")) {
                float rate = Float.parseFloat(bean.getValue4());
                if (rate >= 100) {
                    text = "已完成";
                } else {
                    text = "未完成";
                }
                ((DataViewHolder) viewHolder).stateText.setText(text);
                ((DataViewHolder) viewHolder).stateText.setVisibility(View.VISIBLE);
            }else{
                ((DataViewHolder) viewHolder).stateText.setVisibility(View.GONE);
            }

            ((DataViewHolder) viewHolder).inputIcon.setVisibility(View.INVISIBLE);
            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).dataTwoText.setText("目标10000步");


            // Builds the third line as the count followed by the step suffix, and colours and
            // styles only the part before the suffix. Real counts get two spaces before the
            // suffix, so for 8500 the suffix sits at index 6 and the span from 0 to 6 covers the
            // digits and both spaces.
            int indexIni;
            if(bean.getValue3().contains("_")){
                text = bean.getValue3() + "步";
                indexIni = text.indexOf("步");
                spannableBuilder = new SpannableStringBuilder(text);
                applySpan(stepColor.getResourceId(0,1), spannableBuilder, 0, indexIni, context, 1);
            }else{
                text = bean.getValue3() + "  步";
                indexIni = text.indexOf("步");
                spannableBuilder = new SpannableStringBuilder(text);
                applySpan(stepColor.getResourceId(1,1), spannableBuilder, 0, indexIni, context, 1);
            }
            ((DataViewHolder) viewHolder).dataThreeText.setText(spannableBuilder);
            // Recycled only after the last getResourceId call above, because reading a recycled
            // TypedArray throws.
            stepColor.recycle();

        }else if(type == 6){
            // Type 6 state index mapping: 0 is neutral with deve0; 1 gives the (223,51,72) pair
            // with deve4; 2 gives the (104,159,56) pair with deve1; anything higher gives the
            // (100,181,246) pair with deve2. The raw value5 label is shown as the state text.
            String sleepState [] = context.getResources().getStringArray(R.array.sleepState);
            int index = indexOfState(sleepState, bean.getValue5());
            int textColor ;
            int processColor;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index == 1){
                textColor = Color.argb(255,223,51,72);
                processColor = Color.argb(255,255,177,177);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve4));
            }else if(index == 2){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));
            }else{
                textColor = Color.argb(255,100,181,246);
                processColor = Color.argb(255,213,242,255);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);

            ((DataViewHolder) viewHolder).stateText.setText(bean.getValue5());
            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            // Real sleep and wake values are cut to characters 11 to 15, the HH:mm part of a
            // yyyy-MM-dd HH:mm:ss shaped value. Placeholders are appended unchanged.
            String text = "睡觉时间  ";
            if(bean.getValue3().contains("_")){
                text+=bean.getValue3();
            }else{
                text+=bean.getValue3().substring(11,16);
            }
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

            text = "起床时间  ";
            if(bean.getValue4().contains("_")){
                text+=bean.getValue4();
            }else{
                text+=bean.getValue4().substring(11,16);
            }
            ((DataViewHolder) viewHolder).dataThreeText.setText(text);

        }else if(type == 2){
            // Type 2 state index mapping: 0 is neutral with deve0; 1 or 2 gives the (223,51,72)
            // pair with deve4; 3 gives the (104,159,56) pair with deve1; 4 or higher gives the
            // (100,181,246) pair with deve2.
            String weightState [] = context.getResources().getStringArray(R.array.weightState);
            int index = indexOfState(weightState, bean.getValue5());
            int textColor ;
            int processColor;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index == 1 || index == 2){
                textColor = Color.argb(255,223,51,72);
                processColor = Color.argb(255,255,177,177);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve4));
            }else if(index == 3){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));
            }else{
                textColor = Color.argb(255,100,181,246);
                processColor = Color.argb(255,213,242,255);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);
            // formatWeight relabels the state and turns an empty value into the placeholder.
            // value4 is then shown as the current weight in kg.
            String text = formatWeight(bean.getValue5());
            ((DataViewHolder) viewHolder).stateText.setText(text);
            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder)viewHolder).dataThreeText.setVisibility(View.GONE);


            text = "目前  "+bean.getValue4()+"  kg";
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

        }else if(type == 7){
            // Type 7 state index mapping: 0 is neutral with deve0, 1 gives deve2, 2 gives deve1, 3
            // gives deve3, and 4 or higher gives deve4, each with its matching colour pair.
            String tiwenState [] = context.getResources().getStringArray(R.array.tiWenState);
            int index = indexOfState(tiwenState, bean.getValue5());
            int textColor ;
            int processColor ;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index == 1){
                textColor = Color.argb(255,100,181,246);
                processColor = Color.argb(255,213,242,255);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));            }
            else if(index == 2){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));            }
            else if(index == 3){
                textColor = Color.argb(255,255,145,0);
                processColor = Color.argb(255,253,244,233);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve3));            }
            else{
                textColor = Color.argb(255,223,51,72);
                processColor = Color.argb(255,255,177,177);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve4));            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);
            ((DataViewHolder) viewHolder).stateText.setVisibility(View.VISIBLE);

            ((DataViewHolder) viewHolder).stateText.setText(formatTemperature(bean.getValue5()));
            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder)viewHolder).dataThreeText.setVisibility(View.GONE);

            // value4 is shown with the temperature unit, and the state label comes from
            // formatTemperature.
            String text = "体温  "+bean.getValue4()+"  °c";
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);
        }else if(type == 8){
            // Type 8 state index mapping: 0 is neutral, 1 gives the deve2 pair, 2 gives the deve1
            // pair, and anything higher gives the deve4 pair. value5 is shown raw as the state
            // text.
            String moodState [] = context.getResources().getStringArray(R.array.moodState);
            int index = indexOfState(moodState,bean.getValue5());
            int textColor ;
            int processColor ;
            if(index == 0){
                textColor = Color.argb(255,216,216,216);
                processColor = Color.argb(255,216,216,216);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve0));
            }else if(index == 1){
                textColor = Color.argb(255,100,181,246);
                processColor = Color.argb(255,213,242,255);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));
            }else if(index == 2){
                textColor = Color.argb(255,104,159,56);
                processColor = Color.argb(255,197,220,178);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve1));
            }else{
                textColor = Color.argb(255,223,51,72);
                processColor = Color.argb(255,255,177,177);
                ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve4));
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(textColor);
            ((DataViewHolder) viewHolder).progressView.setColorShow(textColor, processColor);

             // value4 goes to the third line and value3 to the second, each shown as a count.
             String text = "开心 "+bean.getValue4()+"次";
            ((DataViewHolder) viewHolder).dataThreeText.setText(text);

             text = "生气 "+bean.getValue3()+"次";
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);

            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).stateText.setText(bean.getValue5());
        }else if(type == 5){
            // Type 5 always uses the deve2 icon with fixed colours and takes no state index. Its
            // state text shows value5 unchanged.
            int processColor = Color.argb(255, 100, 181, 246);
            int textColor = Color.argb(255, 213, 242, 255);
            ((DataViewHolder) viewHolder).progressIcon.setImageDrawable(context.getDrawable(R.mipmap.icon_prog_deve2));
            ((DataViewHolder) viewHolder).progressView.setColorShow(processColor, textColor);
            String text;
            // When value3 is real, the start time is read from value1 characters 11 to 15 rather
            // than from value3. The same text goes on the second line, which is hidden, and on the
            // third.
            if(bean.getValue3().contains("_")) {
                text = "开始时间  " + bean.getValue3();
            }else{
                text = "开始时间  " + bean.getValue1().substring(11, 16);
            }
            ((DataViewHolder) viewHolder).stateText.setTextColor(processColor);
            ((DataViewHolder) viewHolder).stateText.setText(bean.getValue5());
            ((DataViewHolder) viewHolder).dataTwoText.setText(text);
            ((DataViewHolder) viewHolder).dataTwoText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).dataOneText.setVisibility(View.GONE);
            ((DataViewHolder) viewHolder).dataThreeText.setText(text);
        }

        ((DataViewHolder) viewHolder).dynamicLayout.setOnClickListener(new View.OnClickListener() {
            // Handles a click on the card body: ignore an empty type, require login, then pick a
            // screen. Real value3 and value4 open the dynamic screen, and for a type 1 card with
            // no connected device the step count is uploaded first. If either value holds a
            // placeholder, types 1 and 9 still open the dynamic screen and all other types open
            // the input screen.
            @Override
            public void onClick(View v) {
                if(bean == null || bean.getType().length() == 0)
                    return ;
                if(!UserUtils.checkLogin(MoliStartLogin.class,(KJActivity)context ,user))
                    return;

                if(!bean.getValue3().contains("_")
                        && !bean.getValue4().contains("_")){
                    if(Integer.parseInt(bean.getType())==1 && !CalroviaDeviceManager.getInstance().isConnected()){
                        // Parses value3 as the step count sent with the android source label and
                        // flag 1. parseInt throws on a count that is not a plain integer.
                        int step = (!bean.getValue3().contains("_") || bean.getValue3().length()>0)
                                ? Integer.parseInt(bean.getValue3()) : 0;
                        // The upload is sent before the screen opens, and its outcome reaches only
                        // the empty callback methods.
                        presenter.uploadSport(step, "android", 1, null);
                    }

                    openDynamicActivity(bean);
                }else{
                    if(Integer.parseInt(bean.getType()) != 1 && Integer.parseInt(bean.getType()) != 9){
                        openInputActivityForResult(bean);
                    }else{
                        openDynamicActivity(bean);
                    }
                }
            }
        });

        ((DataViewHolder) viewHolder).inputIcon.setOnClickListener(new View.OnClickListener() {
            // The input icon opens the input screen after login. It is INVISIBLE on type 1 and 9
            // cards, so it takes no clicks there and their null inputActivities slots are never
            // used.
            @Override
            public void onClick(View v) {
                if(UserUtils.checkLogin(MoliStartLogin.class, (KJActivity) context, user)) {
                    openInputActivityForResult(bean);
                }
            }
        });
    }


    /**
     * Placeholder values, and non-empty values matching neither key, are returned unchanged. An
     * empty value becomes an empty string. Values containing the first or second key get fixed
     * labels, checked in that order.
     */
    private String formatTemperature(String value){
        if(!value.contains("_")){
            if(value.length()>0){
               if(value.contains("正常")){
                   return "体温正常";
               }else if(value.contains("中度")){
                   return "中度发热";
               }
            }else{
                return "";
            }
        }
        return value ;
    }

    /**
     * Works like formatTemperature, except that an empty value becomes the placeholder.
     */
    private String formatWeight(String value){
        if(!value.contains("_")){
            if(value.length()>0){
                if(value.contains("正常")){
                    return "体重正常";
                }else if(value.contains("过轻")){
                    return "体重过轻";
                }
            }else{
                return "_ _";
            }
        }
        return value;
    }

    /**
     * Keys are tested in order and the first contained key wins, so a value containing both the
     * third and fourth keys gets the third label. An empty value, and any non-placeholder value
     * containing no key, both become the placeholder.
     */
    private String formatBloodPressure(String value){
        if(!value.contains("_")){
            if(value.length()>0) {
                if(value.contains("单纯")){
                    return "单纯收缩期";
                }else if(value.contains("重度")){
                    return "重度高血压";
                }else if(value.contains("中度高")){
                    return "中度高血压";
                }else if(value.contains("轻度高")){
                    return "轻度高血压";
                }else if(value.contains("正常高值")){
                    return "正常高值";
                }else if(value.contains("正常血压")){
                    return "正常血压";
                }else if(value.contains("低血压")){
                    return "低血压";
                }
            }
            // unknown or empty state
            return "_ _";
        }
        return value ;
    }

    /**
     * Non-placeholder values that match no earlier key fall into the last branch and get the final
     * label, so only an empty value becomes the placeholder. The third label needs both of its
     * keys to be present.
     */
    private String formatBloodSugar(String value){
        if(!value.contains("_")){
            if(value.length()>0) {
                if(value.contains("偏低")){
                    return "血糖偏低";
                }else if(value.contains("正常")){
                    return "正常";
                }else if(value.contains("疑似")&&value.contains("偏高")){
                    return "疑似偏高";
                }else{
                    return "偏高";
                }
            }else{
                return "_ _";
            }
        }
        return value ;
    }

    /**
     * Sets a foreground colour span from the colour resource colorName over start to end. It then
     * adds a text appearance chosen by type: 1 for the number style, 2 for the info style, 0 for
     * the default style, and none for any other type. The colour span is EXCLUSIVE_INCLUSIVE, so
     * text later inserted at end takes the colour; the appearance span is EXCLUSIVE_EXCLUSIVE and
     * does not grow.
     */
    public void applySpan(int colorName,
                                 SpannableStringBuilder builder,
                                 int start ,int end ,Context context,int type){
        // Resources.getColor with one argument is deprecated from API 23 but still resolves the
        // colour resource.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorName)),
                start,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if(type == 1) {
            builder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_number),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(type == 2){
            builder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_info),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(type == 0){
            builder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_deault),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null?0:dataList.size();
    }

    /**
     * Type "0" becomes the report row, and any other numeric type becomes the data card. The
     * empty-list branch returns the report type, although getItemCount is 0 then. A non-numeric
     * type throws NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        if(dataList!=null && dataList.size()>0){
            int type = Integer.parseInt(dataList.get(position).getType());
            if(type == 0){
                return  ITEM_TYPE.LAYOUT_REPORT.ordinal();
            }else{
                return ITEM_TYPE.LAYOUT_XUEYA.ordinal();
            }
        }else{
            return ITEM_TYPE.LAYOUT_REPORT.ordinal();
        }
    }

    /**
     * Holds the card views, looked up once per inflated view so that rebinding does not search the
     * view tree again.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder{

        TextView nameText ;
        ImageView progressIcon;
        DottedLineProgress progressView ;
        TextView stateText ;
        TextView updateTimeText ;
        TextView dataOneText;
        TextView dataTwoText ;
        TextView dataThreeText ;
        ImageView inputIcon ;
        RelativeLayout dynamicLayout;

        /**
         * Each cast assumes item_health_data holds these ids with these view classes. A mismatch
         * throws ClassCastException when the holder is built.
         */
        DataViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            progressIcon = (ImageView)itemView.findViewById(R.id.iv_progress_icon);
            progressView = (DottedLineProgress)itemView.findViewById(R.id.ll_progressex);
            stateText = (TextView)itemView.findViewById(R.id.tv_health_state);
            updateTimeText = (TextView)itemView.findViewById(R.id.tv_update_time);
            dataOneText = (TextView)itemView.findViewById(R.id.tv_data_one);
            dataTwoText = (TextView)itemView.findViewById(R.id.tv_data_two);
            dataThreeText = (TextView)itemView.findViewById(R.id.tv_data_three);
            inputIcon = (ImageView)itemView.findViewById(R.id.iv_health_input);
            dynamicLayout = (RelativeLayout)itemView.findViewById(R.id.rdl_health_data_dynamic);
        }
    }


    /**
     * Holds the three clickable layouts and their labels. Only the layouts receive listeners, in
     * bindReportButtons.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder{

        ImageView leftIcon ;
        ImageView centerIcon ;
        ImageView rightIcon ;

        TextView reportText;
        TextView assessmentText;
        TextView checklistText;

        RelativeLayout reportLayout;
        RelativeLayout assessmentLayout;
        RelativeLayout checklistLayout;

        ReportViewHolder(View itemView) {
            super(itemView);
            reportLayout = (RelativeLayout)itemView.findViewById(R.id.rl_health_report);
            assessmentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_health_assessment);
            checklistLayout = (RelativeLayout)itemView.findViewById(R.id.rl_uploading_checklist);

            reportText = (TextView)itemView.findViewById(R.id.tv_health_report);
            assessmentText = (TextView)itemView.findViewById(R.id.tv_health_assessment);
            checklistText = (TextView)itemView.findViewById(R.id.tv_uploading_checklist);
        }
    }

    /**
     * Only the ordinals are used as view types, so reordering the constants changes the numbers
     * but not which layout each constant selects.
     */
    public enum ITEM_TYPE{
        LAYOUT_XUEYA ,LAYOUT_REPORT ;
    }

    /**
     * Replaces the list and reloads the user from UserUtils. It does not notify the adapter, so
     * callers must call a notify method themselves for the RecyclerView to redraw.
     */
    public void setData(List<DatalistBean> list){
        this.dataList = list ;
        user = UserUtils.getUser(context);
    }
}
