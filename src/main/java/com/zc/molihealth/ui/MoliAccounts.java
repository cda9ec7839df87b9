/*
 * Shows the user's linked accounts and lets them switch to, add or remove one. The account list
 * arrives in onSuccess, where showAccounts puts its first entry in the top ListView as the current
 * account and the rest in a swipeable RecyclerView. Choosing another account opens a confirm
 * dialog whose OK button posts a switch request. The login reply, also handled in onSuccess, is
 * saved as the new User, a broadcast goes out, and the main screen opens. userHttp is shared
 * state: confirmSwitch stores the mobile that switchAccount later posts, and a removal sets its
 * id.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zc.moli.lib.kjframe.KJBitmap;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.adapter.AccountListAdapter;
import com.zc.molihealth.ui.adapter.SwipeAccountListAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliAccountBean;
import com.zc.molihealth.ui.bean.MoliPersonLoginBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.view.IndexedCallback;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliAccounts extends TitleBarActivity implements CustomBroadcastReceiver.OnIndexListener, IndexedCallback {

	@BindView(id = R.id.lv_other_account)
	private RecyclerView otherAccountList;
	@BindView(id = R.id.lv_now_account)
	private ListView nowAccountList;
	private SwipeAccountListAdapter otherAccountAdapter = null;
	/**
	 * Holds only the first entry of the latest list, and otherAccounts holds the rest. On a reload
	 * both are cleared and refilled, not replaced.
	 */
	private List<MoliAccountBean> nowAccounts = null;
	private List<MoliAccountBean> otherAccounts = null;
	private AccountListAdapter nowAccountAdapter = null;
	private User user;
	private BaseUser baseUser;
	private CustomDialog dialog;
	private CustomDialog.DialogBuilder dialogBuilder;
	private KJHttp kjHttp;
	private KJBitmap kjBitmap;
	private LinearLayoutManager layoutManager;
	/**
	 * One request body is reused for every action: sign and userid come from the saved user, and
	 * the other fields are set per request.
	 */
	private UserHttp userHttp;
	private UserPresenter accountHttpHelper;
	private CustomBroadcastReceiver receiver;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_my_account);
	}

	@Override
	public void initData() {
		super.initData();
		HttpConfig config = new HttpConfig();
		kjHttp = new KJHttp(config);
		kjBitmap = new KJBitmap();
		// loadAccounts needs baseUser filled here with the saved user's sign and id.
		user = UserUtils.getUser(aty);
		baseUser = new BaseUser();
		baseUser.setSign(user.getSign());
		baseUser.setUserid(user.getUserid());

		userHttp = new UserHttp();
		userHttp.setSign(user.getSign());
		userHttp.setUserid(user.getUserid());

		receiver = new CustomBroadcastReceiver(aty, this);
		accountHttpHelper = new UserPresenter(aty, this);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		loadAccounts();
		layoutManager = new LinearLayoutManager(aty);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		otherAccountList.setLayoutManager(layoutManager);
		otherAccountList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		otherAccountList.setVerticalScrollBarEnabled(false);
		otherAccountList
				.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.black_d)));
		otherAccountList.setLayoutManager(new LinearLayoutManager(this));
		otherAccountList.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));
	}

	/**
	 * 加载账号列表
	 */
	private void loadAccounts() {
		// Request code 14 fetches the account list, and the List result is handled in onSuccess.
		new CalroviaUserPresenter(aty, this).fetchData(baseUser, 14);
	}

	@Override
	protected void onStart() {
		super.onStart();
		titleText.setText("账户切换");
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		Intent intent = new Intent(aty, MoliStartLogin.class);
		intent.putExtra("addAccount", 1);
		startActivity(intent);
	}

	// 处理http返回的异步消息，用户切换的时候通过这个start
	@Override
	public void onSuccess(Object data) {
		// A List reply refreshes the accounts, a MoliPersonLoginBean completes a switch, and any
		// other type is ignored.
		if (data instanceof List) {
			List<MoliAccountBean> accounts = (List<MoliAccountBean>) data;
			showAccounts(accounts);
		} else if (data instanceof MoliPersonLoginBean) {
			MoliPersonLoginBean loginBean = (MoliPersonLoginBean) data;
			MoliPersonLoginBean.MemberBean bean = loginBean.getMember();
			// Without a member, nothing changes.
			if (null != bean) {
				// Both caches are emptied before the new user is saved, so content fetched for the
				// previous account is not reused.
				kjHttp.cleanCache();
				kjBitmap.cleanCache();
				User u = new User();
				u.setMem_mobile(bean.getMem_mobile());
				u.setMem_name(bean.getMem_name());
				u.setMem_sex(bean.getMem_sex());
				u.setMem_username(bean.getMem_username());
				u.setUserid(bean.getUserid());

				u.setMem_headpic(bean.getMem_headpic());
				u.setMem_birth(bean.getMem_birth());
				u.setMen_shengao(bean.getMen_shengao());
				u.setMen_tizhong(bean.getMen_tizhong());

				u.setSource("5");

				// The sign is computed locally from the new user id rather than taken from the
				// reply.
				String sign = MoliUtils.createSign(bean.getUserid(), "");
				u.setSign(sign);
				UserUtils.saveUser(aty, u);
				// The user is saved before the broadcast, so code reacting to it can read the new
				// account.
				UserUtils.sendAction(aty, "ACTION_INDEX_SUCCESS");
				// 切换账号后跳回到主页
				openMainActivity(aty, MoliHealthMain.class);
			}
		}
	}

	/**
	 * 打开主页
	 */
	private void openMainActivity(Activity activity, Class<MoliHealthMain> activityClass) {
		Intent in = new Intent(activity, activityClass);
		in.putExtra("id", 1);
		startActivity(in);
		this.finish();
	}

	private void showAccounts(List<MoliAccountBean> accounts) {
		// Index 0 becomes the sole current account and the rest fill otherAccounts in order: [A,
		// B, C] gives [A] and [B, C], while [A] alone empties an existing otherAccounts. A null or
		// empty list skips this step, and the adapters below reuse the previous contents.
		if (accounts != null && accounts.size() >= 1) {
			for (int i = 0; i < accounts.size(); i++) {
				if (i == 0) {
					if (nowAccounts == null) {
						nowAccounts = new ArrayList<MoliAccountBean>();
					} else {
						nowAccounts.clear();
					}
					nowAccounts.add(accounts.get(0));
					if (otherAccounts != null) {
						otherAccounts.clear();
					}
				} else {
					if (otherAccounts == null) {
						otherAccounts = new ArrayList<MoliAccountBean>();
					} else if (otherAccounts != null && i == 1) {
						otherAccounts.clear();
					}
					otherAccounts.add(accounts.get(i));
				}
			}
		}
		// 目前账号
		if (nowAccountAdapter == null) {
			nowAccountList.setSelector(android.R.color.transparent);
			nowAccountList.setDivider(getResources().getDrawable(R.color.black_d));
			nowAccountAdapter = new AccountListAdapter(aty, nowAccounts);
			nowAccountList.setAdapter(nowAccountAdapter);
		} else {
			nowAccountAdapter.setAccounts(nowAccounts);
			nowAccountAdapter.notifyDataSetChanged();
		}
		// 其他账号
		if (otherAccounts != null) {
			if (otherAccountAdapter == null) {
				otherAccountAdapter = new SwipeAccountListAdapter(this, otherAccounts);
				otherAccountList.setAdapter(otherAccountAdapter);
			} else {
				otherAccountAdapter.setAccounts(otherAccounts);
				otherAccountAdapter.notifyDataSetChanged();
			}
		}

		if (otherAccountAdapter != null) {
			// The listener is replaced on each reply. It reads otherAccounts at click time, so the
			// position indexes the current list.
			otherAccountAdapter.setOnItemClickListener(new SwipeAccountListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, String position, boolean isButton) {
					int pos = Integer.parseInt(position);
					if (isButton) {
						// Posts the removal with the account id, then drops the row locally
						// without waiting for the reply. The full notifyDataSetChanged, run back
						// on the UI thread, rebinds the remaining rows so their positions match
						// the list.
						userHttp.setId(otherAccounts.get(pos).getId());
						accountHttpHelper.postUserRequest(userHttp, 9);
						otherAccounts.remove(pos);
						otherAccountAdapter.notifyItemRangeRemoved(pos, 1);
						new Thread(new Runnable() {
							@Override
							public void run() {
								MoliAccounts.this.runOnUiThread(new Runnable() {
									public void run() {
										otherAccountAdapter.notifyDataSetChanged();
									}
								});

							}
						}).start();
					} else {
						String message = "是否切换为用户" + otherAccounts.get(pos).getMem_mobile();
						confirmSwitch(message);
					}
				}
			});
		}
	}

	/**
	 * 弹出切换对话框
	 */
	private void confirmSwitch(final String message) {
		// 去掉前缀“是否切换为用户”，只留手机号
		userHttp.setMem_mobile(message.substring(7));
		// The left button, labelled cancel, only dismisses, and the right one, labelled confirm,
		// calls switchAccount. The listeners read the dialog field at click time, after create()
		// below has set it.
		dialogBuilder = new CustomDialog.DialogBuilder(aty);
		dialogBuilder.setTitle("提示")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						MoliAccounts.this.dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ViewInject.toast(aty, "进行帐号切换,页面改变");

						switchAccount();

						MoliAccounts.this.dialog.dismiss();
					}
				}).setContentProvider(new CustomDialog.DialogContentProvider() {

					@Override
					public void provideContent(View dialog) {
						LinearLayout view = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
						TextView message1 = (TextView) view.findViewById(R.id.message1);
						// Colours only the mobile: the prefix is seven characters with 用户 at index
						// 5, so the span runs from 5 + 2 = 7 to the end, the same offset
						// substring(7) uses.
						int s = message.indexOf("用户");
						int d = message.length();
						SpannableStringBuilder style = new SpannableStringBuilder(message);
						style.setSpan(new ForegroundColorSpan(aty.getResources().getColor(
								R.color.essential_colour)), s + 2, d, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						message1.setText(style);
						((LinearLayout) dialog).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
					}
				});
		dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 切换账号
	 */
	private void switchAccount() {
		// userHttp still carries the mobile stored by confirmSwitch, and this adds the JPush
		// device id and source 5, the same source onSuccess stores on the new user.
		userHttp.setMobile_imei(JPushInterface.getUdid(this));
		userHttp.setSource("5");
		accountHttpHelper.postUserRequest(userHttp, 7);
	}

	@Override
	public void showErrorInfo(int errorNo, String strMsg, String strRawMsg) {
		ViewInject.toast(aty, strMsg);
	}

	@Override
	public void showProcess(boolean show) {
	}

	@Override
	public void onItemResult(Object t, int what) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		receiver.unregister();
	}

	@Override
	public void onIndexSuccess(Intent intent) {
		// Only 131091 reloads the list; a missing extra reads as 0 and is ignored like any other
		// value.
		switch (intent.getIntExtra("action", 0)) {
		case 131091:// 重新获取账号列表
			loadAccounts();
			break;
		}
	}
}
