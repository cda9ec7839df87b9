/*
 * Feeds a RecyclerView of circle posts, each inflated from item_person_message_detail and held in
 * a CircleViewHolder that carries its view type. getItemViewType derives that type from the bean's
 * type_data. onBindViewHolder fills the shared header, adds login-gated clicks that open the
 * author's page or the post details, then fills either a picture grid or a health-record block
 * chosen by the view type. Health records are rendered by bindRecordData, which formats string
 * resources and styles parts of them through applyStyle. The Context must be a KJActivity, since
 * the click handlers cast it to start activities.
 */
package com.zc.molihealth.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliCircleDetails;
import com.zc.molihealth.ui.MoliCirclePersonal;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.adapter.BaseCircleAdapter;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.circle.utils.ContentFormatter;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;
import com.zc.molihealth.ui.customview.CircleViewHolder;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 动态
 * 
 */
public class CircleDynamicAdapter extends BaseCircleAdapter{
	/**
	 * Logged-in user loaded in the constructor; every bind reads its id, and both click handlers
	 * check it.
	 */
	private User user =null;

	//记录:4  图片:2  其他:0
	@Override
    public int getItemViewType(int position) {
		// type_data 3 maps to view type 4 and type_data 2 maps to view type 2; any other value,
		// such as 1, falls to 0, which binds only the shared header.
		CircleDynamicBean circleDynamic = dataList.get(position);
		if(3 == circleDynamic.getType_data()) {
			return 4;
		}if(2 == circleDynamic.getType_data()) {
			return 2;
		} else {
			return 0;
		}

    }
	
