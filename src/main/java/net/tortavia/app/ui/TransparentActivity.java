/*
 * Shows a guide picture as the window background, chosen by the "pageId" intent extra as an index
 * into the guide_picture array. It hands that index to a GuideClickListener on the OK button.
 * Without the extra, the activity finishes at once.
 */
package net.tortavia.app.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zc.molihealth.R;

public class TransparentActivity extends BaseActivity {
	String[] guideKeys = new String[] { "guide_index", "guide_health", "guide_data", "guide_set" };
	private Button okButton = null;
	private View decorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparentactivity);
		decorView = getWindow().getDecorView();
		int pageId = getIntent().getIntExtra("pageId", -1);
		if (pageId == -1) {
			finish();
		} else {
			TypedArray pictures = getResources().obtainTypedArray(R.array.guide_picture);
			int drawableId = pictures.getResourceId(pageId, 0);
			// Recycled right after the single lookup, so the array must not be used after this
			// line.
			pictures.recycle();
			decorView.setBackgroundDrawable(getResources().getDrawable(drawableId));
			okButton = (Button) findViewById(R.id.guide_ok);
			okButton.setOnClickListener( new GuideClickListener(this, pageId) );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
