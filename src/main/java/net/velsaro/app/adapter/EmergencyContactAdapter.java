/*
 * Shows emergency contacts as rows of relationship, name and mobile number, and sends clicks back
 * through a MemberItemListener. The editable flag is fixed at construction and picks the row icon:
 * a delete icon when true, a call icon when false. Row clicks and icon clicks go to separate
 * listener methods. Each call gets the position, the row's text views and the contact id, so the
 * host can act on the row directly.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.listener.MemberItemListener;
import net.velsaro.app.bean.EmergencyContact;

/**
 * 紧急联系人列表: 关系、姓名、电话; 编辑时图标为删除, 否则为拨号
 */
public class EmergencyContactAdapter extends BaseAdapter {

	private final Context context;
	private final List<EmergencyContact> contacts;
	private final MemberItemListener listener;
	private final boolean editable;

	public EmergencyContactAdapter(Context context, List<EmergencyContact> contacts, MemberItemListener listener,
			boolean editable) {
		this.context = context;
		// A null list becomes an empty list, so getCount returns 0 instead of failing.
		this.contacts = contacts == null ? new ArrayList<EmergencyContact>() : contacts;
		this.listener = listener;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The contact's own id is used rather than the position, so ids stay tied to contacts when
		// the list changes.
		return contacts.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, but the child views are looked up again on every call because
		// no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emergency_contact_item, parent, false);
		}
		final EmergencyContact contact = contacts.get(position);
		final TextView relationText = (TextView) convertView.findViewById(R.id.contact_relation);
		final TextView nameText = (TextView) convertView.findViewById(R.id.contact_name);
		final TextView phoneText = (TextView) convertView.findViewById(R.id.contact_phone);
		final ImageView icon = (ImageView) convertView.findViewById(R.id.contact_icon);
		relationText.setText(contact.getRelationship());
		nameText.setText(contact.getName());
		phoneText.setText(contact.getMobile());
		icon.setImageResource(editable ? R.drawable.contact_delete : R.drawable.contact_call);
		// Listeners are set again on every bind so that the position and contact they capture
		// belong to the current row, not to the row the view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onContactClick(v, position, relationText, nameText, phoneText, contact.getId());
			}
		});
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onContactIconClick(v, position, relationText, nameText, phoneText, icon, contact.getId());
			}
		});
		return convertView;
	}
}
