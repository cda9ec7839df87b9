/*
 * Binds a mixed feed of circle posts into RecyclerView rows and picks a row variant from each
 * item's type_data: health-data posts, image posts, user cards and plain posts. onBindViewHolder
 * fills a shared header (avatar, name, time, text, like and comment counts, delete icon) for every
 * item whose type_data is not 6. It then dispatches on the holder's view type to bindHealthData,
 * bindUserItem or the image grid. Clicks go outward: likes to the FavorListener, follow toggles to
 * the FollowListener, and deletes through the CircleView to a choice dialog. Navigation starts
 * activities with request code 7. The current user and the icon and state-name resource arrays are
 * loaded once in the constructor and shared by all bindings.
 */
package com.zc.molihealth.ui.circle.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.ImagePager;
import com.zc.molihealth.ui.MoliCircleDetails;
import com.zc.molihealth.ui.MoliCirclePersonal;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.circle.utils.ContentFormatter;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;
import com.zc.molihealth.ui.customview.CircleFeedViewHolder;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every click handler is an anonymous listener that captures the bean and position of the current
 * binding, so each rebind of a recycled holder replaces the handlers it set before.
 */
public class CircleAdapter extends BaseCircleAdapter {
	/**
	 * Receives like clicks. It is also tested with instanceof SupportFragment so that detail and
	 * profile screens start from that fragment and their results return to it rather than to the
	 * activity.
	 */
	private FavorListener favorListener;
	/**
	 * Optional. When it is null the delete icon still appears on the user's own posts, but tapping
	 * it does nothing.
	 */
	private CircleView deleteListener;
	/**
	 * Read once in the constructor and never reassigned. It is used for every ownership
	 * comparison, favour lookup and login check.
	 */
	private User currentUser = null;
	private Context context;
	private FollowListener followListener;
	private int selectedPosition = -1;
	/**
	 * Indexed directly by the integer parsed from value3 of a mood record.
	 */
	private TypedArray moodIcons;
	/**
	 * Parallel to stateNames: the position of a temperature state name in stateNames selects the
	 * icon at the same index here.
	 */
	private TypedArray historyIcons;
	private String[] stateNames;

	public interface FavorListener {
		/**
		 * circleId is whatever getCurUserFavortId returned for the current user at bind time; the
		 * adapter treats an empty value as not yet liked.
		 */
		public void onFavor(int position, String circleId);

	}

	public interface FollowListener {
		/**
		 * isFollow is 0 when the button switches to the followed label and 1 when it switches
		 * back; userId is the current user and focusId is the card's user.
		 */
		public void onFollow(int isFollow, int userId, int focusId);

	}

	public CircleAdapter(Context context, FavorListener favorListener) {
		this.context = context;
		currentUser = UserUtils.getCurrentUser(context);
		moodIcons = context.getResources().obtainTypedArray(R.array.moodIconCircle);
		historyIcons = context.getResources().obtainTypedArray(R.array.tiWenHistory);
		stateNames = context.getResources().getStringArray(R.array.tiWenState);
		this.favorListener = favorListener;
	}

