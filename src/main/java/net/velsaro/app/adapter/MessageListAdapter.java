/*
 * Binds InboxMessage items to old_circle_list_item rows. The title shows the message title and its
 * formatted time, the info shows the body, and the action text shows the read state. Clicks are
 * split three ways: the body goes to the host's onItemClick, the read-state text goes first to the
 * optional OnActionListener and then to the host's onItemAction, and the icon goes to the avatar
 * listener.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.listener.ItemClickListener;
import net.velsaro.app.bean.InboxMessage;

/**
 * 消息列表: 标题、内容、时间与已读状态. 点内容交给宿主的 onItemClick, 点"未读"交给 OnActionListener
 * (标为已读) 与宿主的 onItemAction, 点图标交给头像监听.
 */
public class MessageListAdapter extends BaseAdapter {

	/** 行上的动作 (点"未读") */
	public interface OnActionListener {
		void onAction(View v, int position);
	}

	protected final Context context;
	private final List<InboxMessage> messages;
	private final ItemClickListener host;
	private OnActionListener actionListener;
	private View.OnClickListener avatarListener;

	public MessageListAdapter(Context context, List<InboxMessage> messages, ItemClickListener host) {
		this.context = context;
		this.messages = messages;
		this.host = host;
	}

	public void setAdapterListener(OnActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Does the same as setAdapterListener; both fill the same field.
	 */
	public void setListener(OnActionListener listener) {
		setAdapterListener(listener);
	}

	public void setOnAvatarClickListener(View.OnClickListener listener) {
		avatarListener = listener;
	}

	public InboxMessage getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return messages.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.old_circle_list_item, position);
		final InboxMessage message = getMessage(position);
		// Two spaces separate the title from the formatted time. A read value of 0 shows "未读" and
		// any other value shows "已读".
		holder.setText(R.id.item_tv_title, message.getTitle() + "  " + message.getFormatDatatime())
				.setText(R.id.item_tv_info, message.getBody())
				.setText(R.id.item_tv_action, message.getRead() == 0 ? "未读" : "已读");
		holder.getView(R.id.item_tv_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.onItemClick(v, position, message.getId());
			}
		});
		holder.getView(R.id.item_tv_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action listener is optional, but the host is always told afterwards with
				// action code 1, whatever the row currently shows.
				if (actionListener != null) {
					actionListener.onAction(v, position);
				}
				host.onItemAction(v, position, 1);
			}
		});
		// A null avatar listener clears any click handler left on a recycled row.
		holder.getView(R.id.item_iv_icon).setOnClickListener(avatarListener);
		return holder.getConvertView();
	}
}
