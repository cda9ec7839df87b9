/*
 * Reports a circle post. Six check boxes act as a single choice of report type 1 to 6, and
 * choosing the sixth also shows a free-text field. Confirm sends the article id, the type and the
 * text through ArticleReportPresenter. Success shows the returned message and closes; errors show
 * msg and stay.
 */
package com.zc.molihealth.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.presenter.ArticleReportCallback;
import com.zc.molihealth.ui.presenter.ArticleReportPresenter;
import com.zc.molihealth.ui.view.BaseCallback;

public class MoliCircleReport extends TitleBarActivity implements BaseCallback {

	@BindView(id = R.id.cb_box1, click = true)
	private CheckBox box1;
	@BindView(id = R.id.cb_box2, click = true)
	private CheckBox box2;
	@BindView(id = R.id.cb_box3, click = true)
	private CheckBox box3;
	@BindView(id = R.id.cb_box4, click = true)
	private CheckBox box4;
	@BindView(id = R.id.cb_box5, click = true)
	private CheckBox box5;
	@BindView(id = R.id.cb_box6, click = true)
	private CheckBox box6;
	@BindView(id = R.id.et_report_content)
	private EditText contentEdit;
	@BindView(id = R.id.bt_report_confirm, click = true)
	private Button confirmButton;

	private ArticleReportCallback presenter;
	private String articleId;
	/**
	 * Stays 0 until a box is tapped, so confirming first sends "0".
	 */
	private int selectedType = 0;

	/**
	 * Index i here matches boxes[i] and report type i + 1.
	 */
	private int[] boxIds = { R.id.cb_box1, R.id.cb_box2, R.id.cb_box3,
			R.id.cb_box4, R.id.cb_box5, R.id.cb_box6 };

	private CheckBox[] boxes = null;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_circle_report);
	}

	@Override
	public void initData() {
		super.initData();
		articleId = getIntent().getStringExtra("article_id");
		presenter = new ArticleReportPresenter(aty, this);

		// Filled after BindView has bound the box fields, in the same order as boxIds.
		boxes = new CheckBox[boxIds.length];
		boxes[0] = box1;
		boxes[1] = box2;
		boxes[2] = box3;
		boxes[3] = box4;
		boxes[4] = box5;
		boxes[5] = box6;

	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		titleText.setText(R.string.moli_page_report);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		// A tap on a checked box unchecks it by default, but selectBox checks it again, so one box
		// always stays chosen.
		case R.id.cb_box1: {
			selectedType = 1;
			selectBox(boxIds[0]);
			break;
		}
		case R.id.cb_box2: {
			selectedType = 2;
			selectBox(boxIds[1]);
			break;
		}
		case R.id.cb_box3: {
			selectedType = 3;
			selectBox(boxIds[2]);
			break;
		}
		case R.id.cb_box4: {

			selectedType = 4;
			selectBox(boxIds[3]);
			break;
		}
		case R.id.cb_box5: {
			selectedType = 5;
			selectBox(boxIds[4]);
			break;
		}
		case R.id.cb_box6: {
			selectedType = 6;
			selectBox(boxIds[5]);
			break;
		}

		case R.id.bt_report_confirm: {
			// The text is sent even while the field is hidden, so anything typed before switching
			// boxes goes with the report.
			presenter.tipArticle(articleId, String.valueOf(selectedType),
					contentEdit.getText().toString());
			break;
		}

		}
	}

	@Override
	public void onSuccess(Object obj) {
		// The presenter's success object is treated as a message string.
		ViewInject.toast(aty, (String) obj);
		finish();
	}

	@Override
	public void showProcess(boolean bool) {
	}

	@Override
	public void showErrorInfo(int errno, String msg, String data) {
		ViewInject.toast(aty, msg);
	}

	/**
	 * 单选设置选中框，选中最后一项时显示输入框
	 * 
	 * @param selectedBoxId
	 */
	private void selectBox(int selectedBoxId) {
		// Checks the matching box and unchecks the rest; e.g. box6 has index 5, equal to length -
		// 1, so the text field is shown, while any other box hides it but keeps its space.
		for (int i = 0; i < boxIds.length; i++) {
			if (selectedBoxId == boxIds[i]) {
				boxes[i].setChecked(true);
				if (i == (boxIds.length - 1)) {
					contentEdit.setVisibility(View.VISIBLE);
				} else {
					contentEdit.setVisibility(View.INVISIBLE);
				}
			} else {
				boxes[i].setChecked(false);
			}
		}

	}
}
