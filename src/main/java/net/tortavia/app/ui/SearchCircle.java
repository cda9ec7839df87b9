package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CircleListAdapter;

import org.json.JSONObject;

/**
 * 搜索圈子界面
 */
public class SearchCircle extends BaseActivity {
	AppContext appContext;
	private EditText searchEdit;
	Button searchButton;
	ProgressBar progressBar;
	private View headerView;

	ListView listView;
	PullToRefreshListView refreshListView;
	JSONObject result;
	int searchType;
	int page;
	int pageIndex;
	String keyword = "";
	CircleListAdapter circleAdapter;
	Handler handler = new CircleHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.search_circle);
		progressBar = (ProgressBar) findViewById(R.id.search_circle_progress_loading);
		headerView = LayoutInflater.from(this)
				.inflate(R.layout.search_head, null);
		searchEdit = (EditText) headerView.findViewById(R.id.search_edt);
		searchEdit.setHint("公众服务号/圈子名称");
		searchButton = (Button) headerView.findViewById(R.id.search_btn_search);
		refreshListView = (PullToRefreshListView) findViewById(R.id.search_circle_list);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView
				.setOnRefreshListener(new CircleRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.addHeaderView(headerView);
		circleAdapter = new CircleListAdapter(this, "[]");
		listView.setAdapter(circleAdapter);
		listView.setOnItemClickListener(new CircleItemClickListener(this));

		searchType = 131099;
		page = 1;
		pageIndex = 1;
		keyword = "";
		loadCircles(searchType, page, keyword);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_circle_tv_title:
			finish();
			break;
		case R.id.search_btn_search:
			String searchStr = searchEdit.getText().toString();
			if (null != searchStr && searchStr.length() > 0) {
				if (searchStr.equals(keyword))
					return;
				searchType = 131100;
				page = 1;
				pageIndex = 1;
				keyword = searchStr;

				try {
					String encodedKeyword = URLEncoder.encode(keyword, "utf-8");
					loadCircles(searchType, page, encodedKeyword);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				searchButton.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	/***************************************************************************
	 ************************* 请求实现 ***************************************
	 ***************************************************************************/

	/**
	 * 加载圈子列表
	 */
	final void loadCircles(int searchType, int show, String keyword) {
		new Thread(new CircleLoadThread(this, searchType, keyword, show)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
