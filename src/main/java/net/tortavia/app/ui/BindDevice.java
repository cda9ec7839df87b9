/*
 * Lists the user's bound devices, grouped by family member, in a pull-to-refresh list. onStart, a
 * pull-down and a handled unbind reply all call loadDevices, which shows a progress dialog and
 * starts LoadDevicesTask. BindDeviceHandler treats message what 1 as the list reply: it closes the
 * dialog, ends the refresh and passes the JSON to handleDeviceList. handleDeviceList flattens the
 * reply into userList and userDeviceList for UserDeviceAdapter. The adapter is built only while
 * the field is null, so every reload path clears it first. Unbinding runs through a prompt dialog,
 * UnbindClickListener and UnbindTask.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.listener.DeviceItemListener;
import net.tortavia.custom.dialog.PromptDialog;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.tortavia.viewpager.UserDeviceAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDevice extends BaseActivity implements DeviceItemListener
{
	AppContext appContext;
	SimpleDateFormat dateFormat = new SimpleDateFormat("");
	UserDeviceAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_device);
		appContext = (AppContext) getApplication();

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // A pull-down rebuilds the whole list. A pull-up is closed at once because there is no
        // paging.
        refreshListView.setOnRefreshListener(new RefreshListener(this));

        listView = refreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);

		ImageView btnMenu = (ImageView) findViewById(R.id.ivLeftMenu);
		btnMenu.setImageResource(R.drawable.family_back);
		((TextView) findViewById(R.id.tv_head_name)).setText("");
		((ImageView) findViewById(R.id.iv_headpic)).setImageResource(R.drawable.add_w);
	}
	
	PullToRefreshListView refreshListView;
    ProgressDialog progressDialog;

    /**
     * Replaces the progressDialog field on every call. BindDeviceHandler dismisses it when a what
     * 1 message arrives.
     */
    final void loadDevices()
	{
        progressDialog = ProgressDialog.show(this, "", "");
		new LoadDevicesTask(this).start();
	}
	
	public void onClick(View v)
	{
		final int id = v.getId();
		switch (id)
		{
			case R.id.ivLeftMenu:

				break;
		}
	}

	/**
	 * userList holds rows in display order: a member header, then that member's devices. Adapter
	 * positions index it directly, as openDeviceSetting and UnbindClickListener do. userDeviceList
	 * holds only the header rows.
	 */
	private List<Map<String, String>> userList = null;
	private List<Map<String, String>> userDeviceList = null;
	private Map<String, String> deviceInfo;
	private Map<String, String> deviceItem;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs every time the activity becomes visible again, including on return from the
		// settings and add screens.
		loadDevices();
	}

    public Handler handler = new BindDeviceHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    public void handleDeviceList(JSONObject resjson)
	{
		// If type is false or missing, the error branch shows the server msg, or unknow_error when
		// msg is absent.
		boolean isSuccess = resjson.optBoolean("type", false);
		if (isSuccess)
		{
			JSONArray userlist = resjson.optJSONArray("userlist");
			userList = new ArrayList<Map<String, String>>();
			userDeviceList = new ArrayList<Map<String, String>>();
			for (int i = 0; i < userlist.length(); i++)
			{
				JSONObject jslist = userlist.optJSONObject(i); // 取出对象
				if (jslist != null)
				{
					try
					{
						JSONArray deviceArray = jslist.getJSONArray("deveiceList");
						// A member whose device array is empty gets no rows at all, not even a
						// header.
						if (deviceArray.length() > 0)
						{
							// The same header map goes into both lists, so the header rows in
							// userList and userDeviceList are shared objects.
							deviceInfo = new HashMap<String, String>();
							String nickname = jslist.optString("nickname");
							deviceInfo.put("nickname", nickname);
							deviceInfo.put("userid", "");
							deviceInfo.put("", "");
							deviceInfo.put("", "0");
							deviceInfo.put("sb_type", "");
							deviceInfo.put("deve_id", "");
							userList.add(deviceInfo);
							userDeviceList.add(deviceInfo);
							for (int j = 0; j < deviceArray.length(); j++)
							{
								JSONObject deviceObj = deviceArray.optJSONObject(j);
								String image = deviceObj.optString("");
								// optString returns an empty string, not null, for a missing
								// field. A relative path gets the server base prefixed, and an
								// empty value is stored as null so the adapter has no image.
								if (image != null && image.length() > 0)
								{
									image = "http://server.example:8866" + image;
								} else
									image = null;
								deviceItem = new HashMap<String, String>();
								deviceItem.put("nickname", deviceObj.optString("sb_name"));
								deviceItem.put("userid", deviceObj.optString("userid"));
								deviceItem.put("", image);
								// getInt throws JSONException when the field is missing or not a
								// number. The catch below then drops that device and the rest of
								// this member's devices, but rows already added, including the
								// header, stay.
								deviceItem.put("", "" + deviceObj.getInt(""));
								// Stored as a decimal string. A missing sb_type becomes "0"
								// because optInt defaults to 0.
								deviceItem.put("sb_type", "" + deviceObj.optInt("sb_type"));
								deviceItem.put("deve_id", deviceObj.optString("deve_id"));
								userList.add(deviceItem);
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			// When an adapter already exists, the new lists are not attached. Callers null the
			// field before reloading to force a rebuild.
			if (adapter == null)
			{
				adapter = new UserDeviceAdapter(appContext, userList, userDeviceList, this);
				listView.setAdapter(adapter);
			}
		} else
		{
			String message = resjson.optString("msg", getString(R.string.unknow_error));
			ToastUtils.showMessage(this, message);
		}
	}

	// 解除绑定
	@Override
	public void showUnbindDialog(View currentView, final int position)
	{
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage("解除绑定后您将不能接收该设备回传的数据,是否解除?");
		// The row position is captured now and read when the listener is built.
		builder.setPositiveButton("", new UnbindClickListener(this, position));

		builder.setNegativeButton("", new CancelUnbindListener(this));

		builder.create().show();
	}

	@Override
	public void openDeviceSetting(View currentView, int position)
	{
		int sbType = Integer.parseInt(userList.get(position).get("sb_type"));
		String deviceID = userList.get(position).get("deve_id");
		String userId = userList.get(position).get("userid");
		// Types 1, 2, 6 and 9 only show a toast. Type 5 and every other type open
		// DeviceHideSetting with the same userId and deviceID extras.
		if (sbType == 2 || sbType == 6 || sbType == 1 || sbType == 9)
		{
			ToastUtils.showMessage(BindDevice.this, "");
		} else if (sbType == 5)
		{
			Intent intent = new Intent(BindDevice.this, DeviceHideSetting.class);
			intent.putExtra("userId", userId);
			intent.putExtra("deviceID", deviceID);
			startActivity(intent);
		} else
		{
			Intent intent = new Intent(BindDevice.this, DeviceHideSetting.class);
			intent.putExtra("userId", userId);
			intent.putExtra("deviceID", deviceID);
			startActivity(intent);
		}
	}

	public void publish(View v)
	{
		if (!appContext.isNetworkAvailable())
		{
			ToastUtils.showToast(this, "");
			// Dismisses the dialog created by the most recent loadDevices call.
			progressDialog.dismiss();
		} else
		{
			// Clearing the adapter here lets the onStart reload after returning from the add
			// screen build a fresh list.
			adapter = null;
			Intent intent = new Intent(BindDevice.this, AddMyFamilySettng.class);
			startActivity(intent);
		}

	}

	public void openMenu(View v)
	{
		BindDevice.this.finish();
	}

	static final String URL_DEVICE = "http://server.example:8866/act/json_201411/deveice.jsp";

	/** 下拉即重新加载设备列表 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
	{
		private final BindDevice activity;

		RefreshListener(BindDevice activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Cleared first so that handleDeviceList attaches a new adapter with the reloaded
			// rows.
			activity.adapter = null;
			activity.loadDevices();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			refreshView.onPullUpRefreshComplete();
		}
	}

	/** 设备列表 (what 1) 与解除绑定 (what 2) 的回应 */
	static class BindDeviceHandler extends Handler
	{
		private final BindDevice activity;

		BindDeviceHandler(BindDevice activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// On what 1 a null payload shows load_failed. The dialog and refresh indicator are
			// closed either way.
			JSONObject json = (JSONObject) msg.obj;
			if (msg.what == 1)
			{
				activity.progressDialog.dismiss();
				activity.refreshListView.onPullDownRefreshComplete();
				if (json != null)
				{
					activity.handleDeviceList(json);
				} else
				{
					ToastUtils.showMessage(activity, activity.getString(R.string.load_failed));
				}
			} else if (json != null)
			{
				ToastUtils.showMessage(activity, json.optString("msg"));
				activity.adapter = null;
				activity.loadDevices();
			}
		}
	}

	/** 确定解除绑定: 在后台解除这台设备 */
	static class UnbindClickListener implements DialogInterface.OnClickListener
	{
		final BindDevice activity;
		final String deviceId;

		UnbindClickListener(BindDevice activity, int position)
		{
			this.activity = activity;
			// The device id is read from the row at creation time, so it stays fixed even if the
			// list reloads before the user confirms.
			this.deviceId = activity.userList.get(position).get("");
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// UnbindTask receives this listener. UnbindParams reads the activity and deviceId from
			// it through task.request.
			new UnbindTask(this).start();
		}
	}

	static class CancelUnbindListener implements DialogInterface.OnClickListener
	{
		CancelUnbindListener(BindDevice activity)
		{
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}
}

