/*
 * Lists the user's tasks and their gold count. The tasks are fetched for the current user's id and
 * sign and are fetched again after every successful share. A task row in TaskAdapter calls back
 * into onTaskRefresh, which opens a share dialog and dims the window. The dialog's share listener
 * reports the result. On success it requests gold for the share and reloads the task list. Because
 * this activity is the presenter's callback, fetched data arrives in onSuccess, which creates the
 * list adapter once and afterwards only swaps its data.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.TaskAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.GetGoldForTask;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliPersonTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 *	我的任务
 */
public class MoliPersonTask extends TitleBarActivity implements PopupWindow.OnDismissListener,UMShareListener, TaskAdapter.TaskListener, BaseCallback{

	@BindView(id=R.id.lv_task_listview)
	private ListView taskListView;
	@BindView(id=R.id.tv_gold_num)
	private TextView goldCountText;	//金币数量
	
	private TaskAdapter adapter;
	private ShareDialog  shareDialog;
	/**
	 * Latest task list from the server; replaced on each successful fetch.
	 */
	private List<MoliPersonTaskBean.TaskBean> tasks = null;
	private MoliPersonTaskBean taskBean = null;
	/**
	 * Request body for task fetches; filled in initData, so loadTasks must not run before it.
	 */
	private BaseUser baseUser;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_person_task);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		titleText.setText("我的任务");
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.GONE);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		baseUser = new BaseUser();
		// Only the user id and sign are copied into the request.
		User user = UserUtils.getCurrentUser(aty);
		
		baseUser.setUserid(user.getUserid());
		baseUser.setSign(user.getSign());
		
		shareDialog = new ShareDialog(aty);
		// This activity receives both share results and dialog dismissal, which restores the
		// window alpha.
		shareDialog.setShareListener(this);
		shareDialog.setOnDismissListener(this);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		taskListView.setSelector(android.R.color.transparent);
		taskListView.setDivider(getResources().getDrawable(R.color.line_long_one));
		// Converts 1 dp to pixels for the current screen density, so the divider is one dp thick
		// on every device.
		taskListView.setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		loadTasks();
	}
	
	/**
	 *	加载任务
	 */
	private void loadTasks() {
		// A new presenter is created on each load, with this activity as the callback that
		// receives onSuccess and showErrorInfo.
		CalroviaUserPresenter presenter = new CalroviaUserPresenter(aty, this);
		presenter.fetchData(baseUser, 13);
	}
	
	
	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}
	
	@Override
	public void showProcess(boolean result) {
		
	}
	
	@Override
	public void showErrorInfo(int code, String msg, String errorInfo) {
		// Only the short message is shown; errorInfo and code are ignored.
		ViewInject.toast(aty, msg);
	}
	
	@Override
	public void onSuccess(Object object) {
		if (object instanceof HttpRequestMessage) {
			// On the first response an adapter is created and bound to the list; on later
			// responses its data is replaced and the list redrawn.
			taskBean = (MoliPersonTaskBean)object;
			if (taskBean != null) {
				tasks = taskBean.getTask();
				// Concatenating with an empty string turns the numeric count into text, so the int
				// overload of setText, which expects a resource id, is not called.
				goldCountText.setText(taskBean.getGoldCount()+"");
				if (adapter == null) {
					adapter = new TaskAdapter(aty, taskListView, tasks);
					adapter.setListener(this);
					taskListView.setAdapter(adapter);
				}else {
					adapter.setDatas(tasks);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK so it can finish share flows that returned
		// through another app.
		UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResult(SHARE_MEDIA platform) {
		// Gold is requested first and then the list is reloaded, so the refreshed list reflects
		// the completed share.
		new GetGoldForTask(aty).getGold(9);	//获取金币
		loadTasks();	//刷新任务
		ViewInject.toast(aty,"分享成功");
	}
	
	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		ViewInject.toast(aty,"分享失败");
	}
	
	@Override
	public void onCancel(SHARE_MEDIA platform) {
		ViewInject.toast(aty,"分享取消");
	}
	
	@Override
	public void onDismiss() {
		// Undoes the 0.5 dimming applied in showShareDialog.
		MoliUtils.setWindowAlpha(aty, 1f);
	}
	
	private void showShareDialog() {
		shareDialog.prepareShare(null, 0);
		// The dialog is anchored to the bottom centre over the title bar's window, and the rest of
		// the screen is dimmed until onDismiss.
		shareDialog.showGrid(2);
		shareDialog.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		MoliUtils.setWindowAlpha(aty, 0.5f);
	}
	
	@Override
	public void onTaskRefresh() {
		showShareDialog();
	}
	
}
