/*
 * Fills a RecyclerView with one person's circle posts, optionally preceded by a profile header
 * row. getItemCount and getItemViewType map adapter positions onto the inherited datas list by
 * subtracting headerCount, and onCreateViewHolder and onBindViewHolder choose a HeaderHolder for
 * type 0 and a CircleFeedViewHolder otherwise. The header shows the data passed to setPersonalInfo
 * and a follow button. Each post shows author, text, like and comment counts, and either an image
 * grid or a health-record summary. User actions go out through ActionCallback (unfollow, praise),
 * a CircleView delete listener, and an activity result request that opens the post details.
 */
package com.zc.molihealth.ui.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.ImagePager;
import com.zc.molihealth.ui.MoliCircleDetails;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.bean.PersonalInfoBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.circle.utils.ContentFormatter;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;
import com.zc.molihealth.ui.customview.CircleFeedViewHolder;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalCircleAdapter extends BaseCircleAdapter{

	/**
	 * Icon arrays read once in the constructor; moodIcons is indexed by the mood number of a
	 * record, historyIcons by the position of a temperature state within tiWenStates.
	 */
	private TypedArray moodIcons;
	private TypedArray historyIcons;
	/**
	 * State labels whose array index picks the matching icon in historyIcons.
	 */
	private String[] tiWenStates;
	private CustomDialog dialog;
	
	private Context context;

	/**
	 * 操作回调接口
	 */
	private ActionCallback callback;
	/**
	 * 得到当前登录用户
	 */
	private User currentUser = null;
	
	/**
	 * Id of the profile being shown; compared as a string with the current user's id to decide
	 * whether this is the user's own page.
	 */
	private String userId;

	/** 是否有头部 */
	private boolean hasHeader = true;

	/** 头部数量 */
	public static int headerCount = 1;

	/** 选中的索引 */
	private int pendingIndex = -1;

	private CustomDialog.DialogBuilder dialogBuilder;

	
	private CustomDialog unfollowDialog;
	
	
	/**
	 * When 1, opening post details and praising are refused with the is_black toast instead.
	 */
	private int status;



	/**
	 * 构造方法
	 * 
	 * @param ct
	 * @param callback
	 */
	public PersonalCircleAdapter(Context ct, ActionCallback callback, String userId, int myStatus, boolean hasHead) {
		// The resources and current user are read here once, so every bind reuses the same arrays
		// and user object.
		this.context = ct;
		currentUser = UserUtils.getUser(ct);
		moodIcons = ct.getResources().obtainTypedArray(R.array.moodIconCircle);
		historyIcons = ct.getResources().obtainTypedArray(R.array.tiWenHistory);
		tiWenStates = ct.getResources().getStringArray(R.array.tiWenState);
		this.callback = callback;
		this.userId = userId;
		this.status = myStatus;
		
		this.hasHeader = hasHead;
		// headerCount is static, so this write is shared by every instance; getItemCount sets it
		// again (to 0 or 1) from this adapter's own hasHeader.
		if(hasHeader){
			headerCount = 1;
		}
	}

	/**
	 * Profile shown in the header; while null the header keeps its inflated defaults and posts use
	 * their own author name and avatar.
	 */
	private PersonalInfoBean personalInfo;
	
	/**
	 * Only stores the bean; rows that are already bound show it after they are bound again.
	 */
	public void setPersonalInfo(PersonalInfoBean bean){
		this.personalInfo = bean;
	}

	@Override
    public int getItemViewType(final int position) {
    	// Maps post data types onto holder view types: type_data 3 gives 4 (health record), 2
    	// gives 2 (image grid), anything else gives 5 (text only). With a header, position 3 reads
    	// datas.get(2).
    	int res = 0;
		if (position == 0 && hasHeader) {
			headerCount = 1;
			res = 0;
		} else {
			CircleDynamicBean info = datas.get(position-headerCount);
			if(3 == info.getType_data()){
				res = 4;
			} else if(2 == info.getType_data()){
				res = 2;
			} else {
				res = 5;
			}
			
		}
		
		return res;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

    	// The view type is kept in the CircleFeedViewHolder so bindItem can later switch on it.
    	RecyclerView.ViewHolder rvh = null;
        if (viewType == 0) {
			View headView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.head_circle, parent, false);
			rvh = new HeaderHolder(headView);
		} else{
        	View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_circle_index, parent, false);
			rvh = new CircleFeedViewHolder(view, viewType);
		}

        return rvh;

    }

    @Override

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    	// The type is derived again from the position, so the header check here always matches the
    	// holder created for it.
    	if (getItemViewType(position) == 0) {
			bindHeader(holder);
		} else {
			bindItem(holder, position);
		}
    }


    @Override
    public int getItemCount() {
    	// Besides the count, this resets headerCount so the offsets used in getItemViewType and
    	// bindItem match this adapter; with a header, 5 posts give 6 rows.
    	int size = 0;
		if (hasHeader) {
			headerCount = 1;
			size = datas.size() + 1;
		} else {
			headerCount = 0;
			size = datas.size();
		}
    	return size;
    }
    
    /**
     * Indexed directly by getIs_fans(): 0, 1 and 2 select these three labels, and any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] followStates = {"已关注","关注","已拉黑"};

	/**
	 * 绑定头部视图
	 * 
	 * @param holder
	 */
	private void bindHeader(final RecyclerView.ViewHolder holder) {

		final HeaderHolder headHolder = (HeaderHolder) holder;
		// When personalInfo is null no header view is touched, and the click listener set below
		// returns without acting.
		if(personalInfo != null){
			Glide.with(context)
			.load(personalInfo.getMem_headpic())
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.mipmap.user)
			.transform(new CircleImageTransformation(context))
			.into(headHolder.headImage);
			headHolder.followButton.setText(followStates[personalInfo.getIs_fans()]);
			// Enabled is reset on every bind because state 2 disables the button, and a recycled
			// header must not stay disabled.
			headHolder.followButton.setEnabled(true);
			if(personalInfo.getIs_fans() == 2){
				headHolder.followButton.setSelected(true);
				headHolder.followButton.setTextColor(context.getResources().getColor(R.color.base_black3));
				headHolder.followButton.setEnabled(false);
			}else if(personalInfo.getIs_fans() == 0){
				
				headHolder.followButton.setSelected(true);
				headHolder.followButton.setTextColor(context.getResources().getColor(R.color.black_6));
			}else{
				headHolder.followButton.setSelected(false);
				headHolder.followButton.setTextColor(context.getResources().getColor(R.color.my_person_gold));
			}
			headHolder.followButton.setText(followStates[personalInfo.getIs_fans()]);
			// The number is joined to an empty string to compare it as text with userId; on the
			// user's own page the button is hidden.
			if(("" + currentUser.getUserid()).equals(userId)){//如果是用户自己
				headHolder.followButton.setVisibility(View.INVISIBLE);
			}
			headHolder.addressText.setText(personalInfo.getCity());
			// Sex values 0 and 1 show the man icon and every other value the woman icon, drawn to
			// the right of the city text.
			if(personalInfo.getMem_sex() == 0 || personalInfo.getMem_sex() == 1){
				Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_circle_man);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its intrinsic minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				headHolder.addressText.setCompoundDrawables(null, null, drawable, null);
			}else{
				Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_circle_woman);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				headHolder.addressText.setCompoundDrawables(null, null, drawable, null);
			}
			// Each count or body value is inserted into its string resource with String.format
			// before it is shown.
			String fans = String.format(
					(context.getResources()).getString(
							R.string.str_fans_count), String.valueOf(personalInfo.getFans()));
			headHolder.fansText.setText(fans);
			
			String follow = String.format(
					(context.getResources()).getString(
							R.string.str_follow_count), String.valueOf(personalInfo.getGuanzhu()));
			headHolder.followText.setText(follow);
			
			String age =  String.format(
					(context.getResources()).getString(
							R.string.str_age), personalInfo.getAge());
			headHolder.ageText.setText(age);
			
			String height =  String.format(
					(context.getResources()).getString(
							R.string.str_hegith), personalInfo.getShengao());
			headHolder.heightText.setText(height);
			
			String weight =  String.format(
					(context.getResources()).getString(
							R.string.str_weight), personalInfo.getTizhong());
			headHolder.weightText.setText(weight);
			
			
		}
		
		
		
		headHolder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(personalInfo == null){
					return;
				}
				// State 0 asks for confirmation before calling onUnfollow; every other state calls
				// onUnfollow directly, and the callback gets no state, so the receiver must decide
				// what to do.
				if(personalInfo.getIs_fans() == 0){
					showUnfollowDialog();
				}else{
					callback.onUnfollow();;
				}
			}
		});
		 
	}
	
	/**
	 * A new dialog is built on each tap; the positive button calls onUnfollow before dismissing,
	 * and touching outside does not cancel it.
	 */
	private void showUnfollowDialog() {
		CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(context);
		dialogBuilder.setTitle(R.string.str_msg_unfollow_title).
		  setMessage(R.string.str_msg_unfollow_info)
		  .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface di, int index) {
						di.dismiss();
						
					}
				}).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface di, int index) {
						callback.onUnfollow();
						
						di.dismiss();
					}
				});
		unfollowDialog = dialogBuilder.create();
		unfollowDialog.setCanceledOnTouchOutside(false);
		unfollowDialog.show();
	}

	/**
	 * 绑定内容视图
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindItem(final RecyclerView.ViewHolder holder, int position) {

		// pos is the index into datas, not the adapter position; the delete, praise and detail
		// listeners capture it, so callers receive a data index.
		final int pos = position -headerCount;
		CircleFeedViewHolder mholder = (CircleFeedViewHolder) holder;
		final CircleDynamicBean bean = datas.get(pos);


        bean.getLove_array();

	    final String content = bean.getContent();
	    String username = bean.getMem_name();
		// On a personal page every post has the same author, so the profile's name and avatar
		// replace the per-post values when available.
		username = personalInfo != null ? personalInfo.getMem_name() : username;
	    String imgurl = bean.getMem_headpic();
	    String postTime = bean.getCreate_time();
		String userImageUrl = personalInfo != null ? personalInfo.getMem_headpic() : imgurl;
	    
		String comment_total = String.format((context.getResources())
				.getString(R.string.str_comment_number), bean
				.getComment_num());
		mholder.commentText.setText(comment_total);
		mholder.loveText.setText("" +bean.getLove_num());
		// The extra info view is hidden for every post in this adapter.
		mholder.extraInfo.setVisibility(View.GONE);
		
		 //设置用户头像

		Glide.with(context)

		  .load(userImageUrl)
		
		  .diskCacheStrategy(DiskCacheStrategy.ALL)
		  .placeholder(R.mipmap.user)
		  .transform(new CircleImageTransformation(context))
		  .into(mholder.headImage);
		
		mholder.nameText.setText(username);
		
		mholder.timeText.setText(StringUtils.friendlyTime(postTime));
		
		// Text is formatted only when present; visibility is then set from the same test, and
		// health records (type 3) hide it regardless, since they show their own fields.
		if(!TextUtils.isEmpty(content)){
			mholder.contentText.setText(ContentFormatter.format(content));
		}
		 mholder.contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		if(bean.getType_data() == 3){
			mholder.contentText.setVisibility(View.GONE);
		}

		 
		//数据与组件绑定
        if(String.valueOf(currentUser.getUserid()).equals(userId)){
			// Deleting is offered only when the viewer is the owner of this profile.
			mholder.deleteView.setVisibility(View.VISIBLE);
		}else{
			mholder.deleteView.setVisibility(View.GONE);
		}
        
       
		mholder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no delete listener set, the tap does nothing; otherwise the choice dialog
				// gets the post id and the data index.
				if(deleteListener != null){
					MoliUtils.showChoiceDialog(deleteListener, bean.getId(), pos, context);
				}
			}
		});
		
		mholder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 头像点击不做处理
			}
		});
		
		
		mholder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The details screen opens with the serialized post under "circleItem" and request
				// code 7, so the result reaches the hosting activity; context must be an Activity
				// (and a KJActivity) or the casts throw ClassCastException.
				if (status != 1) {
					Intent xIntent = new Intent((KJActivity)context,
							MoliCircleDetails.class);
					Bundle mBundle=new Bundle();
					mBundle.putSerializable("circleItem", bean);
					xIntent.putExtras(mBundle);
					((Activity)context).startActivityForResult(xIntent, 7);
				} else {
					ViewInject.toast(
							context,
							context.getResources().getString(R.string.is_black));
				}
			}
		});
		
		// An empty id means the current user has not liked this post; it chooses the icon below
		// and is passed unchanged to onPraise with the data index.
		final String curUserFavortId = bean.getCurUserFavortId(String.valueOf(currentUser.getUserid()));
		mholder.loveText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (status != 1) {
					callback.onPraise(pos, curUserFavortId);
				} else {
					ViewInject.toast(
							context,
							context.getResources().getString(R.string.is_black));
				}
				
			}
		});
		
		// The like icon is drawn to the left of the count, filled when the user's like id is
		// present and outlined when it is not.
		if(!TextUtils.isEmpty(curUserFavortId)){
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_home_like_clicked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mholder.loveText.setCompoundDrawables(drawable, null, null, null);
		}else {
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_home_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mholder.loveText.setCompoundDrawables(drawable, null, null, null);
		}
		
		
		// The switch works on the holder's stored view type; type 5 posts need nothing beyond the
		// common fields bound above.
		mholder.extraLabel.setVisibility(View.GONE);
		switch (mholder.viewType) {
			case 2:
				// The grid's tag holds the picture list it was last built from; when the new list
				// has the same elements per MoliUtils.isSameElements, the grid and its listener
				// are left as they are.
				ArrayList<String> picTag = (ArrayList<String>) mholder.multiImageView.getTag();
				final List<String> pic_path = bean.getPic_path();
				if(picTag == null){
					mholder.multiImageView.setTag(pic_path);
					// A null or empty picture list hides the grid instead of building it.
					if(pic_path == null || pic_path.size() <= 0){
						mholder.multiImageView.setVisibility(View.GONE);
					}else{
						mholder.multiImageView.setVisibility(View.VISIBLE);
						mholder.multiImageView.setList(pic_path);
					
						mholder.multiImageView.setOnItemClickListener(new MultiImageView.OnImageClickListener(){
							@Override
							public void onImageClick(View view, int position) {
								// The tapped cell's measured size goes to ImagePager together with
								// the full path list and the tapped index.
								ImageSize imageSize = new ImageSize(view.getMeasuredWidth(),view.getMeasuredHeight());
								ImagePager.start(context, pic_path,position, imageSize);
							}
						});
					
					}
				}else if(!MoliUtils.isSameElements(picTag,pic_path)){
					mholder.multiImageView.setTag(pic_path);
					if(pic_path == null || pic_path.size() <= 0){
						mholder.multiImageView.setVisibility(View.GONE);
					}else{
						mholder.multiImageView.setVisibility(View.VISIBLE);
						mholder.multiImageView.setList(pic_path);
					
						mholder.multiImageView.setOnItemClickListener(new MultiImageView.OnImageClickListener(){
							@Override
							public void onImageClick(View view, int position) {
								ImageSize imageSize = new ImageSize(view.getMeasuredWidth(),view.getMeasuredHeight());
								ImagePager.start(context, pic_path,position, imageSize);
							}
						});
					
					}
				
				}
			break;
			case 4:
				bindHealthRecord(mholder,bean);
			break;
		
		}
		
	}
	
	private void bindHealthRecord(CircleFeedViewHolder mholder, CircleDynamicBean bean) {
		DatalistBean object = bean.getContentjson();
		// Characters 5 to 15 are kept, which for a value shaped like yyyy-MM-dd HH:mm:ss is the
		// MM-dd HH:mm part; a non-empty value shorter than 16 characters throws
		// StringIndexOutOfBoundsException.
		if(object != null && object.getValue1() != null && object.getValue1().length() > 0){
			mholder.measureTimeText.setText("测量时间   " + object.getValue1().substring(5, 16));
		}
		if(object != null){
			// Both value lines are hidden first so a recycled holder cannot keep a previous
			// record's second line; each case shows again only the lines it fills.
			mholder.firstValueText.setVisibility(View.GONE);
			mholder.secondValueText.setVisibility(View.GONE);
			// The record type is parsed from text, so a non-numeric type throws
			// NumberFormatException; unknown numbers fall to default and leave both lines hidden.
			switch (Integer.parseInt(object.getType())) {
			case 2:
				String strSugar = String.format(context.getResources().getString(R.string.str_xuetang_value), object.getValue3(), object.getValue2());
				SpannableStringBuilder spannableSugar = new SpannableStringBuilder(strSugar);
				// The span runs from the first place value3 appears up to "mmol/L"; if either is
				// not found, indexOf gives -1 and setSpan throws.
				applySpans(spannableSugar, strSugar.indexOf(object.getValue3()), strSugar.indexOf("mmol/L"), context,1);
				mholder.firstValueText.setText(spannableSugar);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(R.mipmap.icon_record_history_bsugar);
				break;
			case 1:
				String strBP = String.format(context.getResources().getString(R.string.str_xueya_value), object.getValue2(), object.getValue3());
				SpannableStringBuilder spannableBp = new SpannableStringBuilder(strBP);
				// Start 2 skips the first two characters of the formatted text, so only the value
				// up to the "mmHg" unit is styled.
				applySpans(spannableBp, 2, strBP.indexOf("mmHg"), context,1);
				mholder.firstValueText.setText(spannableBp);
				
				String strBpm = String.format(context.getResources().getString(R.string.str_xlv_value), object.getValue4());
				SpannableStringBuilder spannableBpm = new SpannableStringBuilder(strBpm);
				applySpans(spannableBpm, 2, strBpm.indexOf("bpm"), context,1);
				mholder.secondValueText.setText(spannableBpm);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.secondValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(R.mipmap.icon_record_history_bpressure);
				break;
			case 7:
				String strTemperature = String.format(context.getResources().getString(R.string.str_temperature_value), object.getValue2());
				SpannableStringBuilder spannableString = new SpannableStringBuilder(strTemperature);
				applySpans(spannableString, 2, strTemperature.indexOf("°c"), context,1);
				mholder.firstValueText.setText(spannableString);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				
				// The position of value3 among tiWenStates selects the icon; getResourceId returns
				// 1 when that slot holds no resource.
				int tiwenStatus = MoliUtils.indexOfString(tiWenStates, object.getValue3());
				mholder.recordIcon.setImageResource(historyIcons.getResourceId(tiwenStatus, 1));
				
				
				break;
			case 4:
				String strSackTime = context.getResources().getString(R.string.str_sack_time);
				String sackTimeString = null;
				if(object.getValue2() != null && object.getValue2().length() > 0){
					// Characters 11 to 15 are kept, the HH:mm part for a value shaped like
					// yyyy-MM-dd HH:mm:ss; a null or empty value shows "00:00" instead.
					sackTimeString = String.format(strSackTime, object.getValue2().substring(11, 16));
					
				}else{
					sackTimeString = String.format(strSackTime, "00:00");
				}
				SpannableStringBuilder sackTime = new SpannableStringBuilder(sackTimeString);
				// From index 4 to the end, so the time after the four leading characters is
				// styled.
				applySpans(sackTime, 4, sackTimeString.length(), context,1);
				mholder.firstValueText.setText(sackTime);
				
				String strGetUpTime = context.getResources().getString(R.string.str_getup_time);
				String getUpTimeString = null;
				if(object.getValue3() != null && object.getValue3().length() > 0){
					getUpTimeString = String.format(strGetUpTime, object.getValue3().substring(11, 16));
				}else{
					getUpTimeString = String.format(strGetUpTime, "00:00");
				}
				SpannableStringBuilder getUpTime = new SpannableStringBuilder(getUpTimeString);
				applySpans(getUpTime,4, getUpTimeString.length(), context,1);
				mholder.secondValueText.setText(getUpTime);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.secondValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(R.mipmap.icon_record_history_sleep);
				break;
			case 6:
				SpannableStringBuilder moodContent = new SpannableStringBuilder(object.getValue2());
				// value3 is parsed as the mood index into moodIcons, while the whole value2 text
				// is styled with the info appearance (style 2).
				int mood = Integer.parseInt(object.getValue3());
				applySpans(moodContent, 0, object.getValue2().length(), context,2);
				mholder.firstValueText.setText(moodContent);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(moodIcons.getResourceId(mood, 1));
				break;
			case 3:
				String strSport = String.format(context.getResources().getString(R.string.str_sport_time_value), object.getValue3());
				SpannableStringBuilder sport = new SpannableStringBuilder(strSport);
				applySpans(sport, 4, strSport.indexOf("分钟"), context,1);
				mholder.firstValueText.setText(sport);
				
				String sportType = String.format(context.getResources().getString(R.string.str_sport_type_value), object.getValue2());
				SpannableStringBuilder sportTypeVal = new SpannableStringBuilder(sportType);
				// The sport type uses the default appearance (style 0) rather than the bold number
				// style used for the minutes.
				applySpans(sportTypeVal, 4, sportType.length(), context,0);
				mholder.secondValueText.setText(sportTypeVal);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.secondValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(R.mipmap.icon_record_history_sport);
				break;
			case 5:
				String strWeight = String.format(context.getResources().getString(R.string.str_weight_value), object.getValue2());
				SpannableStringBuilder weight = new SpannableStringBuilder(strWeight);
				applySpans(weight, 2, strWeight.indexOf("kg"), context,1);
				mholder.firstValueText.setText(weight);
				mholder.firstValueText.setVisibility(View.VISIBLE);
				mholder.recordIcon.setImageResource(R.mipmap.icon_record_history_weight);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set from outside through setDeleteListener; while null, delete taps are ignored.
	 */
	private CircleView deleteListener;
	
	public void setDeleteListener(CircleView deleteListener){
		this.deleteListener = deleteListener;
	}

	/**
	 * Implemented by the screen that hosts the list; onPraise receives a data index, not an
	 * adapter position.
	 */
	public interface ActionCallback {
		
		void onUnfollow();
		
		void onPraise(int position, String curUserFavortId);
	}

	/**
	 * Looks up the header's child views once, so bindHeader only sets their contents.
	 */
	public class HeaderHolder extends RecyclerView.ViewHolder {

		public ImageView headImage;
		public Button followButton;
		public TextView addressText;
		public TextView fansText;
		public TextView followText;
		public TextView ageText;
		public TextView heightText;
		public TextView weightText;

		public HeaderHolder(View itemView) {
			super(itemView);
			headImage = (ImageView) itemView.findViewById(R.id.iv_cp_head);
			followButton = (Button) itemView.findViewById(R.id.bt_follow);
			addressText = (TextView) itemView.findViewById(R.id.tv_cp_address);
			fansText = (TextView) itemView.findViewById(R.id.tv_fans_number);
			followText = (TextView) itemView.findViewById(R.id.tv_follow_number);
			
			ageText = (TextView) itemView.findViewById(R.id.tv_cp_age);
			heightText = (TextView) itemView.findViewById(R.id.tv_cp_height);
			weightText = (TextView) itemView.findViewById(R.id.tv_cp_weight);
		}

	}
	

	/**
	 * A colour span always covers start to end; style 1 adds the number appearance plus bold
	 * italic, 2 the info appearance, 0 the default appearance, and any other value keeps colour
	 * only. end is exclusive, and start greater than end or outside the text makes setSpan throw.
	 */
	private void applySpans(SpannableStringBuilder texStrings, int start, int end,Context context,int style){
		texStrings.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_6)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if(style == 1){
			texStrings.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_number), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			texStrings.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(style == 2){
			texStrings.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_info), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(style == 0){
			texStrings.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_deault), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	

}
