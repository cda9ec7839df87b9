/*
 * Collects six invoice fields and, on confirm, opens Tijianyuyuexinxi with their trimmed text as
 * string extras. onClick is public and takes a View; it handles the confirm button and the title,
 * and no listener is registered in this class.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zc.molihealth.R;

public class Tijianfapiaoxinxi extends BaseActivity {
	private EditText typeEdit;
	private EditText headerEdit;
	private EditText titleEdit;
	private EditText recipientEdit;
	private EditText telEdit;
	private EditText addressEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tijianfapiaoxinxi);
		initViews();
	}
	
	private void initViews() {
		typeEdit = (EditText) findViewById(R.id.et_fapiao_leixing);
		headerEdit = (EditText) findViewById(R.id.et_fapiao_taitou);
		titleEdit = (EditText) findViewById(R.id.et_fapiao_title);
		recipientEdit = (EditText) findViewById(R.id.et_fapiao_sjr);
		telEdit = (EditText) findViewById(R.id.et_fapiao_tel);
		addressEdit = (EditText) findViewById(R.id.et_fapiao_address);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// These extra keys match the ones read in Tijianyuyuexinxi.initViews. Renaming a key
			// on either side drops that value, because getStringExtra then returns null.
			Intent intent = new Intent(this, Tijianyuyuexinxi.class);
			intent.putExtra("leixing", typeEdit.getText().toString().trim());
			intent.putExtra("taitou", headerEdit.getText().toString().trim());
			intent.putExtra("title", titleEdit.getText().toString().trim());
			intent.putExtra("sjr", recipientEdit.getText().toString().trim());
			intent.putExtra("fapiaotel", telEdit.getText().toString().trim());
			intent.putExtra("address", addressEdit.getText().toString().trim());
			startActivity(intent);
			break;
		// The title view closes this screen without passing any values.
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}
}
