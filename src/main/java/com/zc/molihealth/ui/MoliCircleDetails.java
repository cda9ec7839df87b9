/*
 * Shows one circle post with its paged comment list and lets the user like, comment, reply, share,
 * report or block the post's author. The post arrives as the "circleItem" intent extra and is
 * given to the adapter as a header row at position 0, with comments in the rows after it, so a
 * row's adapter position is one higher than its comment list index. Requests go through the
 * presenter, and its callbacks update the list, the post's like and comment counts and the paging
 * fields. Opening a comment dialog registers one layout listener that measures the keyboard and
 * scrolls the chosen row above it. On back, the updated post is returned as the activity result.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.CircleDetailAdapter;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;
import com.zc.molihealth.ui.circle.widgets.dialog.CircleInputDialog;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.dialog.CommentDialog;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.view.TaskCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 详情界面
 * 
 * **/
public class MoliCircleDetails extends TitleBarActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		PopupWindow.OnDismissListener,
		OnMoreListener,
		UMShareListener, CircleDetailAdapter.OnCommentActionListener, TaskCallback, CommentDialog.CommentListener, ShareDialog.OnShareExtraListener{

	public static final String TAG = "MoliCircleDetails";

	@BindView(id = R.id.recyclerView)
	private SuperRecyclerView recyclerView;
	@BindView(id = R.id.bodyLayout)
	private RelativeLayout bodyLayout;
	private CircleDetailAdapter adapter;
	private CircleInputDialog circleWidget;
	private FragmentManager fragmentManager;
	private LoadingAnimator loadingAnimator;
	private User currentUser;
	private LinearLayoutManager layoutManager;
	private CommentDialog commentDialog;
	private ShareDialog sharePopup;
	private CustomDialog darknessDialog;
	private CircleView presenter;
	/**
	 * inputOffset is set to the comment dialog's body height once the keyboard height changes, and
	 * is subtracted again when computing the scroll offset.
	 */
	private int inputOffset = 0, commentDialogHeight = 0;
	/**
	 * Measured by the layout listener: rootHeight is the root view height and keyboardHeight is
	 * that height minus the visible frame. commentViewHeight is the height of the row being
	 * replied to.
	 */
	private int rootHeight, keyboardHeight, commentViewHeight;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Id of the comment being replied to, sent to the presenter. "0" means the comment goes to the
	 * post itself.
	 */
	private String replyId = "0";
	/**
	 * Time of the last accepted like tap, used to ignore taps that come within 700 ms of it.
	 */
	private long lastSendTime = 0L;
	/**
	 * currentPage is the last page requested. totalPages comes from the presenter's paging value.
	 * darknessState is 0 until the block dialog is first confirmed.
	 */
	private int currentPage = 1, totalPages = 0, darknessState = 0;
	private boolean loadingMore = false;
	private static final int TYPE_REFRESH = 1;//刷新
	private static final int TYPE_LOAD_MORE = 2;//加载更多
	/**
	 * Adapter position of the row the open comment dialog targets, where 0 is the post header.
	 * sendComment turns it into a comment list index.
	 */
	private int commentPosition = 0;
	/**
	 * 0 when commenting on the post from the adapter, 1 when replying to a tapped comment row.
	 * onTaskResult uses it to decide whether the new comment carries a reply name.
	 */
	private int replyMode = 0;

	
	public interface Callback {
		void onAction();

		void onInput(String content);
	}
	private CircleDynamicBean circleBean;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_circle_personal);
	}

	@Override
	public void initData() {
		super.initData();
		currentUser = UserUtils.getUser(aty);
		// Every later step reads circleBean.getId(), so this extra must be present.
		circleBean = (CircleDynamicBean) getIntent().getSerializableExtra("circleItem");
		presenter = new CirclePresenter(aty,this, null);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		fragmentManager = getFragmentManager();
		// Must run before the lines below because it creates the adapter and the loading animator
		// that they use.
		initViews();
		sharePopup = new ShareDialog(aty);
		sharePopup.setListener(this);
		sharePopup.setShareListener(this);
		sharePopup.setOnDismissListener(MoliCircleDetails.this);
		adapter.setCircleDynamic(circleBean);
		// Requests page 1 of the comments. The result comes back through onTaskUpdate, which also
		// stops the progress animation started next.
		presenter.loadComments(TYPE_REFRESH, 1, circleBean.getId()); //请求评论信息
		showProgress();
	}

	@Override
	protected void onBack() {
		super.onBack();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		//返回更新后的点赞和评论
		bundle.putInt("return_flag",0);
		// Hands back the post object, whose like and comment counts were changed in place, so the
		// caller can refresh its own row.
		bundle.putSerializable("circleItem", circleBean);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			//返回更新后的点赞和评论
			bundle.putInt("return_flag",0);
			bundle.putSerializable("circleItem", circleBean);
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
			return false;
		}
		return false;

	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		//更多操作
		showSharePopup();
	}

	private void showProgress() {
		if (loadingAnimator != null) {
			if (!loadingAnimator.isRunning()) {
				// The animation is only started if it is not already running, so repeated calls do
				// not restart it.
				loadingAnimator.start(new Runnable() {
					@Override
					public void run() {
					}
				}, null);
			}
		}
	}

	private void hideProgress() {
		if (loadingAnimator != null) {
			if (loadingAnimator.isRunning()) {
				loadingAnimator.setRunning(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgress();
	}

	@Override
	public void onStart() {
		super.onStart();
		titleText.setText(getString(R.string.moli_details));
		menuImage.setVisibility(View.VISIBLE);
		menuText.setVisibility(View.GONE);
		menuImage.setImageResource(R.mipmap.icon_btn_circle_more);
		titleBar.setVisibility(View.VISIBLE);
	}
	
	private void initShareWidget() {
		circleWidget = new CircleInputDialog(this);
	}

	@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" })
	private void initViews() {
		// The loading animation is drawn into the progress view that SuperRecyclerView shows while
		// its list is empty.
		ImageView imageView = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
		loadingAnimator = new LoadingAnimator(imageView.getContext(), R.drawable.progress_vehicle_animation, imageView);
		initShareWidget();
		layoutManager =new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(aty, layoutManager.getOrientation(), 1, this.getResources().getColor(R.color.line_long_one));
		recyclerView.addItemDecoration(decoration);
		recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		recyclerView.setRefreshListener(this);
		// A threshold of 1 makes onMoreAsked fire when the list scrolls to within one item of its
		// end.
		recyclerView.setupMoreListener(this, 1);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A scroll state of 0 is idle. Image loads are paused while the list moves and
				// resumed once it stops.
				if (recyclerView.getScrollState() == 0) {
					Glide.with(aty).resumeRequests();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState != 0) {
					Glide.with(aty).pauseRequests();
				} else {
					Glide.with(aty).resumeRequests();
				}
			}
		});
		adapter = new CircleDetailAdapter(aty,this);
		adapter.setOnItemClickListener(new ItemClickCallback() {
			@Override
			public void onItemSelected(int position) {
			}

			@Override
			public void onItemClick(View itemView, int position) {
				List<CircleCommentBean> data = adapter.getData();
				if (data != null && data.size() > 0) {
					// Row positions count the post header at 0, so the comment for a row is at
					// index position - 1.
					CircleCommentBean commentBean = data.get(position - 1);
				}
				replyMode = 1;
				commentPosition = position;
				// Row 3, for example, opens the dialog for data.get(2) and stores commentPosition
				// 3. sendComment later lowers it back to 2.
				commentDialog = CommentDialog.newInstance(data.get(position - 1),position);
				commentDialog.setListener(new CommentDialog.CommentListener() {
					@Override
					public void onHide() {
						// Re-measures the tapped row when the dialog hides, so the next scroll
						// offset uses its height.
						updateCommentOffset();//更新高度
					}

					@Override
					public void onSend(String content) {
						sendComment(content);
					}
				});
				commentDialog.show(fragmentManager, "commentDialog");
				commentDialogHeight = commentDialog.getBodyHeight();
				observeLayoutChanges();
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// After 2 seconds, page 1 is requested again and the refresh spinner is stopped at once,
		// before the new data arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				presenter.loadComments(TYPE_REFRESH, currentPage, circleBean.getId());
				recyclerView.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// With currentPage 2 and totalPages 2, no request is made and only the footer
				// spinner is hidden. loadingMore lets showErrorInfo undo the page increment if the
				// request fails.
				if(currentPage<totalPages){
					currentPage++;
					loadingMore = true;
					presenter.loadComments(TYPE_LOAD_MORE, currentPage, circleBean.getId());
				}else{
					recyclerView.hideMoreProgress();
				}
			}
		}, 2000);
	}


	@Override
	public void onSend(String content) {
		sendComment(content);
	}

	@Override
	public void onLikeClick(String forumId) {
		// Taps less than 700 ms after the last accepted one are dropped. An empty forumId likes
		// the post itself, otherwise the comment with that id.
		if(System.currentTimeMillis() - lastSendTime >=700){
			lastSendTime = System.currentTimeMillis();
			if(!TextUtils.isEmpty(forumId)){
				presenter.likeComment(0, circleBean.getId(), forumId);
			}else{
				presenter.likeArticle(0, circleBean.getId());
			}
		}
	}

	@Override
	public void onCommentClick(int position, String content) {
		replyMode = 0;
		commentPosition = position;
		// No comment bean is passed, and replyMode 0 later keeps the reply name off the new
		// comment.
		commentDialog = CommentDialog.newInstance(null,position);
		commentDialog.setListener(this);
		commentDialog.show(fragmentManager, "commentDialog");
		commentDialogHeight = commentDialog.getBodyHeight();
		observeLayoutChanges();
	}

	@Override
	public void onTaskUpdate(int type, int paging, Object result) {
		if(result instanceof List){
			hideProgress();
			List<CircleCommentBean> dataList = (List<CircleCommentBean>)result;
			// The paging value is taken as the total page count, which onMoreAsked compares
			// currentPage against.
			totalPages = paging;
			loadingMore = false;
			if(type == TYPE_REFRESH){
				adapter.setData(dataList);
				// A refresh replaces the list and registers the more-listener again, so paging
				// works after the list was reset.
				recyclerView.setupMoreListener(this, 1);
			}else if(type == TYPE_LOAD_MORE){
				// Load-more appends to the adapter's own list in place, and the notify call below
				// redraws it.
				adapter.getData().addAll(dataList);
			}
			if(currentPage >= paging){
				recyclerView.hideMoreProgress();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskStatus(int position, String tag, int type) {
		// Here position is a comment list index, not an adapter position. The comment count is
		// lowered but kept at or above 0.
		if(type == 1){//删除评论
			List<CircleCommentBean> dataList = adapter.getData();
			dataList.remove(position);
			if(circleBean.getComment_num()>0) circleBean.setComment_num(circleBean.getComment_num()-1);
			adapter.setCircleDynamic(circleBean);
			adapter.notifyDataSetChanged();
		}else if(type == 0){//取消点赞
			List<UserBasicInfo> lovers = circleBean.getLove_array();
			for(int i=0; i<lovers.size(); i++){
				// The tag holds the user id whose like was removed. Matching entries are dropped
				// from the post's likers and the like count is lowered, kept at or above 0.
				if(tag.equals(String.valueOf(lovers.get(i).getMem_userid()))){
					lovers.remove(i);
					if(circleBean.getLove_num()>0) circleBean.setLove_num(circleBean.getLove_num()-1);
				}
			}
			adapter.setCircleDynamic(circleBean);
			// Only the header row at position 0 shows likes, so only it is redrawn.
			adapter.notifyItemChanged(0);
		}
	}

	@Override
	public void onTaskResult(int type, Object result, MoliTaskBean taskBean, int flag) {
		if(flag == 1){//添加点评
			if(result instanceof CircleCommentBean){
				CircleCommentBean com = (CircleCommentBean)result;
				List<CircleCommentBean> commentList = adapter.getData();
				if (commentList != null && commentList.size() > 0) {
					// type is the comment list index that sendComment passed to addComment. In
					// reply mode that comment's author name becomes the new comment's reply name.
					CircleCommentBean commentBean = commentList.get(type);
					if (commentBean != null) {
						if (replyMode == 0) {
							com.setReplay_name(null);
						}else{
							String replyName = commentBean.getMem_name();
							com.setReplay_name(replyName);
						}
					}
				}
				// New comments go to the top of the list, and commentPosition is reset so the next
				// dialog targets the post unless a row sets it again.
				adapter.getData().add(0,com);
				circleBean.setComment_num(circleBean.getComment_num()+1);
				commentPosition = 0;
			}
			adapter.setCircleDynamic(circleBean);
			adapter.notifyDataSetChanged();
			if(taskBean!=null){
				MoliUtils.showTaskToast(aty,taskBean);
			}
		}else if(flag == 0){//点赞
			// The result is the liking user, added to the post's likers and counted.
			circleBean.getLove_array().add((UserBasicInfo)result);
			circleBean.setLove_num(circleBean.getLove_num()+1);
			adapter.setCircleDynamic(circleBean);
			adapter.notifyItemChanged(0);
			if(taskBean!=null){
				MoliUtils.showTaskToast(aty,taskBean);
			}
		}else if(flag == 3){//举报
			if(result instanceof String){
				ViewInject.toast(aty, (String)result);
			}
			// After a report reply the share popup is closed and the window alpha is set back to
			// 1, which onDismiss also does.
			if(sharePopup.isShowing()){
				sharePopup.dismiss();
				MoliUtils.setWindowAlpha(aty, 1);
			}
		}
	}
	
	@Override
	public void onTaskMessage(String msg, int type) {
		
	}
	
	@Override
	public void showProcess(boolean show) {

	}

	@Override
	public void showErrorInfo(int errorNo, String strMsg, String reason) {
		ViewInject.toast(aty, strMsg);
		// Undoes the page increment from onMoreAsked so the next load-more asks for the same page
		// again. Page 1 is never rolled back.
		if(loadingMore && currentPage > 1){
			currentPage--;
		}
		loadingMore = false;
	}

	@Override
	public void onShareExtra(int id) {
		// Extra share actions: 5 opens the report screen for this post, 6 asks whether to block
		// the author.
		if(id == 5){//举报
			Intent intent = new Intent(aty, MoliCircleReport.class);
			intent.putExtra("article_id", circleBean.getId());
			showActivity(aty, intent);
		}else if(id == 6){
			showDarknessDialog();
		}
	}

	public void sendComment(String content){
		String plain = content.trim();
		if (TextUtils.isEmpty(plain)) {
			ViewInject.toast(aty, "评论内容不能为空...");
		} else {
			// Position 0 is the post header, so the comment goes to the post with replyId "0". Any
			// other position is lowered by one to get the comment list index, and that comment's
			// id is used as replyId.
			if(commentPosition == 0){
				replyId = "0";
			}else{
				commentPosition--;
				CircleCommentBean commentBean = (CircleCommentBean) adapter.getData().get(commentPosition);
				if(commentBean!=null){
					replyId = String.valueOf(commentBean.getId());
				}
			}
			//发送评论
			presenter.addComment(commentPosition, circleBean.getId(), plain, replyId);

			//隐藏
			commentDialog.hideKeyboard();
			// Both steps use the commentDialog set by the last onCommentClick or row tap.
			commentDialog.dismiss();
		}
	}

	private void showSharePopup() {
		// The popup opens with the window dimmed to half alpha. onDismiss sets it back to 1.
		sharePopup.showGrid(0);
		sharePopup.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		MoliUtils.setWindowAlpha(aty, 0.5f);
	}

	private void showDarknessDialog() {
		CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(aty);
		dialogBuilder.setTitle(R.string.str_msg_darkness_title)
				.setMessage(R.string.str_msg_darkness_info)
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//黑暗处理
				if (darknessState != 2) {
					darknessState = 2;
				} else {
					darknessState = 1;
				}
				presenter.removeFan(circleBean.getMem_userid(), darknessState);
			}
		});
		darknessDialog = dialogBuilder.create();
		darknessDialog.setCanceledOnTouchOutside(false);
		darknessDialog.show();
	}

	@Override
	public void onDismiss() {
		MoliUtils.setWindowAlpha(aty, 1);
	}

	@Override
	public void onResult(SHARE_MEDIA share_media) {

	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {
		ViewInject.toast(this, "分享失败");
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {
		ViewInject.toast(this, "分享取消");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Umeng share API so that it can deliver its share callbacks to
		// this activity.
		UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHide() {

	}

	//更新评论显示
	private void updateCommentOffset() {
		// getChildAt counts only attached rows, so the child index is the adapter position minus
		// the first visible position. A row that is off screen gives null and the old height is
		// kept.
		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		int wantedChild = commentPosition - firstPosition;
		View commonView = layoutManager.getChildAt(wantedChild);
		if(commonView != null) {
			int lastPosition = adapter.getItemCount()-1;//获取条目数量
			// For the last row, the dialog height is added so the row is moved clear of the input
			// area as well.
			if (commentPosition == lastPosition) {//如果当前选中的是最后一条的位置
				commentViewHeight = commonView.getHeight() + inputOffset;//添加显示的高度
			} else {
				commentViewHeight = commonView.getHeight();
			}
		}
	}

	//监听界面变化
	private void observeLayoutChanges() {
		// Only one listener is ever registered, however many times a dialog is opened.
		if (layoutListener != null) {
			return;
		}
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				bodyLayout.getWindowVisibleDisplayFrame(r);
				int statusBarH = getStatusBarHeight();
				int screenH = bodyLayout.getRootView().getHeight();
				// The top of the visible frame is set to the status bar height so the frame height
				// leaves it out.
				if(r.top != statusBarH ){
					r.top = statusBarH;
				}
				// With a screen of 1920, bottom 1100 and top 72, the visible height is 1028 and
				// keyboardH is 892. Layout passes with an unchanged height are ignored.
				int keyboardH = screenH - (r.bottom - r.top);
				if(keyboardH == keyboardHeight){
					return;
				}else{
					keyboardHeight = keyboardH;
					rootHeight = screenH;
					inputOffset = commentDialogHeight;
					if (layoutManager != null) {
						layoutManager.scrollToPositionWithOffset(commentPosition, getAvailableHeight());//定位当前选择的评论的位置
					}
				}
			}
		};
		bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	private int getStatusBarHeight() {
		int result = 0;
		// Reads the system status bar dimension by name and returns 0 if the resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private int getAvailableHeight() {
		// With rootHeight 1920, a row of 200, keyboard 892, inputOffset 150 and a 120 title bar,
		// the result is 558, so the row is placed 558 px from the top of the list.
		return rootHeight - commentViewHeight -keyboardHeight -inputOffset -titleBar.getHeight();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Umeng page tracking: the page end and session pause here pair with the start and resume
	    // calls in onResume.
	    MobclickAgent.onPageEnd("圈子详情"); 
	    MobclickAgent.onPause(this);
	  }
	  
	  @Override
	  public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("圈子详情"); 
	    MobclickAgent.onResume(this);
	  }
}
