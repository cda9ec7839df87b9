/*
 * A MessageListAdapter under another name, with the same rows and the same click routing.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import java.util.List;

import net.tortavia.app.listener.ItemClickListener;
import net.velsaro.app.bean.InboxMessage;

/**
 * 我的消息的列表 (与系统消息的列表相同)
 */
public class MessageAdapter extends MessageListAdapter {

	public MessageAdapter(Context context, List<InboxMessage> messages, ItemClickListener host) {
		super(context, messages, host);
	}
}
