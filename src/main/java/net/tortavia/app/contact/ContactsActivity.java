/*
 * Lists the phone's contact numbers sorted by display name, each row showing a name and a number.
 * A tap returns that row's name and number to the caller under result code 100 and finishes the
 * activity. The cursor is opened in onCreate, read by both the adapter and onItemClick, and closed
 * in onDestroy.
 */
package net.tortavia.app.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * 手机通讯录: 选中的联系人以 hositalName/hospitalPhone 返回 (结果码 100)
 */
public class ContactsActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * onItemClick and the adapter depend on this order: index 1 is the name and index 2 is the
	 * number.
	 */
	private static final String[] COLUMNS = { ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COLUMNS, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// Flag 0 registers no content observer, so the list does not requery when contacts change
		// while it is open.
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { COLUMNS[1], COLUMNS[2] }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is also the cursor row, because the adapter shows the cursor rows in
		// order.
		cursor.moveToPosition(position);
		Intent data = new Intent();
		data.putExtra("hositalName", cursor.getString(1));
		data.putExtra("hospitalPhone", cursor.getString(2));
		setResult(100, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
