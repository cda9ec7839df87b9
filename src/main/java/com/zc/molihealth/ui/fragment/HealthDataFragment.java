/*
 * Shows the health-data tab as a list of cards in a SuperRecyclerView and keeps the cards current
 * from the server, the step counter, heart-rate and sleep sources, and an Omron blood-pressure
 * sync. Setup builds the credentials, then asks CalroviaUserPresenter for the list, and the result
 * comes back through the BaseCallback methods onSuccess or showErrorInfo. onSuccess swaps in the
 * new list and patches the step and heart-rate rows from the host activity. Login, network,
 * load-data and custom-action broadcasts, the swipe-to-refresh gesture and a result from the
 * settings screen each fetch the list again. A finished Omron sync is uploaded through
 * DataSyncPresenter, which also reports back through this fragment's callbacks.
 */
package com.zc.molihealth.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepAnalyzeResult;
import com.zc.molihealth.omron.HEM7011T.MeasurementRecord;
import com.zc.molihealth.omron.HEM7011T.RetryConfig;
import com.zc.molihealth.omron.HEM7011T.SyncListener;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.receiver.LoadDataBroadcastReceiver;
import com.zc.molihealth.receiver.LoginBroadcastReceiver;
import com.zc.molihealth.receiver.NetworkBroadcastReceiver;
import com.zc.molihealth.ui.MoliDeviceDetails;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliSettingData;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.adapter.HealthDataItemRecyclerAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliBlueBPBean;
import com.zc.molihealth.ui.bean.MoliOmronDataBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to swipe refresh, Omron sync events, four broadcast receivers and presenter callbacks,
 * and sends every one of them to requestData, onRefresh or an in-place row update.
 */