	/**
	 * Maps type_data to a view type: 3 becomes 4 (health data), 2 stays 2 (images), 6 stays 6
	 * (user card), and any other value becomes 0, which gets only the shared header.
	 */
	@Override public int getItemViewType(int position) {
		CircleDynamicBean bean = dataList.get(position);
		if (3 == bean.getType_data()) {
			return 4;
		} else if (2 == bean.getType_data()) {
			return 2;
		} else if (6 == bean.getType_data()) {
			return 6;
		}
		return 0;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All variants inflate the same layout; the holder keeps viewType, and onBindViewHolder
		// switches on it to decide which section to fill.
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_index, parent, false);
		CircleFeedViewHolder holder = new CircleFeedViewHolder(view, viewType);
		return holder;
	}

	@Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final CircleFeedViewHolder viewHolder = (CircleFeedViewHolder)holder;
		final CircleDynamicBean bean = dataList.get(position);
		// User cards (type_data 6) skip the whole post header, and bindUserItem hides the parts of
		// the layout they don't use.
		if ((dataList.get(position)).getType_data() != 6) {
			bean.getLove_array();
			String feedContent = bean.getContent();
			String mem_name = bean.getMem_name();
			String mem_headpic = bean.getMem_headpic();
			String create_time = bean.getCreate_time();
			String commentNum = String.format(context.getResources().getString(R.string.str_comment_number), bean.getComment_num());
			viewHolder.commentTextView.setText(commentNum);
			viewHolder.likeTextView.setText(bean.getLove_num() + "");
			//circle not  flickering
			String tag = (String)viewHolder.headImageView.getTag();
			if (null == tag) {
				viewHolder.headImageView.setTag(mem_headpic);
				Glide.with(context).load(mem_headpic).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(context)}).into(viewHolder.headImageView);
			} else if (!tag.equals(mem_headpic)) {
				viewHolder.headImageView.setTag(mem_headpic);
				Glide.with(context).load(mem_headpic).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(context)}).into(viewHolder.headImageView);
			}
			viewHolder.nameTextView.setText(mem_name);
			viewHolder.timeTextView.setText(StringUtils.friendlyTime(create_time));

			// Formatting runs only for non-empty text; the next line hides the view for empty
			// text, so stale text from an earlier binding is never seen.
			if (!TextUtils.isEmpty(feedContent)) {
				viewHolder.contentTextView.setText(ContentFormatter.format(feedContent));
			}
			viewHolder.contentTextView.setVisibility(TextUtils.isEmpty(feedContent) ? View.GONE : View.VISIBLE);
			// Health-data posts always hide the text body, even when content is present.
			if (3 == bean.getType_data()) {
				viewHolder.contentTextView.setVisibility(View.GONE);
			}
			// Reattached on every bind so the long-press copy dialog reads from this holder's
			// current text view.
			bindCopyListener(viewHolder);
			if (1 == bean.getIs_gov()) {
				viewHolder.authStateTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.authStateTextView.setVisibility(View.GONE);
			}
			// The user id is compared as a string with mem_userid, so the delete icon appears only
			// on posts whose author id text matches exactly.
			if (String.valueOf(currentUser.getUserid()).equals(bean.getMem_userid())) {
				viewHolder.deleteImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteImageView.setVisibility(View.GONE);
			}

			// 删除该条动态
			viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (deleteListener != null) {
						// Passes the post id and adapter position so the CircleView can remove the
						// right entry after the user confirms.
						MoliUtils.showChoiceDialog(deleteListener, bean.getId(), position, context);
					}
				}
			});

			// 跳转个人主页
			viewHolder.headImageView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// checkLogin gates navigation; when it returns false nothing else happens
					// here.
					if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity)context, currentUser)) {
						Intent intent = new Intent((KJActivity)context, MoliCirclePersonal.class);
						intent.putExtra("userId", bean.getMem_userid());
						intent.putExtra("isBlack", bean.getIsblack());
						// The request code 7 result goes to the fragment's onActivityResult when
						// the FavorListener is a SupportFragment; otherwise the context is cast to
						// Activity and receives it.
						if (favorListener instanceof SupportFragment) {
							((Fragment)favorListener).startActivityForResult(intent, 7);
						} else {
							((Activity)context).startActivityForResult(intent, 7);
						}
					}
				}
			});

			// 跳转动态详情
			viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity)context, currentUser)) {
						// Posts flagged with isblack 1 show a toast instead of opening details;
						// the same guard applies to likes below.
						if (bean.getIsblack() != 1) {
							Intent intent = new Intent((KJActivity)context, MoliCircleDetails.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("circleItem", bean);
							intent.putExtras(bundle);
							if (favorListener instanceof SupportFragment) {
								((Fragment)favorListener).startActivityForResult(intent, 7);
							} else {
								((Activity)context).startActivityForResult(intent, 7);
							}
						} else {
							ViewInject.toast(context, context.getResources().getString(R.string.is_black));
						}
					}
				}
			});

			// Computed once per bind and captured by the like handler, so a tap reports the favour
			// state as of the last bind, not any change made since.
			final String curUserFavortId = bean.getCurUserFavortId(String.valueOf(currentUser.getUserid()));
			// 点赞
			viewHolder.likeTextView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity)context, currentUser)) {
						if (bean.getIsblack() != 1) {
							// The adapter does not toggle the icon or count itself; they change
							// only when the listener updates the data and the row is bound again.
							favorListener.onFavor(position, curUserFavortId);
						} else {
							ViewInject.toast(context, context.getResources().getString(R.string.is_black));
						}
					}
				}
			});
			// A non-empty id means the current user already liked the post, so the filled icon is
			// shown.
			if (!TextUtils.isEmpty(curUserFavortId)) {
				Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_home_like_clicked);
				// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are
				// set to its intrinsic minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.likeTextView.setCompoundDrawables(drawable, null, null, null);
			} else {
				Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_home_like);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.likeTextView.setCompoundDrawables(drawable, null, null, null);
			}
			// The URL tip is always hidden for post rows.
			viewHolder.urlTipTextView.setVisibility(View.GONE);
		}

		// fill bottom: 4 健康数据, 6 用户, 2 图片
		switch (viewHolder.viewType) {
		// Dispatch uses the view type stored in the holder, which getItemViewType derived from the
		// same item.
		case 4:
			bindHealthData(viewHolder, bean);
			break;
		case 6:
			bindUserItem(viewHolder, bean, position);
			break;
		case 2:
			final List<String> picPath = bean.getPic_path();
			// The tag caches the last bound picture list so the grid is rebuilt only when the list
			// changes; with an unchanged list the existing grid and click listener stay as they
			// are.
			ArrayList<String> cache = (ArrayList<String>)viewHolder.multiImageView.getTag();
			if (null == cache) {
				viewHolder.multiImageView.setTag(picPath);
				if (null != picPath && picPath.size() > 0) {
					viewHolder.multiImageView.setVisibility(View.VISIBLE);
					viewHolder.multiImageView.setList(picPath);
					viewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnImageClickListener() {
						// This position parameter is the tapped image's index inside the grid, not
						// the adapter position; it and the view's measured size go to ImagePager.
						@Override public void onImageClick(View view, int position) {
							ImageSize imageSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
							ImagePager.start(context, picPath, position, imageSize);
						}
					});
				} else {
					viewHolder.multiImageView.setVisibility(View.GONE);
				}
			} else if (!MoliUtils.isSameElements(cache, picPath)) {
				viewHolder.multiImageView.setTag(picPath);
				if (null != picPath && picPath.size() > 0) {
					viewHolder.multiImageView.setVisibility(View.VISIBLE);
					viewHolder.multiImageView.setList(picPath);
					viewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnImageClickListener() {
						@Override public void onImageClick(View view, int position) {
							ImageSize imageSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
							ImagePager.start(context, picPath, position, imageSize);
						}
					});
				} else {
					viewHolder.multiImageView.setVisibility(View.GONE);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * A long press on the inner comment text opens the copy dialog.
	 */
	private void bindCopyListener(final CircleFeedViewHolder holder) {
		holder.contentTextView.getCommentText().setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				Log.e("copy", "getCommentText:---holder- ");
				showCopyDialog(holder);
				// Returning false leaves the long click unconsumed, so other long-click handling
				// on the view can still run.
				return false;
			}
		});
	}

	/**
	 * The dialog can be closed only by choosing an item or the cancel button, because touches
	 * outside it are ignored.
	 */
	public Dialog showCopyDialog(final CircleFeedViewHolder holder) {
		final String[] items = {"复制"};
		Dialog dialog = new AlertDialog.Builder(context).setTitle("提示").setNegativeButton("取消", null).setItems(items, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				// Copies what the text view displays at tap time, which is the formatted content
				// rather than the raw post string.
				copyToClipboard(holder.contentTextView.getCommentText().getText().toString(), context);
				ViewInject.toast(context, "文本已复制到粘贴板");
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void copyToClipboard(String text, Context context) {
		((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text.trim());
	}

	/**
	 * The user card reuses the post layout, so the article, user-info and text sections are hidden
	 * to leave only the attention row.
	 */
	private void bindUserItem(final CircleFeedViewHolder holder, final CircleDynamicBean bean, final int position) {
		holder.articleInfoLayout.setVisibility(View.GONE);
		holder.userInfoLayout.setVisibility(View.GONE);
		holder.contentTextView.setVisibility(View.GONE);

		Glide.with(context).load(bean.getMem_headpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(context)}).into(holder.attentionIconImageView);
		holder.attentionNameTextView.setText(bean.getMem_name());
		// The follow button is made invisible but still takes up space on the card for the user's
		// own entry.
		if (currentUser.getUserid() == bean.getUserid()) {
			holder.attentionStateTextView.setVisibility(View.INVISIBLE);
		} else {
			holder.attentionStateTextView.setVisibility(View.VISIBLE);
		}

		// Values other than 0 and 1 set no label, so the recycled holder keeps the label and
		// selection from its previous binding.
		if (bean.getIsfocus() == 0) {
			holder.attentionStateTextView.setText("未关注");
			holder.attentionStateTextView.setSelected(true);
		} else if (bean.getIsfocus() == 1) {
			holder.attentionStateTextView.setSelected(false);
			holder.attentionStateTextView.setText("已关注");
		}
		holder.attentionStateTextView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The selected state stands for not followed: a tap flips the label and selection
				// right away and then reports the new choice, without waiting for a server reply.
				if (holder.attentionStateTextView.isSelected()) {
					holder.attentionStateTextView.setSelected(false);
					holder.attentionStateTextView.setText("已关注");
					followListener.onFollow(0, currentUser.getUserid(), bean.getUserid());
				} else {
					holder.attentionStateTextView.setSelected(true);
					holder.attentionStateTextView.setText("未关注");
					followListener.onFollow(1, currentUser.getUserid(), bean.getUserid());
				}
			}
		});
		holder.searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (UserUtils.checkLogin(MoliStartLogin.class, (KJActivity)context, currentUser)) {
					Intent intent = new Intent((KJActivity)context, MoliCirclePersonal.class);
					intent.putExtra("userId", bean.getUserid() + "");
					intent.putExtra("isBlack", bean.getIsblack());
					// The adapter position is sent along so the profile screen can report back
					// which card it was opened from; this path always starts from the activity.
					intent.putExtra("position", position);
					((Activity)context).startActivityForResult(intent, 7);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return dataList.size();
	}

	public void setFollowListener(FollowListener followListener) {
		this.followListener = followListener;
	}

	/**
	 * 对健康数据显示进行处理
	 */
	private void bindHealthData(CircleFeedViewHolder viewHolder, CircleDynamicBean bean) {
		// Nothing below the time line is changed when contentjson is null, so the health views
		// keep their earlier content.
		DatalistBean healthData = bean.getContentjson();
		// substring(5, 16) expects a value laid out like yyyy-MM-dd HH:mm:ss and keeps the MM-dd
		// HH:mm part.
		if (healthData != null && healthData.getValue1().length() > 0)
			viewHolder.healthTimeTextView.setText("测量时间" + "   " + healthData.getValue1().substring(5, 16));

		if (healthData != null) {
			// Both value rows are hidden first, and each case shows only the rows it fills.
			viewHolder.healthData1TextView.setVisibility(View.GONE);
			viewHolder.healthData2TextView.setVisibility(View.GONE);

			// 1 血压, 2 血糖, 3 运动, 4 睡眠, 5 体重, 6 心情, 7 体温
			switch (Integer.parseInt(healthData.getType())) {
			case 1:
				String pressData = String.format(context.getResources().getString(R.string.str_xueya_value), healthData.getValue2(), healthData.getValue3());
				SpannableStringBuilder pressureSpan = new SpannableStringBuilder(pressData);
				// The bold number style covers the text from offset 2 up to the unit. If mmHg is
				// missing, the row keeps its old text, though it is still shown below.
				int index = pressData.indexOf("mmHg");
				if (index >= 0) {
					applyDataSpan(pressureSpan, 2, index, context, 1);
					viewHolder.healthData1TextView.setText(pressureSpan);
				}
				String xlvData = String.format(context.getResources().getString(R.string.str_xlv_value), healthData.getValue4());
				SpannableStringBuilder heartRateSpan = new SpannableStringBuilder(xlvData);
				index = xlvData.indexOf("bpm");
				if (index >= 0) {
					applyDataSpan(heartRateSpan, 2, index, context, 1);
					viewHolder.healthData2TextView.setText(heartRateSpan);
				}

				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
				viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_bpressure);
				break;
			case 2:
				// Blood sugar passes value3 before value2 to the format, and the styled span
				// starts wherever value3 first appears in the result and ends at mmol/L.
				String sugarData = String.format(context.getResources().getString(R.string.str_xuetang_value), healthData.getValue3(), healthData.getValue2());
				SpannableStringBuilder sugarSpan = new SpannableStringBuilder(sugarData);
				index = sugarData.indexOf("mmol/L");
				applyDataSpan(sugarSpan, sugarData.indexOf(healthData.getValue3()), index, context, 1);
				viewHolder.healthData1TextView.setText(sugarSpan);

				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_bsugar);
				break;
			case 5:
				String weightData = String.format(context.getResources().getString(R.string.str_weight_value), healthData.getValue2());
				SpannableStringBuilder weightSpan = new SpannableStringBuilder(weightData);
				index = weightData.indexOf("kg");
				if (index >= 0) {
					applyDataSpan(weightSpan, 2, index, context, 1);
					viewHolder.healthData1TextView.setText(weightSpan);
					// The weight row is shown only when kg is found; otherwise it stays hidden
					// from the reset above.
					viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				}

				viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_weight);
				break;
			case 7:
				String temperatureData = String.format(context.getResources().getString(R.string.str_temperature_value), healthData.getValue2());
				SpannableStringBuilder temperatureSpan = new SpannableStringBuilder(temperatureData);
				// The number span ends at the °c unit text.
				index = temperatureData.indexOf("°c");
				applyDataSpan(temperatureSpan, 2, index, context, 1);
				viewHolder.healthData1TextView.setText(temperatureSpan);
				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				// Finds the temperature state name in stateNames, and the icon at that same index
				// in historyIcons is used.
				int stateIconPos = MoliUtils.indexOfString(stateNames, healthData.getValue3());
				viewHolder.healthIconImageView.setImageResource(historyIcons.getResourceId(stateIconPos, 1));
				break;
			case 3:
				// The number span starts at offset 4 and ends at the text of the minutes unit.
				String sportTime = String.format(context.getResources().getString(R.string.str_sport_time_value), healthData.getValue3());
				SpannableStringBuilder sportTimeSpan = new SpannableStringBuilder(sportTime);
				index = sportTime.indexOf("分钟");
				applyDataSpan(sportTimeSpan, 4, index, context, 1);
				viewHolder.healthData1TextView.setText(sportTimeSpan);
				String sportType = String.format(context.getResources().getString(R.string.str_sport_type_value), healthData.getValue2());
				SpannableStringBuilder sportTypeSpan = new SpannableStringBuilder(sportType);
				// The sport type is styled as info from offset 4 to the end of the string.
				applyDataSpan(sportTypeSpan, 4, sportType.length(), context, 2);
				viewHolder.healthData2TextView.setText(sportTypeSpan);

				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
				viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_sport);
				break;
			case 4:
				String sleepStart = context.getResources().getString(R.string.str_sack_time);
				String beginSleep = healthData.getValue2();
				String sleepTime;
				// A missing or empty time shows 00:00; otherwise substring(11, 16) takes HH:mm
				// from a yyyy-MM-dd HH:mm:ss value, so shorter values throw.
				if (beginSleep == null || (beginSleep != null && beginSleep.length() <= 0))
					sleepTime = String.format(sleepStart, "00:00");
				else
					sleepTime = String.format(sleepStart, beginSleep.substring(11, 16));
				SpannableStringBuilder sleepSpan = new SpannableStringBuilder(sleepTime);
				applyDataSpan(sleepSpan, 4, sleepTime.length(), context, 1);
				viewHolder.healthData1TextView.setText(sleepSpan);
				sleepStart = context.getResources().getString(R.string.str_getup_time);
				String getupSleep = healthData.getValue3();
				if (getupSleep == null || (getupSleep != null && getupSleep.length() <= 0))
					sleepTime = String.format(sleepStart, "00:00");
				else
					sleepTime = String.format(sleepStart, getupSleep.substring(11, 16));
				SpannableStringBuilder getupSpan = new SpannableStringBuilder(sleepTime);
				applyDataSpan(getupSpan, 4, sleepTime.length(), context, 1);
				viewHolder.healthData2TextView.setText(getupSpan);

				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
				viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_sleep);
				break;
			case 6:
				// value3 holds the mood index for the icon, while value2 is the displayed text,
				// which is styled bold in full.
				int moodIndex = Integer.parseInt(healthData.getValue3());
				SpannableStringBuilder moodSpan = new SpannableStringBuilder(healthData.getValue2());
				applyDataSpan(moodSpan, 0, healthData.getValue2().length(), context, 1);
				viewHolder.healthData1TextView.setText(moodSpan);
				viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
				viewHolder.healthIconImageView.setImageResource(moodIcons.getResourceId(moodIndex, 1));
				break;
			}
		}

	}

	/**
	 * 设置健康数据文字的颜色和样式
	 */
	private void applyDataSpan(SpannableStringBuilder spannableString, int start, int end, Context context, int type/*1 for number,2 for info,0 for default*/) {
		// EXCLUSIVE_INCLUSIVE lets text later inserted at the end of the range take the color; the
		// style spans use EXCLUSIVE_EXCLUSIVE and do not grow.
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_3)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Type 1 gives the number style plus bold, 2 the info style and 0 the default style; any
		// other type gets only the color.
		if (type == 1) {
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_number), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (type == 2)
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_info), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		else if (type == 0)
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_health_data_deault), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Can be set or replaced at any time, because the delete click reads the field when it
	 * happens, not when the row is bound.
	 */
	public void setDeleteListener(CircleView deleteListener) {
		this.deleteListener = deleteListener;
	}
}
