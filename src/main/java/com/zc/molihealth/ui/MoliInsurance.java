/*
 * Shows a health insurance product page with a booking form. initData creates the ID-number
 * validator and the presenter and asks it for product info. onSuccess stores that
 * MoliInsuranceInfo and shows its first picture, and the two tabs swap the picture between pic1
 * and pic2. initWidget turns two titles inside the agreement text into links that open pic3 and
 * pic4 once the info has arrived. The booking button runs isFormValid and submits the four fields,
 * and a HttpRequestMessage reply clears the form and shows its message.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliInsuranceInfo;
import com.zc.molihealth.ui.presenter.InsuranceCallback;
import com.zc.molihealth.ui.presenter.InsurancePresenter;
import com.zc.molihealth.ui.customview.CustomButton;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.IdCardValidator;

/**
 * 健康险
 */
public class MoliInsurance extends TitleBarActivity implements BaseCallback {

	/**
	 * 姓名
	 */
	@BindView(id = R.id.et_insurance_username)
	private EditText username;

	/**
	 * 身份证号
	 */
	@BindView(id = R.id.et_insurance_sfz)
	private EditText sfznumber;

	/**
	 * 手机号码
	 */
	@BindView(id = R.id.et_insurance_phone)
	private EditText phone;
	
	/**
	 * 投保人电话号码
	 */
	@BindView(id = R.id.et_insurance_tphone)
	private EditText tphone;

	/**
	 * 是否同意协议
	 */
	@BindView(click = true, id = R.id.cb_insurance)
	private CheckBox cb_agreement;

	/**
	 * 协议内容
	 */
	@BindView(id = R.id.tv_insurance_info)
	private TextView tv_insurance_info;

	/**
	 * 我要预约按钮
	 */
	@BindView(id = R.id.bt_custom, click = true)
	private CustomButton bt_custom;

	/**
	 * Tab切换按钮   产品详情
	 */
	@BindView(id = R.id.tv_insurance_prodinfo, click = true)
	private TextView tv_insurance_prodinfo;
	
	/**
	 * Tab切换按钮   订购跑号
	 */
	@BindView(id = R.id.tv_subscribe_guahao, click = true)
	private TextView tv_subscribe_guahao;
	
	// 产品信息
	@BindView(id = R.id.iv_producty_info)
	private ImageView iv_producty_info;
	
	private InsuranceCallback insurancePresenter;

	/**
	 * Null until product info arrives in onSuccess; while it is null, the tabs and both links skip
	 * loading their URLs.
	 */
	private MoliInsuranceInfo insuranceInfo = null;

