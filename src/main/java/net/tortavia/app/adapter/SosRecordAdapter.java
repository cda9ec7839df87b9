/*
 * SOS records in sos_record_item rows, showing time, address and whether the record is handled.
 * Tapping the audio icon sends the row position and the icon's view id to the ItemClickListener.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.callback.ItemClickListener;
import net.tortavia.app.ui.bean.SosRecord;
import net.velsaro.app.adapter.BaseListAdapter;

/**
 * SOS 记录: 时间、地址、是否已处理, 点录音图标播放
 */
public class SosRecordAdapter extends BaseListAdapter<SosRecord> {

	/**
	 * Receives audio icon taps.
	 */
	private final ItemClickListener listener;

	public SosRecordAdapter(Context context, List<SosRecord> records, ItemClickListener listener) {
		super(context, R.layout.sos_record_item, records);
		this.listener = listener;
	}

	@Override
	protected void bindView(View view, final int position, SosRecord record) {
		((TextView) view.findViewById(R.id.item_time)).setText(record.getTime());
		((TextView) view.findViewById(R.id.item_title)).setText(record.getAddress());
		((TextView) view.findViewById(R.id.item_summary)).setText(record.getStatus() == 3 ? "已处理" : "未处理");
		view.findViewById(R.id.sos_imgaudio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the icon's resource id as the action, so the listener can tell which
				// control in the row was tapped.
				listener.onSosItemAction(v, position, R.id.sos_imgaudio);
			}
		});
	}
}