	public CircleDynamicAdapter(Context ctx){
		mContext = ctx;
		  user = UserUtils.getUser(ctx);
		  // The icon arrays stay as TypedArrays for the adapter's lifetime, because bindRecordData
		  // resolves resource ids from them on each bind.
		  moodIcons = ctx.getResources().obtainTypedArray(R.array.moodIconCircle);
		tiWenHistoryIcons = ctx.getResources().obtainTypedArray(R.array.tiWenHistory);
		// A record's value3 is looked up in tiWenStates to get an index into tiWenHistoryIcons.
		tiWenStates = ctx.getResources().getStringArray(R.array.tiWenState);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type; the view type only decides which parts
        // onBindViewHolder fills.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_message_detail, parent, false);
        return new CircleViewHolder(view, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		final CircleViewHolder viewHolder = (CircleViewHolder)holder;
		final CircleDynamicBean bean = dataList.get(position);
		String content = bean.getContent();
		String headPortrait = bean.getMem_headpic();
		String time = bean.getCreate_time();
		// The avatar loads through Glide with full disk caching, a placeholder while loading, and
		// a circular crop.
		Glide.with(mContext).load(headPortrait).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new CircleImageTransformation(mContext)).into(viewHolder.headImage);
		viewHolder.timeText.setText(bean.getUpload_time());
		viewHolder.msgText.setText(bean.getMsg_content());

		// Content goes through ContentFormatter only when it is present; the next line hides the
		// view otherwise, so a recycled row shows no stale text.
		if (!TextUtils.isEmpty(content)) {
			viewHolder.contentText.setText(ContentFormatter.format(content));
		}
		viewHolder.contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

		// Record posts (type_data 3) hide the content text even when it is present.
		if(bean.getType_data() == 3) {
			viewHolder.contentText.setVisibility(View.GONE);
		}
		viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// checkLogin decides whether to go on with the current user; both click paths go
				// through it and start their activity with request code 7.
				if(UserUtils.checkLogin(MoliStartLogin.class,
						(KJActivity) mContext,
						user)){
					//用户中心
					Intent circle_personal = new Intent((KJActivity) mContext, MoliCirclePersonal.class);
					// The author's id and block flag travel as extras to the personal page.
					circle_personal.putExtra("userId", bean.getMem_userid());
					circle_personal.putExtra("isBlack", bean.getIsblack());
					((Activity) mContext).startActivityForResult(circle_personal, 7);
				}
			}
		});
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UserUtils.checkLogin(MoliStartLogin.class,
						(KJActivity) mContext,
						user)){
					showDetails(bean);
				}
			}
		});
		bean.getCurUserFavortId(String.valueOf(user.getUserid()));

		// The holder's view type was set from getItemViewType when the holder was created; it
		// chooses the extra block, 2 for pictures and 4 for health records.
		switch (viewHolder.viewType){
			case 2:
				List<String> pic_path = bean.getPic_path();
				// A null or empty picture list hides the grid, and a tap on any picture opens the
				// same details screen as a tap on the row.
				if (pic_path != null && pic_path.size() > 0) {
					viewHolder.multiImage.setVisibility(View.VISIBLE);
					viewHolder.multiImage.setList(pic_path);
					viewHolder.multiImage.setOnItemClickListener(new MultiImageView.OnImageClickListener() {
						@Override
						public void onImageClick(View view, int position) {
							showDetails(bean);
						}
					});
				}else{
					viewHolder.multiImage.setVisibility(View.GONE);
				}
				break;

			case 4:
				bindRecordData(viewHolder, bean);
				break;

			default:
				break;
		}

	}



	/**
	 * The whole bean is put into the Bundle as a Serializable under circleItem.
	 */
	private void showDetails(CircleDynamicBean bean){
		Intent circle_details = new Intent((KJActivity) mContext,MoliCircleDetails.class);
		Bundle b=new Bundle();
		b.putSerializable("circleItem", bean);
		circle_details.putExtras(b);
		((Activity) mContext).startActivityForResult(circle_details, 7);
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * Fills the health-record block from the bean's contentjson: value1 holds the measurement
	 * time, and type decides how value2 to value4 are read. Nothing in the block changes when
	 * contentjson is null.
	 */
	private void bindRecordData(CircleViewHolder viewHolder, final CircleDynamicBean bean) {



			final DatalistBean item = bean.getContentjson();
		//时间
		if(item!=null && item.getValue1().length()>0) {
			viewHolder.healthTimeText.setText("测量时间" + "   "
					+item.getValue1().substring(5, 16));
		}
		if(item!=null){

			// Both data lines are hidden first and each case shows only the lines it fills, so a
			// recycled row does not keep a line from another record type.
			viewHolder.healthData1Text.setVisibility(View.GONE);
			viewHolder.healthData2Text.setVisibility(View.GONE);
			String typeString = "";
			// type arrives as a string and is parsed here; the cases cover 1 to 7, and any other
			// number leaves both lines hidden and the icon unchanged.
			int typeValue = Integer.parseInt(item.getType());
			switch(typeValue){
			case 1:
				//血压
				typeString = String.format(mContext.getResources().
										getString(R.string.str_xueya_value),
								item.getValue2(), item.getValue3());
				SpannableStringBuilder style
						= new SpannableStringBuilder(typeString);
				// Styling and setText run only when the unit is found; the styled span runs from
				// offset 2 up to the unit.
				int index = typeString.indexOf("mmHg");
				if (index >= 0) {
					applyStyle(style, 2, index, mContext, 1);
					viewHolder.healthData1Text.setText(style);
				}

				//心率

				typeString = String.format(mContext.getResources().getString(R.string.str_xlv_value),
								item.getValue4());
				style= new SpannableStringBuilder(typeString);
				index=typeString.indexOf("bpm");
				if(index >=0){
					applyStyle(style, 2, index, mContext, 1);
					viewHolder.healthData2Text.setText(style);
				}

				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				viewHolder.healthData2Text.setVisibility(View.VISIBLE);
				viewHolder.healthIcon.setImageResource(R.mipmap.icon_record_history_bpressure);
				break;
			case 2:
				//血糖
				typeString = String.format(mContext.getResources().getString(R.string.str_xuetang_value),
						item.getValue3(),item.getValue2());
				style = new SpannableStringBuilder(typeString);
				// Here the styled range starts where value3 first appears in the formatted text
				// and ends at the mmol/L unit, instead of at a fixed offset.
				applyStyle(style, typeString.indexOf(item.getValue3()), typeString.indexOf("mmol/L"), mContext, 1);
				viewHolder.healthData1Text.setText(style);
				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				viewHolder.healthIcon.setImageResource(R.mipmap.icon_record_history_bsugar);
				break;
			case 3:
				//运动
				typeString = String.format(mContext.getResources().getString(R.string.str_sport_time_value),
						item.getValue3());
				style =new SpannableStringBuilder(typeString);
				// The duration is styled as a number from offset 4 up to the minutes unit; the
				// sport-type line below is styled from offset 4 to its end with the default style
				// (styleType 0).
				applyStyle(style, 4, typeString.indexOf("分钟"), mContext, 1);
				viewHolder.healthData1Text.setText(style);

				typeString = String.format(mContext.getResources().getString(R.string.str_sport_type_value),
						item.getValue2());
				style =new SpannableStringBuilder(typeString);
				applyStyle(style, 4, typeString.length(), mContext, 0);
				viewHolder.healthData2Text.setText(style);
				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				viewHolder.healthData2Text.setVisibility(View.VISIBLE);
				viewHolder.healthIcon.setImageResource(R.mipmap.icon_record_history_sport);
				break;
			case 4:
				// Sleep times take substring(11, 16) of value2 and value3, which is HH:mm for a
				// value shaped yyyy-MM-dd HH:mm:ss; a null or empty time shows 00:00.
				String  sackTime = mContext.getResources().getString(R.string.str_sack_time);
				String tempTime = item.getValue2();
				if(tempTime!=null && tempTime.length()> 0){
					sackTime = String.format(sackTime, tempTime.substring(11, 16));
				}else{
					sackTime = String.format(sackTime, "00:00");
				}
				SpannableStringBuilder tempStyle = new SpannableStringBuilder(sackTime);
				applyStyle(tempStyle, 4, sackTime.length(), mContext, 1);
				viewHolder.healthData1Text.setText(tempStyle);

				String getupTime = mContext.getResources().getString(R.string.str_getup_time);
				tempTime = item.getValue3();
				if(tempTime!=null && tempTime.length()> 0){
					getupTime = String.format(getupTime, tempTime.substring(11, 16));
				}else{
					getupTime = String.format(getupTime, "00:00");
				}
				tempStyle = new SpannableStringBuilder(getupTime);
				applyStyle(tempStyle, 4, getupTime.length(), mContext, 1);
				viewHolder.healthData2Text.setText(tempStyle);
				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				viewHolder.healthData2Text.setVisibility(View.VISIBLE);
				viewHolder.healthIcon.setImageResource(R.mipmap.icon_record_history_sleep);
				break;
			case 5:
				//体重
				typeString = String.format(mContext.getResources().getString(R.string.str_weight_value),
						item.getValue2());
				style= new SpannableStringBuilder(typeString);
				index = typeString.indexOf("kg");
				if(index >= 0){
					applyStyle(style, 2, index,mContext, 1);
					viewHolder.healthData1Text.setText(style);
					viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				}
				viewHolder.healthIcon.setImageResource(R.mipmap.icon_record_history_weight);
				break;
			case 6:
				//心情
				 style= new SpannableStringBuilder(item.getValue2());
				applyStyle(style, 0, item.getValue2().length(), mContext, 2);
				index = Integer.parseInt(item.getValue3());
				viewHolder.healthData1Text.setText(style);
				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				viewHolder.healthIcon.setImageResource(moodIcons.getResourceId(index, 1));
				break;
			case 7:
				//体温
				typeString = String.format(mContext.getResources().getString(R.string.str_temperature_value),
						item.getValue2());
				style= new SpannableStringBuilder(typeString);
				// The temperature value is styled from offset 2 up to the °c unit.
				index = typeString.indexOf("°c");
				applyStyle(style, 2, index, mContext, 1);
				viewHolder.healthData1Text.setText(style);
				viewHolder.healthData1Text.setVisibility(View.VISIBLE);
				// The icon index is the position of value3 among tiWenStates, read from
				// tiWenHistoryIcons with the same fallback of 1.
				index = MoliUtils.indexOfString(tiWenStates, item.getValue3());
				viewHolder.healthIcon.setImageResource(tiWenHistoryIcons.getResourceId(index, 1));
				break;
			}
		}
	}

	/**
	 * Every range gets the black_6 colour. styleType 1, 2 and 0 add the number, info or default
	 * text appearance, and any other value adds colour only. start and end are offsets into
	 * ssBuilder, with end exclusive.
	 */
	private void applyStyle(SpannableStringBuilder ssBuilder, int start, int end, Context context, int styleType){
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.black_6));
		ssBuilder.setSpan(span, start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if(styleType == 1){
			//num
			ssBuilder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_number), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(styleType == 2){
			//info
			ssBuilder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_info),start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(styleType == 0){
			//content
			ssBuilder.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_deault),start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	private Context mContext;
	private TypedArray moodIcons ;
	private TypedArray tiWenHistoryIcons;
	private String[] tiWenStates;
	private int lastPosition = -1;
}
