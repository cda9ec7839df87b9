package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MemberAdapter;

import org.json.JSONObject;

/**
 * 圈子成员
 */
public class SterMember extends BaseActivity {
	PullToRefreshListView refreshList;
	ListView listView;
	ProgressBar loadingBar;
	JSONObject sterInfo;
	MemberAdapter memberAdapter;

	AppContext appContext;
	int fsId;
	int page;
	int lastPage;
	int itemCount = 0;
	long lastLoadTime;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	Handler handler = new SterMemberHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();

		// Defaults to 0 when the caller passes no "fsID" extra.
		fsId = getIntent().getIntExtra("fsID", 0);

		setContentView(R.layout.ster_member);
		loadingBar = (ProgressBar) findViewById(R.id.ster_member_progress_loading);
		refreshList = (PullToRefreshListView) findViewById(R.id.ster_member_list);
		// Only pull-down refresh is enabled. Pull-up loading of further pages is off.
		refreshList.setPullLoadEnabled(false);
		refreshList.setPullRefreshEnabled(true);
		refreshList.setOnRefreshListener(new MemberRefreshListener(this));

		// 得到实际的ListView
		listView = (ListView) refreshList.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundResource(R.color.white);
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.drawable.transparent_dark10_selector_simple);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new MemberItemClickListener(this));

		// The first load always asks for page 1.
		page = 1;
		loadMembers(page, false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ster_member_btn_back:
			finish();
			break;
		}
	}

	/**
	 * Each call starts its own thread. Calls made in quick succession run side by side.
	 */
	final void loadMembers(int pages, boolean autoCreate) {
		new Thread(new LoadMembersRunnable(this, pages, autoCreate)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
