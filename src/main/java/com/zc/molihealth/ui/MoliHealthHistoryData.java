/*
 * Shows one kind of the user's health history as a list, chosen by the numeric "data_type" extra,
 * and lets the user open or delete single records. initData builds the request objects from the
 * stored user, then initWidget sets up the list and starts the first load through
 * BaseUserTypePresenter. Every reply comes back through the BaseCallback methods. onSuccess either
 * refills the shared dataList from a history bean or, for a delete reply, removes the row at
 * removePosition. bindItemActions then re-registers the row listener, which sends a row either to
 * a detail screen or to DataDeletePresenter.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.HealthHistoryAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliMoodHistoryBean;
import com.zc.molihealth.ui.bean.MoliSleepHistoryBean;
import com.zc.molihealth.ui.bean.MoliSportHistoryBean;
import com.zc.molihealth.ui.bean.MoliStepHistoryBean;
import com.zc.molihealth.ui.bean.MoliTiwenHistoryBean;
import com.zc.molihealth.ui.bean.MoliWeightHistoryBean;
import com.zc.molihealth.ui.bean.MoliXuetangHistoryBean;
import com.zc.molihealth.ui.bean.MoliXueyaHistoryBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.BaseUserTypePresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.DataDeletePresenter;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliHealthHistoryData extends TitleBarActivity implements BaseCallback {
    private final static String TAG = "MoliHealthHistoryData";
    /**
     * Its progress view and empty view are both used directly: the progress view holds the loading
     * animation, and the empty view shows both the "no data" text and the network error state.
     */
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HealthHistoryAdapter adapter;
    /**
     * A new presenter is created for every load, so each request gets its own instance that
     * reports back to this activity.
     */
    private BaseUserTypePresenter loader;
    private BaseUser baseUser;
    /**
     * Holds a value from 1 to 8. It picks the title in onStart and the request type, and dataType
     * - 1 indexes both activity arrays.
     */
    private int dataType;
    /**
     * Carries the credentials and the id of the record chosen for deletion. The row listener sets
     * that id before any delete request is sent.
     */
    private DataHttp dataHttp;
    private DataDeletePresenter deleter;
    /**
     * The index in dataList of the row being deleted. It is read when the delete reply arrives in
     * onSuccess.
     */
    private int removePosition;
    private TextView emptyInfoView;
    private LoadingAnimator progressAnimator;
    /**
     * The only list the adapter is given. It is cleared and refilled in place, so the adapter
     * keeps pointing at the same instance.
     */
    private List<Object> dataList = null;
    /**
     * Only bindItemActions sets this, from the current size of the list.
     */
    private int emptyFlag = 0; //列表为空时返回键跳转到录入页面
    /**
     * Set while a delete request is awaiting its reply. Further delete taps are ignored until
     * onSuccess or showErrorInfo clears it.
     */
    private boolean deletePending = false;

    /**
     * Indexed by dataType - 1, so its order must follow the type numbers 1 to 8. Type 1 opens
     * MoliStepDynamic, which also serves as its detail screen.
     */
    private Class<?>[] inputActivities = {MoliStepDynamic.class, MoliInputWeightData.class,
            MoliInputXueYaData.class, MoliInputXueTangData.class, MoliInputSportData.class,
            MoliInputSleepData.class, MoliInputTiWenData.class, MoliInputMoodData.class};
    /**
     * Detail screens in the same dataType - 1 order as inputActivities.
     */
    private Class<?>[] dynamicActivities = {MoliStepDynamic.class, MoliWeightDynamic.class,
            MoliXueYaDynamic.class, MoliXueTangDynamic.class,
            MoliSportDynamic.class, MoliSleepDynamic.class, MoliTiWenDynamic.class, MoliMoodDynamic.class};

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_health_history_date);
    }

    @Override
    public void initData() {
        super.initData();
        // The extra must be a numeric string, or parseInt throws a NumberFormatException. The
        // value must fall in 1 to 8 for the arrays and the title switch to match.
        dataType = Integer.parseInt(getIntent().getStringExtra("data_type"));
        User user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        dataList = new ArrayList<Object>();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The loading animation plays inside the progress view that SuperRecyclerView supplies,
        // not in a separate view.
        ImageView pbProgress = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(pbProgress.getContext(), R.drawable.progress_vehicle_animation,
                pbProgress);
        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a 2000 ms delay. The refresh indicator is cleared as
                // soon as the request is sent, not when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(dataType);
                        recyclerView.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so image loading pauses while the list
                // moves and resumes once it stops.
                if (newState != 0) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        emptyInfoView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyInfoView.setText("您还没有任何历史数据,请前往记录");
        loadData(dataType);
    }

    /**
     * Sends the user and the type as one request, then starts the animation. The result arrives in
     * onSuccess or showErrorInfo.
     */
    private void loadData(int type) {
        loader = new BaseUserTypePresenter(aty, this);
        loader.saveUserWithType(baseUser, type);
        showProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        // A type outside 1 to 8 matches no case, so the title is left as it was.
        switch (dataType) {
            case 1:
                titleText.setText("计步历史");
                break;
            case 2:
                titleText.setText("体重历史");
                break;
            case 3:
                titleText.setText("血压历史");
                break;
            case 4:
                titleText.setText("血糖历史");
                break;
            case 5:
                titleText.setText("运动历史");
                break;
            case 6:
                titleText.setText("睡眠历史");
                break;
            case 7:
                titleText.setText("体温历史");
                break;
            case 8:
                titleText.setText("心情历史");
                break;
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        // If the last loaded list was empty, back leaves for the input screen of this type instead
        // of simply closing the list.
        if (emptyFlag == 1) {
            startInputActivity();
        } else {
            finish();
        }
    }

    private void startDetail(String keyTime, int id) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("key_time", keyTime);
        // For example, dataType 3 indexes element 2, which is MoliXueYaDynamic.
        intent.setClass(aty, dynamicActivities[dataType - 1]);
        showActivity(aty, intent);
    }

    private void showProgress() {
        // Checking isRunning keeps a second start from restarting an animation that is already
        // playing, and hideProgress stops it only while it runs.
        if (progressAnimator != null && !progressAnimator.isRunning()) {

            progressAnimator.start(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
        }
    }

    private void hideProgress() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.stop(false);
        }
    }

    private void startInputActivity() {
        Intent intent = new Intent(aty, inputActivities[dataType - 1]);
        if (dataType == 1) {
            // Only the step screen receives the user id, as a string, and the first ten characters
            // of the current date-time string as its key time.
            String keytime = DateUtils.getCurrentDateTime().substring(0, 10);
            intent.putExtra("key_userid", baseUser.getUserid() + "");
            intent.putExtra("key_time", keytime);
        }
        showActivity(aty, intent);
    }

    @Override
    public void showProcess(boolean showProcess) {

    }

    @Override
    public void showErrorInfo(int errCode, String errMsg, String url) {
        // Clearing the flag lets the user retry a delete that failed.
        deletePending = false;
        // The error takes over the list area. The progress view and list are hidden, the
        // no-network image and message are shown, and tapping the image runs the load again.
        if (recyclerView.getEmptyView() != null) {
            hideProgress();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);
            ImageView ivEmpty = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView tvInfo = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            ivEmpty.setImageResource(R.mipmap.pic_nonetwork);
            tvInfo.setText(errMsg);
            ivEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(dataType);
                }
            });
        }
    }

    @Override
    public void onSuccess(Object object) {

        // Each history bean type follows the same steps: clear dataList in place, then copy the
        // bean's records into it. A bean whose data list is null would throw at size().
        if (object instanceof MoliXueyaHistoryBean) {
            List<MoliXueyaHistoryBean.DataBean> list = ((MoliXueyaHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliStepHistoryBean) {
            List<MoliStepHistoryBean.DataBean> list = ((MoliStepHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliTiwenHistoryBean) {
            List<MoliTiwenHistoryBean.DataBean> list = ((MoliTiwenHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliWeightHistoryBean) {
            List<MoliWeightHistoryBean.DataBean> list = ((MoliWeightHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliMoodHistoryBean) {
            List<MoliMoodHistoryBean.DataBean> list = ((MoliMoodHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliXuetangHistoryBean) {
            List<MoliXuetangHistoryBean.DataBean> list = ((MoliXuetangHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliSportHistoryBean) {
            List<MoliSportHistoryBean.DataBean> list = ((MoliSportHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof MoliSleepHistoryBean) {
            List<MoliSleepHistoryBean.DataBean> list = ((MoliSleepHistoryBean) object).getData();
            clearDataList();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
            }
        } else if (object instanceof HttpRequestMessage) {
            // A HttpRequestMessage is treated as the reply to a delete. It shows the server
            // message and drops the row at removePosition.
            HttpRequestMessage message = (HttpRequestMessage) object;
            deletePending = false;
            ViewInject.toast(aty, message.getMessage());
            dataList.remove(removePosition);
            // Removing the first row also sends the ACTION_ADD_DATA action through UserUtils.
            if (removePosition == 0) {
                UserUtils.sendAction(aty, "ACTION_ADD_DATA");
            }
            // The removal is signalled for one row, then a full refresh is queued on the UI thread
            // from a separate thread.
            adapter.notifyItemRangeRemoved(removePosition, 1);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } else {
            ViewInject.toast(aty, "对象不存在");
        }
        // Every branch, including a delete reply or an unknown object, reaches this point. The
        // adapter is created once and later given the same list again, and the row listener is set
        // up anew each time.
        if (adapter == null) {

            adapter = new HealthHistoryAdapter(aty, dataList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(dataList);
            adapter.notifyDataSetChanged();
        }
        bindItemActions();
    }

    private void bindItemActions() {
        if (dataList.size() == 0) {
            emptyFlag = 1;
        } else {
            emptyFlag = 0;
        }
        // A listener is registered on every onSuccess, so the current dataList size is always what
        // sets emptyFlag first.
        adapter.setListener(new HealthHistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, boolean delete, Object object) {
                // The record id and time are read from whichever of the eight bean types the row
                // holds.
                int objectId;
                String objectTime;
                if (object instanceof MoliXueyaHistoryBean.DataBean) {
                    objectId = ((MoliXueyaHistoryBean.DataBean) object).getBp_id();
                    objectTime = ((MoliXueyaHistoryBean.DataBean) object).getBp_measuretime();
                } else if (object instanceof MoliStepHistoryBean.DataBean) {
                    objectId = ((MoliStepHistoryBean.DataBean) object).getId();
                    // Step records pass only the first ten characters of their upload time. The
                    // other types pass their time string whole.
                    objectTime = ((MoliStepHistoryBean.DataBean) object).getUploadtime().substring(0, 10);
                } else if (object instanceof MoliXuetangHistoryBean.DataBean) {
                    objectId = ((MoliXuetangHistoryBean.DataBean) object).getBg_id();
                    objectTime = ((MoliXuetangHistoryBean.DataBean) object).getBg_measure_time();
                } else if (object instanceof MoliWeightHistoryBean.DataBean) {
                    objectId = ((MoliWeightHistoryBean.DataBean) object).getId();
                    objectTime = ((MoliWeightHistoryBean.DataBean) object).getUploadtime();
                } else if (object instanceof MoliSportHistoryBean.DataBean) {
                    objectId = ((MoliSportHistoryBean.DataBean) object).getId();
                    objectTime = ((MoliSportHistoryBean.DataBean) object).getUploadtime();
                } else if (object instanceof MoliSleepHistoryBean.DataBean) {
                    objectId = ((MoliSleepHistoryBean.DataBean) object).getId();
                    objectTime = ((MoliSleepHistoryBean.DataBean) object).getUploadtime();
                } else if (object instanceof MoliMoodHistoryBean.DataBean) {
                    objectId = ((MoliMoodHistoryBean.DataBean) object).getId();
                    objectTime = ((MoliMoodHistoryBean.DataBean) object).getUploadtime();
                } else if (object instanceof MoliTiwenHistoryBean.DataBean) {
                    objectId = ((MoliTiwenHistoryBean.DataBean) object).getId();
                    objectTime = ((MoliTiwenHistoryBean.DataBean) object).getUploadtime();
                } else {
                    // An unknown row type yields id 0 and an empty time, and these are still used
                    // for delete or detail.
                    objectId = 0;
                    objectTime = "";
                }
                // The id is stored before branching, so requestDelete sends this row's id.
                dataHttp.setId(objectId);
                if (delete) {
                    if (deletePending) {
                        return;
                    }
                    deletePending = true;
                    requestDelete();
                    removePosition = position;
                } else {
                    startDetail(objectTime, objectId);
                }
            }
        });
    }

    private void requestDelete() {
        // Like loader, a new presenter is made for each delete, and its reply comes back through
        // this activity's callbacks.
        deleter = new DataDeletePresenter(aty, this);
        deleter.deleteData(dataHttp, dataType);
    }

    private void clearDataList() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is reported under the current title text, which onStart set from dataType.
        MobclickAgent.onPageEnd(titleText.getText().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(titleText.getText().toString());
        MobclickAgent.onResume(this);
    }
}
