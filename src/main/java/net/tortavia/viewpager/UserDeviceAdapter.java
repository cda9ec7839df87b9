/*
 * List rows for family members and their devices in the user_device_item layout. A row found in
 * users is a member row, and its setting and unbind buttons are hidden. Clicks on a device row's
 * buttons pass the row view and position to the DeviceItemListener.
 */
package net.tortavia.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;
import java.util.Map;

import net.tortavia.app.listener.DeviceItemListener;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * 家人与其绑定的设备: 家人一行 (在 users 中), 其下每台设备一行, 设备可设置或解除绑定
 */
public class UserDeviceAdapter extends BaseListAdapter<Map<String, String>> {

	private final List<Map<String, String>> users;
	private final DeviceItemListener listener;

	public UserDeviceAdapter(Context context, List<Map<String, String>> rows, List<Map<String, String>> users,
			DeviceItemListener listener) {
		super(context, R.layout.user_device_item, rows);
		this.users = users;
		this.listener = listener;
	}

	@Override
	protected void bindView(final View view, final int position, Map<String, String> row) {
		// contains compares maps by content, so any row equal to a user map counts as a member
		// row.
		boolean user = users.contains(row);
		((TextView) view.findViewById(R.id.tv_device_name)).setText(row.get("nickname"));
		View setting = view.findViewById(R.id.tv_device_setting);
		View unbind = view.findViewById(R.id.tv_device_unbind);
		setting.setVisibility(user ? View.GONE : View.VISIBLE);
		unbind.setVisibility(user ? View.GONE : View.VISIBLE);
		// Listeners are rebound on every bind, so a recycled view always reports its current
		// position.
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.openDeviceSetting(view, position);
			}
		});
		unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showUnbindDialog(view, position);
			}
		});
	}
}