	private IdCardValidator idCardValidator = null;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_insurance);
	}

	@Override
	public void initData() {
		super.initData();
		idCardValidator = new IdCardValidator();
		// The presenter gets this activity as its callback, and the product-info answer is
		// expected in onSuccess as a MoliInsuranceInfo.
		insurancePresenter = new InsurancePresenter(aty,this);
		/*
		 * 获取产品信息  图片
		 */
		insurancePresenter.loadInsuranceInfo();
		MobclickAgent.onEvent(aty, "进入健康险次数");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 温馨提示内容

		String mString = tv_insurance_info.getText().toString();
		// 改变协议中投保须知字体颜色
		int touBaoIndex = mString.indexOf("《投保须知》");
		// Both titles must appear in the layout text, because indexOf returns -1 otherwise and
		// setSpan rejects a negative start. Each title is 6 characters long, so one found at index
		// 10 is spanned from 10 to 16.
		int touBaoLength = "《投保须知》".length();
		SpannableStringBuilder builder = new SpannableStringBuilder(mString);
		// LinkMovementMethod is what delivers taps to ClickableSpan instances; without it, the
		// spans would only change color.
		tv_insurance_info.setMovementMethod(LinkMovementMethod.getInstance());
		// 需要设置的超链接的开始位置
		int start = touBaoIndex;
		// 需要设置的超链接的结束位置
		int end = start + touBaoLength;
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span; the same
		// flag is used for the second title.
		NoticeLinkSpan tipClickSpan = new NoticeLinkSpan();
		// 为文本设置单击事件监听器
		// 将特定文本设置成link的样式
		builder.setSpan(tipClickSpan, start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 改变协议中保险条款字体颜色
		int tiaokuanIndex = mString.indexOf("《保险条款》");
		int tiaokuanLength = "《保险条款》".length();
		// 需要设置的超链接的开始位置
		int start1 = tiaokuanIndex;
		// 需要设置的超链接的结束位置
		int end1 = start1 + tiaokuanLength;
		ClauseLinkSpan clickSpan1 = new ClauseLinkSpan();
		// 为文本设置单击事件监听器
		// 将特定文本设置成link的样式
		builder.setSpan(clickSpan1, start1, end1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The builder is passed to setText so the spans reach the view.
		tv_insurance_info.setText(builder);
	}

	/**
	 * 点击协议中"投保须知"的效果,跳转到投保须知页面
	 */
	private class NoticeLinkSpan extends ClickableSpan {

		/**
		 * Not calling super leaves out ClickableSpan's underline and link color, so only this
		 * color is applied; ClauseLinkSpan does the same.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// 更改文本的字体颜色以示不同
			ds.setColor(aty.getResources().getColor(R.color.color_wo));
		}

		@Override
		public void onClick(View widget) {
			// Opens the notice URL pic3 with a fixed title, while ClauseLinkSpan opens pic4 in
			// MoliPdf without one.
			if (insuranceInfo != null) {
				Intent intent = new Intent(aty, MoliTermsOfService.class);
				intent.putExtra("http_url",insuranceInfo.getPic3());
				intent.putExtra("titlename", "投保须知");
				showActivity(aty, intent);
			}
		}
	}

	/**
	 * 点击协议中"保险条款"的效果,跳转到保险条款页面
	 */
	private class ClauseLinkSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			// 更改文本的字体颜色以示不同
			ds.setColor(aty.getResources().getColor(R.color.color_wo));
		}

		@Override
		public void onClick(View widget) {
			if (insuranceInfo != null) {
				Intent intent = new Intent(aty, MoliPdf.class);
				intent.putExtra("http_url",insuranceInfo.getPic4());
				showActivity(aty, intent);
			}
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		titleText.setText(R.string.moli_page_insurance);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clicking the agreement box only logs its state; the check that matters is read later in
		// isFormValid.
		case R.id.cb_insurance:
			//判断用户是否同意协议
			if (cb_agreement.isChecked()) {
				Log.v("dd", "11111111111111");
			} else {
				Log.v("dd", "22222222222222");
			}
			break;
		case R.id.bt_custom:
			// Submission sends the untrimmed text of all four fields, and its reply is handled in
			// onSuccess as a HttpRequestMessage.
			if(isFormValid()){
				insurancePresenter.submitInsurance(username.getText().toString(), sfznumber.getText().toString(),
						phone.getText().toString(), tphone.getText().toString());
			}
			break;
		case R.id.tv_insurance_prodinfo:
			// The selected tab gets a gold background with white text, the other gets a white
			// background with black_28 text, and the image switches to pic1; the second tab
			// mirrors this with pic2.
			tv_insurance_prodinfo.setBackgroundResource(R.color.my_person_gold);
			tv_insurance_prodinfo.setTextColor(aty.getResources().getColor(R.color.white));
			tv_subscribe_guahao.setBackgroundResource(R.color.white);
			tv_subscribe_guahao.setTextColor(aty.getResources().getColor(R.color.black_28));
			if(insuranceInfo != null){
				Glide.with(this)  
                 .load(insuranceInfo.getPic1())  
                 .diskCacheStrategy( DiskCacheStrategy.ALL )  
                 .into(iv_producty_info); 
			}
			break;
		case R.id.tv_subscribe_guahao:
			tv_subscribe_guahao.setBackgroundResource(R.color.my_person_gold);
			tv_subscribe_guahao.setTextColor(aty.getResources().getColor(R.color.white));
			tv_insurance_prodinfo.setBackgroundResource(R.color.white);
			tv_insurance_prodinfo.setTextColor(aty.getResources().getColor(R.color.black_28));
			if(insuranceInfo!=null){
				Glide.with(this)  
                 .load(insuranceInfo.getPic2())  
                 .diskCacheStrategy( DiskCacheStrategy.ALL )  
                 .into(iv_producty_info); 
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断表单是否有效
	 * @return
	 */
	public boolean isFormValid(){
		// Checks run in form order and stop at the first failure with its own toast: name, ID
		// number (non-empty, then isValid), insured phone, policyholder phone, agreement. Lengths
		// count raw characters, so a single space passes, and phone numbers get no format check.
		if(username != null && username.length() >=1){
			if(sfznumber!=null && sfznumber.length()>=1){
				// The ID number reaches IdCardValidator only after the emptiness check, and a
				// failing number stops validation before the phone fields are examined.
				if(!idCardValidator.isValid(sfznumber.getText().toString())){
					ViewInject.toast(this, "不是正确的身份证号码，请重新输入！");
					return false;
				}
				
				if(phone!=null && phone.length()>=1){
					if(tphone!=null && tphone.length()>=1){
						if(!cb_agreement.isChecked()){
							ViewInject.toast(this, "请勾选同意该协议");
							return false;
						}
					}else{
						ViewInject.toast(this, "投保人手机号不能为空");
						return false;
					}
				}else{
					ViewInject.toast(this, "被保人手机号不能为空");
					return false;
				}
			}else{
				ViewInject.toast(this, "身份证不能为空");
				return false;
			}
		}else{
			ViewInject.toast(this, "被保人姓名不能为空");
			return false;
		}
		return true;
	}
	
	/**
	 * 清空输入内容
	 */
	public void clearForm(){
		// The agreement checkbox is left as the user set it.
		username.setText("");
		sfznumber.setText("");
		phone.setText("");
		tphone.setText("");
	}

	/**
	 * Only delegates to the base class, so the menu has no action on this screen.
	 */
	@Override
	protected void onMenuClick() {
		super.onMenuClick();
	}

	@Override
	public void showProcess(boolean show) {

	}

	@Override
	public void showErrorInfo(int state, String errorMsg, String info) {
		ViewInject.toast(aty, errorMsg);
	}

	/**
	 * 成功回调，请求产品信息时   MoliInsuranceInfo为数据对象接收
	 * 提交预约时   HttpRequestMessage为返回消息
	 */
	@Override
	public void onSuccess(Object result) {
		// Product info replaces any earlier copy, and its pic1 image is loaded straight away.
		if (result instanceof MoliInsuranceInfo) {
			insuranceInfo = (MoliInsuranceInfo) result;
			Glide.with(this)  
            .load(insuranceInfo.getPic1())  
            .diskCacheStrategy( DiskCacheStrategy.ALL )  
            .into(iv_producty_info); 
		}  else if (result instanceof HttpRequestMessage) {
			// After a successful booking, the form is emptied and a booking-count analytics event
			// is logged.
			clearForm();
			ViewInject.toast(aty, ((HttpRequestMessage) result)
					.getMessage());
			MobclickAgent.onEvent(aty, "健康险订购次数");
		}
	}
}
