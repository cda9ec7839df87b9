/*
 * Shows the landing layout and starts IndexActivity when the close text is tapped; this activity
 * is not finished, so it stays on the back stack.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zc.molihealth.R;

public class LandingPage extends Activity implements View.OnClickListener {
	private TextView closeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landingpage);
		closeText = (TextView) findViewById(R.id.txtclose);
		closeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtclose:
			startActivity(new Intent().setClass(this, IndexActivity.class));
			break;
		}
	}
}
