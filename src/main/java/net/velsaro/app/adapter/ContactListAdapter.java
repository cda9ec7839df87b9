/*
 * Emergency contact rows for a family member: relationship, name and mobile number.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.velsaro.app.bean.ContactInfo;

/**
 * 家人的紧急联系人: 关系、姓名、电话
 */
public class ContactListAdapter extends BaseListAdapter<ContactInfo> {

	public ContactListAdapter(Context context, List<ContactInfo> contacts) {
		super(context, R.layout.emergency_contact_item, contacts);
	}

	@Override
	protected void bindView(View view, int position, ContactInfo contact) {
		((TextView) view.findViewById(R.id.contact_relation)).setText(contact.getRelationship());
		((TextView) view.findViewById(R.id.contact_name)).setText(contact.getName());
		((TextView) view.findViewById(R.id.contact_phone)).setText(contact.getMobile());
		// The icon is hidden on every bind, so recycled rows never show it.
		view.findViewById(R.id.contact_icon).setVisibility(View.GONE);
	}
}