public class HealthDataFragment extends VTitleBarFragment implements
        SwipeRefreshLayout.OnRefreshListener, SyncListener,
        CustomBroadcastReceiver.OnIndexListener,
        LoadDataBroadcastReceiver.LoadDataListener,
        LoginBroadcastReceiver.LoginListener,
        NetworkBroadcastReceiver.NetworkListener, BaseCallback
{

    public static final String   TAG = HealthDataFragment.class.getSimpleName();
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView     recyclerView;
    @BindView(id = R.id.titlebar)
    private RelativeLayout         titleBar;
    /**
     * Stays null until the first list result or error, and the null test in onSuccess and
     * showErrorInfo decides whether to create the adapter or just push new data into it.
     */
    private HealthDataItemRecyclerAdapter adapter                   = null;
    private LinearLayoutManager          layoutManager;
    /**
     * Starts empty and is replaced by each server result. The update methods then change its beans
     * in place by position and notify only that position.
     */
    private List<DatalistBean>         dataList;
    private LoadingAnimator             progressAnimation;
    /**
     * Set in inflaterView and used as the Context throughout; onSuccess also reads today's steps
     * and heart rate from it.
     */
    private MoliHealthMain                activity;
    private LoadDataBroadcastReceiver   loadDataReceiver;
    private LoginBroadcastReceiver      loginReceiver;
    private PopupWindow                 popupWindow;
    private RelativeLayout              bindEquipmentLayout;
    private RelativeLayout              settingDataLayout;
    private CalroviaUserPresenter       calroviaPresenter;
    private User                           user;
    private BaseUser                      baseUser;
    /**
     * Request body for blood-pressure uploads; initUserInfo rebuilds it with sign and userid, and
     * onDataSynced fills the measurement fields before each send.
     */
    private DataHttp                         dataHttp;
    private NetworkBroadcastReceiver networkReceiver;
    private CustomBroadcastReceiver   customReceiver;
    private MoliOmronDataBean          omronData;
    /**
     * Created in initData and filled with the device name and address in onResume, so onDataSynced
     * can tag the upload with the device that measured it.
     */
    private MoliBlueBPBean             blueBpBean;

    /**
     * Runs each time the fragment starts and resets the title-bar widgets inherited from
     * VTitleBarFragment, leaving only the title text on a white bar and hiding the back, menu and
     * circle controls.
     */
    @Override
    @SuppressLint("NewApi")
    public void onStart()
    {
        super.onStart();
        titleText.setText(getString(R.string.moli_healthdata));
        backIcon.setVisibility(View.GONE);
        menuIcon.setVisibility(View.GONE);
        menuIcon.setImageResource(R.mipmap.icon_btn_plan_setting);
        menuText.setVisibility(View.GONE);
        titleTextContainer.setVisibility(View.GONE);
        if(badgeView != null && badgeView.isShown())
        {
            badgeView.hide();
        }
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarContainer.setVisibility(View.VISIBLE);
        circleFullText.setVisibility(View.GONE);
        circleFollowText.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(R.color.black_3));
        titleBarContainer.setBackground(getResources().getDrawable(R.color.white));
        titleBar.setBackground(getResources().getDrawable(R.color.white));
        setClausesVisibility();
    }

    /**
     * The clauses text is shown only on KITKAT (API 19) and newer, and is hidden on older devices.
     */
    private void setClausesVisibility()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            clausesText.setVisibility(View.VISIBLE);
        }
        else
        {
            clausesText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the host as MoliHealthMain for later calls; the cast fails if the fragment is attached
     * to any other activity.
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        activity = (MoliHealthMain) getActivity();
        View rv = View.inflate(activity, R.layout.aty_health_information, null);
        return rv;
    }

    /**
     * initUserInfo has to run before any requestData call, because requestData sends baseUser.
     * Each receiver built here gets this fragment as its listener and is unregistered in
     * onDestroyView.
     */
    @Override
    protected void initData()
    {
        super.initData();
        initUserInfo();
        loadDataReceiver = new LoadDataBroadcastReceiver(activity, this);
        loginReceiver = new LoginBroadcastReceiver(activity, this);
        blueBpBean = new MoliBlueBPBean();
        dataList = new ArrayList<>();
        networkReceiver = new NetworkBroadcastReceiver(activity, this);
        customReceiver = new CustomBroadcastReceiver(activity, this);
    }

    /**
     * Rebuilds both request objects from the stored user, with new_flag fixed at 1. Refresh and
     * login call it again so a changed sign or userid is used; it also replaces dataHttp, which
     * drops any measurement fields set on the old one.
     */
    private void initUserInfo()
    {
        user = UserUtils.getUser(activity);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        baseUser.setNew_flag(1);
        dataHttp = new DataHttp();
        dataHttp.setSign(baseUser.getSign());
        dataHttp.setUserid(baseUser.getUserid());
    }

    /**
     * The loading animation plays on the pb_progress image inside the SuperRecyclerView's own
     * progress view, so showLoading and hideLoading do nothing until this method has run.
     */
    @Override
    protected void initWidget(View parentView)
    {
        super.initWidget(parentView);
        ImageView imageView = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimation = new LoadingAnimator(imageView.getContext(), R.drawable.progress_vehicle_animation,
                imageView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshListener(this);
        // Pauses Glide image loads while the list is moving and resumes them once it is idle,
        // which keeps scrolling smooth.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll state of 0 is RecyclerView.SCROLL_STATE_IDLE, so requests resume here
                // too if a scroll callback arrives after the list has stopped.
                if (recyclerView.getScrollState() == 0)
                {
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState)
            {
                super.onScrollStateChanged(view, scrollState);
                if(scrollState != RecyclerView.SCROLL_STATE_IDLE)
                {
                    Glide.with(activity).pauseRequests();
                }
                else
                {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        //----注意RecyclerView布局变化问题
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // This local manager shadows the field. The list ends up with this vertical manager, while
        // the field still holds the first one.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        requestData(true);
    }

    /**
     * isFirst decides only whether the spinner is shown; silent reloads pass false. Each call
     * builds a fresh presenter and passes type code 9, and the answer arrives in onSuccess or
     * showErrorInfo.
     */
    private void requestData(boolean isFirst)
    {
        if(isFirst)
        {
            showLoading();
        }
        calroviaPresenter = new CalroviaUserPresenter(activity, this);
        calroviaPresenter.fetchData(baseUser, 9);
    }

    /**
     * Unregisters the receivers created in initData, stops the spinner and ends any Omron
     * measurement that is running, so no callback reaches a destroyed view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        loadDataReceiver.unregister();
        loginReceiver.unregister();
        networkReceiver.unregister();
        hideLoading();
        CalroviaDeviceManager.getInstance().stopOmronMeasurement();
        if(customReceiver != null)
        {
            customReceiver.unregister();
        }
    }

    /**
     * A result code of 7 can never also be 101, so the outer test passes whenever the inner one
     * does and a refresh happens only on result code 7. For example, (request 7, result 7)
     * refreshes, while (100, 101) and (7, 0) do not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(!(100 == requestCode && 101 == resultCode))
        {
            if(7 == resultCode)
            {
                onRefresh();
            }
        }
    }

    /**
     * Closes the analytics page opened in onResume. An open popup is dismissed and the window
     * alpha is set back to 1.0 so the screen is not left dimmed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("健康数据");
        if(popupWindow != null)
        {
            popupWindow.dismiss();
            MoliUtils.setBackgroundAlpha(activity, 1.0f);
        }
    }

    /**
     * Subscribes to Omron status only when the manager reports result 1 on a first entry. It
     * copies the device name and address first, so they are set before onDataSynced can fire.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("健康数据");
        if(CalroviaDeviceManager.getInstance().getOmronDataBean() != null)
        {
            omronData = CalroviaDeviceManager.getInstance().getOmronDataBean();
            boolean firstenter = omronData.isFirstenter();
            if(omronData.getResult() == 1 && firstenter)
            {
                blueBpBean.setSb_name(omronData.getBluename());
                blueBpBean.setSb_address(omronData.getBlueaddress());
                CalroviaDeviceManager.getInstance().addOmronStatusListener(this);
            }
        }
    }

    /**
     * Both popup entries first pass the login check. Settings is opened with request code 7, and
     * onActivityResult then refreshes if that screen returns result code 7.
     */
    @Override
    public void widgetClick(View view)
    {
        super.widgetClick(view);
        switch(view.getId())
        {
            case R.id.rl_bind_equipment:
                if(UserUtils.checkLogin(MoliStartLogin.class, activity, user))
                {
                    activity.showActivity(activity, MoliDeviceDetails.class);
                }
                break;
            case R.id.rl_setting_data:
                if(UserUtils.checkLogin(MoliStartLogin.class, activity, user))
                {
                    Intent intent = new Intent(activity, MoliSettingData.class);
                    startActivityForResult(intent, 7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on every menu tap. The x offset is the display width minus base138dp,
     * measured from the title bar's left edge, so on a 1080 px screen with base138dp at 414 px the
     * popup starts at x = 666.
     */
    private void showPopupMenu()
    {
        View customView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_healthdata, null);
        bindEquipmentLayout = (RelativeLayout) customView.findViewById(R.id.rl_bind_equipment);
        settingDataLayout = (RelativeLayout) customView.findViewById(R.id.rl_setting_data);
        settingDataLayout.setOnClickListener(this);
        bindEquipmentLayout.setOnClickListener(this);
        popupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(titleBarContainer,
                activity.getWindowManager().getDefaultDisplay().getWidth() - (int) getResources().getDimension(R.dimen.base138dp), 0);
        // Dims the window behind the popup; the dismiss listener below and onPause both restore
        // it.
        MoliUtils.setBackgroundAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss()
            {
                MoliUtils.setBackgroundAlpha(activity, 1.0f);
            }
        });
    }

    @Override
    public void onMenuClick()
    {
        super.onMenuClick();
        showPopupMenu();
    }

    @Override
    public void showProcess(boolean active)
    {}

    /**
     * With an empty view present, the spinner and list are hidden and a no-network picture with
     * the title is shown. Tapping the picture goes through onRefresh, so the retry starts after
     * its 3.5 s delay.
     */
    @Override
    public void showErrorInfo(int errornum, String title, String detail)
    {
        if(recyclerView.getEmptyView() != null)
        {
            hideLoading();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
            final ImageView iv_empty = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView tv_info = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            iv_empty.setImageResource(R.mipmap.pic_nonetwork);
            tv_info.setText(title);
            iv_empty.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HealthDataFragment.this.onRefresh();
                }
            });
        }
        // If the progress view is still up and no result has arrived yet, an adapter is bound to
        // the current list so the list has one.
        if(recyclerView.getProgressView().isShown() && adapter == null)
        {
            adapter = new HealthDataItemRecyclerAdapter(activity, dataList, user, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A list result replaces the data and then patches the live rows. The step row changes only
     * when the activity reports a non-zero count, and the heart-rate row is tried on every result.
     */
    @Override
    public void onSuccess(Object result)
    {
        recyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        if(result instanceof List<?>)
        {
            hideLoading();
            dataList = (List<DatalistBean>) result;
            if(adapter == null)
            {
                adapter = new HealthDataItemRecyclerAdapter(activity, dataList, user, this);
                recyclerView.setAdapter(adapter);
            }
            else
            {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
            if(activity.getTodaySteps() != 0)
            {
                updateStepProgress(activity.getTodaySteps());
            }
            updateHeartRate(activity.getHeartRate());
        }
        else if(result instanceof HttpRequestFlagMessage)
        {
            onRefresh();
        }
    }

    /**
     * The isRunning check stops a second start from restarting the animation; the completion
     * runnable does nothing.
     */
    private void showLoading()
    {
        if(progressAnimation != null && !progressAnimation.isRunning())
        {
            progressAnimation.start(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }, null);
        }
    }

    private void hideLoading()
    {
        if(progressAnimation != null && progressAnimation.isRunning())
        {
            progressAnimation.stop(false);
        }
    }

    /**
     * Waits 3500 ms on a Handler bound to the calling thread's looper, then rebuilds the
     * credentials, reloads without the spinner and ends the swipe indicator, so the indicator
     * stays visible for at least that long.
     */
    @Override
    public void onRefresh()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initUserInfo();
                requestData(false);
                recyclerView.setRefreshing(false);// 结束刷新
            }
        }, 3500);
    }

    @Override
    public void onAddData()
    {
        requestData(false);
    }

    @Override
    public void onRequestHttp()
    {
    }

    /**
     * Credentials are rebuilt before the request, so the first load after login uses the new
     * user's sign and userid.
     */
    @Override
    public void onLoginSuccess()
    {
        initUserInfo();
        requestData(true);
    }

    /**
     * Shows the same upload toast whatever dataType is passed.
     */
    @Override
    public void onStatusCode(int dataType)
    {
        ViewInject.toast(activity, "数据上传中...");
    }

    /**
     * Only the list stored under RetryConfig.retryCount is read, and only its first record is
     * uploaded, with share_flag "1" and type code 3.
     */
    @Override
    public void onDataSynced(HashMap<Integer, ArrayList<Object>> resultList)
    {
        if(resultList != null)
        {
            ArrayList<Object> massarylist = resultList.get(RetryConfig.retryCount);
            if(massarylist.size() > 0)
            {
                List<MeasurementRecord> resultbean = new ArrayList<>();
                for(int i = 0; i < massarylist.size(); i++)
                {
                    resultbean.add((MeasurementRecord) massarylist.get(i));
                }
                // The measure time is the phone's current time, not a time read from the device.
                blueBpBean.setCreate_time(DateUtils.getNowTime());
                dataHttp.setMeasuretime(blueBpBean.getCreate_time());
                dataHttp.setShare_flag("1");
                // Each reading is cast to int before it becomes a string, so a systolic value of
                // 128.6 is sent as "128".
                dataHttp.setBp_sbp((int) resultbean.get(0).getSystolic() + "");
                dataHttp.setBp_dbp((int) resultbean.get(0).getDiastolic() + ""); //舒张压
                dataHttp.setBp_pulse((int) resultbean.get(0).getPulse() + ""); //脉率
                // Joining a string with + "" turns a null name or address into the text "null".
                dataHttp.setSb_name(blueBpBean.getSb_name() + "");
                dataHttp.setDeve_id(blueBpBean.getSb_address() + "");
                new DataSyncPresenter(activity, this).sendDataHttp(dataHttp, 3);
            }
        }
    }

    @Override
    public void onStatusMessage(int bpStatus, String type)
    {
    }

    @Override
    public void onNetworkChanged(String type)
    {
        // Network changes reload only when AppContext.currentTab is exactly 2.
        if(AppContext.currentTab == 2)
        {
            requestData(true);
        }
    }

    @Override
    public void onIndexSuccess(Intent intent)
    {
        // The action extra defaults to 0. Only action 131092 triggers a silent reload, and every
        // other value is ignored.
        int action = intent.getIntExtra("action", 0);
        switch(action)
        {
            case 131092:
            {
                requestData(false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 静默的更新计步器进度条
     */
    public void updateStepProgress(int step)
    {
        if(dataList != null)
        {
            // The step card is always the row at position 1, and the size check requires more than
            // two rows. Because the list grows past two rows only in onSuccess, which also sets
            // the adapter, adapter is non-null here.
            if(dataList != null && dataList.size() > 2)
            {
                dataList.get(1).setValue3(step + "");
                // Value4 is the step count as a percentage of 10000, so 6500 steps gives 65.0 and
                // is stored as "65.0".
                Double value4 = step / 10000.0 * 100;
                dataList.get(1).setValue4(value4 + "");
                dataList.get(1).setValue1(DateUtils.getNowTime());
                adapter.setData(dataList);
                adapter.notifyItemChanged(1);
            }
        }
    }

    public void updateHeartRate(Object records)
    {
        if(dataList != null)
        {
            if(dataList != null && dataList.size() > 2)
            {
                // Finds the heart-rate card by its type "9" rather than a fixed position. Each of
                // the three branches below handles one record class, and a null record or a
                // missing row changes nothing.
                int index = indexOfType("9");
                if(index != -1 && records != null && records instanceof PedometerHeartRateData)
                {
                    PedometerHeartRateData data = (PedometerHeartRateData) records;
                    dataList.get(index).setValue1(DateUtils.formatTime(data.getMeasureTime()));
                    List<Integer> heartRates = data.getHeartRates();
                    if(heartRates != null && heartRates.size() > 0)
                    {
                        // The first value in the device list is taken as the shown heart rate.
                        String heartratevalue = Integer.toString(heartRates.get(0));
                        dataList.get(index).setValue3(heartratevalue);
                    }
                    // The zones are worked out from today's cached MoliHeartRate record, whose
                    // rates are one underscore-separated string, together with the user's birth
                    // date, not from the record passed in.
                    String[] heartrates = ((MoliHeartRate) PedometerDataManager.getExistingInstance().queryRecord(1, DateUtils.getNowTime())).getHeartRates().split("_");
                    List<String> zones = PedometerDataManager.getExistingInstance().calculateHeartRateZones(heartrates, user.getMem_birth());
                    dataList.get(index).setValue4(zones.get(0));
                    dataList.get(index).setValue5(zones.get(1));
                    dataList.get(index).setValue6(zones.get(2));
                    adapter.setData(dataList);
                    adapter.notifyItemChanged(index);
                }
                else if(index != -1 && records != null && records instanceof PedometerHeartRateStatisticsData)
                {
                    PedometerHeartRateStatisticsData data = (PedometerHeartRateStatisticsData) records;
                    // Statistics records carry only the three range values, so the time and
                    // current rate on the card are left as they were.
                    dataList.get(index).setValue4(data.getHeartRateRange1() + "");
                    dataList.get(index).setValue5(data.getHeartRateRange2() + "");
                    dataList.get(index).setValue6(data.getHeartRateRange3() + "");
                    adapter.setData(dataList);
                    adapter.notifyItemChanged(index);
                }
                else if(index != -1 && records != null && (records instanceof MoliHeartRate) && dataList.get(index) != null)
                {
                    MoliHeartRate heartRate = (MoliHeartRate) records;
                    String[] heartrates = heartRate.getHeartRates().split("_");
                    // 取最后一个心率值，没有则为0
                    int heartrateNumber = 0;
                    // Shows the last reading. "72_80_95" gives 95 and "72_80_" gives 80, since
                    // split drops trailing empty strings, while "" splits to one empty element and
                    // leaves 0.
                    if(heartrates != null && heartrates.length > 0 && heartrates[heartrates.length - 1].length() > 0)
                    {
                        heartrateNumber = Integer.parseInt(heartrates[heartrates.length - 1]);
                    }
                    List<String> zones = PedometerDataManager.getExistingInstance().calculateHeartRateZones(heartrates, user.getMem_birth());
                    dataList.get(index).setValue1(DateUtils.formatTime(heartRate.getMeasureTime()));
                    dataList.get(index).setValue3(heartrateNumber + "");
                    dataList.get(index).setValue4(zones.get(0));
                    dataList.get(index).setValue5(zones.get(1));
                    dataList.get(index).setValue6(zones.get(2));
                    adapter.setData(dataList);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    public void updateSleep(Object records)
    {
        if(dataList != null)
        {
            if(dataList != null && dataList.size() > 2)
            {
                // Finds the sleep card by its type "6" and accepts either raw device sleep data or
                // an analysed result.
                int index = indexOfType("6");
                if(index != -1 && records != null && records instanceof PedometerSleepData)
                {
                    String today = DateUtils.getNowTime();
                    PedometerSleepData sleepData = (PedometerSleepData) records;
                    dataList.get(index).setValue1(DateUtils.formatTime(sleepData.getMeasureTime()));
                    // Takes the measure time from the device record but the sleep and get-up times
                    // and the tip from the first cached analysis for today. These fields and the
                    // row redraw are applied only when that cache has an entry.
                    ArrayList<MoliSleepAnalyzeResult> sleepCache = (ArrayList<MoliSleepAnalyzeResult>) PedometerDataManager.getExistingInstance().queryRecord(2, today);
                    if(sleepCache != null && sleepCache.size() > 0)
                    {
                        MoliSleepAnalyzeResult liSleepAnalyzeResult = sleepCache.get(0);
                        String sleepTip = MoliUtils.getSleepTip(user, liSleepAnalyzeResult.getSleepTimeStr(), liSleepAnalyzeResult.getGetupTimeStr());
                        dataList.get(index).setValue3(liSleepAnalyzeResult.getSleepTimeStr());
                        dataList.get(index).setValue4(liSleepAnalyzeResult.getGetupTimeStr());
                        dataList.get(index).setValue5(sleepTip);
                        adapter.setData(dataList);
                        adapter.notifyItemChanged(index);
                    }
                }
                else if(index != -1 && records != null && records instanceof MoliSleepAnalyzeResult)
                {
                    MoliSleepAnalyzeResult liSleepAnalyzeResult = (MoliSleepAnalyzeResult) records;
                    // An analysed result carries its own date, which is used directly instead of a
                    // formatted measure time.
                    dataList.get(index).setValue1(liSleepAnalyzeResult.getDate());
                    String sleepTip = MoliUtils.getSleepTip(user, liSleepAnalyzeResult.getSleepTimeStr(), liSleepAnalyzeResult.getGetupTimeStr());
                    dataList.get(index).setValue3(liSleepAnalyzeResult.getSleepTimeStr());
                    dataList.get(index).setValue4(liSleepAnalyzeResult.getGetupTimeStr());
                    dataList.get(index).setValue5(sleepTip);
                    adapter.setData(dataList);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Linear scan that returns the position of the first bean whose type matches, or -1 when none
     * does.
     */
    private int indexOfType(String type)
    {
        int index = 0;
        for(DatalistBean datalistBean : dataList)
        {
            if(datalistBean.getType().equals(type))
            {
                return index;
            }
            index++;
        }
        return -1;
    }
}
