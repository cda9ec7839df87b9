/*
 * Shows one circle post followed by its comments in a RecyclerView. Position 0 is the post,
 * inflated from item_circle_index and bound from circleDynamic; positions 1 onward map to the
 * inherited commentList shifted by one. setCircleDynamic must be called before the list creates or
 * binds row 0, because both steps read circleDynamic. Comment and like taps go to the
 * OnCommentActionListener given to the constructor, unless the post's isblack flag is 1, which
 * shows a toast instead. For health-record posts, bindHealthRecord turns the contentjson fields
 * into styled text lines through applySpans.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.ImagePager;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.adapter.BaseCircleAdapter;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.circle.utils.ContentFormatter;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;
import com.zc.molihealth.ui.customview.CircleFeedViewHolder;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 圈子adapter
 */
public class CircleDetailAdapter extends BaseCircleAdapter {

    private Context context = null;
    private OnCommentActionListener listener = null;

    /**
     * The post shown in row 0. It must be set before row 0 is created, because onCreateViewHolder
     * reads its type_data.
     */
    private CircleDynamicBean circleDynamic;

    /**
     * Read once at construction. Its user id is compared with the post author and used to find
     * this user's like on the post.
     */
    private User currentUser = null;

    /**
     * Only type_data 3 (4 columns) and 2 (2 columns) assign this. Any other type keeps the
     * previous value, which is 0 before any assignment.
     */
    private int picColumns = 0;
    private int index = -1;

    //动态内容
    private final static int VIEW_TYPE_LIKE = 0;
    //评论
    public final static int VIEW_TYPE_COMMENT = 1;

    /**
     * Obtained once in the constructor. moodIconArray is indexed by the mood value of a mood
     * record, and historyIconArray by the position of a state name inside stateNames.
     */
    private TypedArray moodIconArray;
    private TypedArray historyIconArray;

    private String[] stateNames;

    public void setCircleDynamic(CircleDynamicBean circleDynamic) {
        this.circleDynamic = circleDynamic;
    }

    public CircleDetailAdapter(Context context,OnCommentActionListener listener) {
        this.context = context;
        // Reading the user here means a login change after the adapter is built is not seen until
        // a new adapter is created.
        currentUser = UserUtils.getUser(context);
        moodIconArray = context.getResources().obtainTypedArray(R.array.moodIconCircle);
        historyIconArray = context.getResources().obtainTypedArray(R.array.tiWenHistory);
        stateNames = context.getResources().getStringArray(R.array.tiWenState);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the post; every later row is a comment, whatever the comment data
        // holds.
        if(position == 0){
            return VIEW_TYPE_LIKE;
        }else{
            return VIEW_TYPE_COMMENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == VIEW_TYPE_LIKE){
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_circle_index, parent, false);
            // The column count handed to CircleFeedViewHolder depends on the post's type_data. For
            // example, type_data 3 gives a 4-column holder.
            if (3 == circleDynamic.getType_data()) {
                picColumns = 4;
            } else if (2 == circleDynamic.getType_data()) {
                picColumns = 2;
            }
            holder = new CircleFeedViewHolder(view, picColumns);
        }else{
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_circle_comment, parent, false);
            // Comment rows get the inherited itemClickListener, so a tap on a whole comment row
            // goes there rather than to the OnCommentActionListener.
            holder = new CommentViewHolder(view,this.itemClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == VIEW_TYPE_LIKE){
            final CircleFeedViewHolder viewHolder = (CircleFeedViewHolder)holder;
            // The numeric user id is turned into a String so it can be compared with getMem_userid
            // and passed to getCurUserFavortId.
            final String curUserId = String.valueOf(currentUser.getUserid());
            circleDynamic.getLove_array();
            String memName = circleDynamic.getMem_name();
            String headImag = circleDynamic.getMem_headpic();
            String create_time = circleDynamic.getCreate_time();
            String content = circleDynamic.getContent();
            //评论
            String commint_num = String.format(context.getResources().getString(R.string.str_comment_number), circleDynamic.getComment_num());
            viewHolder.commentTextView.setText(commint_num);
            //点赞
            viewHolder.likeTextView.setText("" + circleDynamic.getLove_num());
            viewHolder.authStateTextView.setVisibility(View.GONE);
            //加载头像
            com.bumptech.glide.Glide.with(context).load(headImag).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleImageTransformation(context)})
                    .into(viewHolder.headImageView);

            viewHolder.nameTextView.setText(memName);
            viewHolder.timeTextView.setText(StringUtils.friendlyTime(create_time));
            if (!TextUtils.isEmpty(content)) {
                viewHolder.contentTextView.setText(ContentFormatter.format(content));
            }
            // Empty content hides the view, so no blank gap is left. setText is skipped for empty
            // content, and the hidden view may still hold older text.
            viewHolder.contentTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // type_data 3 hides the content text even when the post has some.
            if (3 == circleDynamic.getType_data()) {
                //记录不需要显示文本
                viewHolder.contentTextView.setVisibility(View.GONE);
            }
            if (curUserId.equals(circleDynamic.getMem_userid())) {
                viewHolder.deleteTextView.setVisibility(View.GONE);
            } else {
                viewHolder.deleteTextView.setVisibility(View.GONE);
            }
            viewHolder.headImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // The holder's viewType picks the media area: 2 fills the multi-image grid and 4 fills
            // the health record. Any other value binds nothing extra here.
            switch (viewHolder.viewType) {
                    //多图片
                case 2:
                    final List picPaths = circleDynamic.getPic_path();
                    // With a null or empty picture list the grid is hidden, so no empty space is
                    // shown.
                    if (picPaths != null && picPaths.size() > 0) {
                        viewHolder.multiImageView.setVisibility(View.VISIBLE);
                        viewHolder.multiImageView.setList(picPaths);
                        viewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnImageClickListener() {
                            @Override
                            public void onImageClick(View view, int position) {
                                // The tapped image's measured size goes to ImagePager along with
                                // the full path list and the tapped index.
                                ImageSize imagesSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                                ImagePager.start(context, picPaths, position, imagesSize);
                            }
                        });
                    } else {
                        viewHolder.multiImageView.setVisibility(View.GONE);
                    }
                    break;
                //体征记录
                case 4:
                    bindHealthRecord(viewHolder, circleDynamic);
                    break;
            }
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A post whose isblack is 1 blocks commenting and shows the is_black toast.
                    // Any other value lets the tap through.
                    if(circleDynamic.getIsblack() != 1){
                        // Position 0 and the post id are passed, because the tap is on the post
                        // row, not on a comment.
                        listener.onCommentClick(0, circleDynamic.getId());
                    }else{
                        ViewInject.toast(context,context.getResources().getString(R.string.is_black) );
                    }
                }
            });
            // Computed once per bind and captured by the click handler below, so the handler sees
            // the like state as of this bind. A null or empty id means this user has not liked the
            // post.
            final String favortId = circleDynamic.getCurUserFavortId(curUserId);
            //点赞
            viewHolder.likeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same isblack check as commenting: a value of 1 blocks liking and shows
                    // the toast.
                    if(circleDynamic.getIsblack() != 1){
                        listener.onLikeClick(favortId);
                    }else{
                        ViewInject.toast(context,context.getResources().getString(R.string.is_black) );
                    }
                }
            });
            if (!TextUtils.isEmpty(favortId)) {
                Drawable like = context.getResources().getDrawable(R.mipmap.icon_home_like_clicked);
                // setCompoundDrawables draws a drawable using its existing bounds. Without
                // setBounds to its minimum size, the icon would have no size and would not appear.
                like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
                viewHolder.likeTextView.setCompoundDrawables(like, null, null, null);
            } else {
                Drawable like = context.getResources().getDrawable(R.mipmap.icon_home_like);
                like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
                viewHolder.likeTextView.setCompoundDrawables(like, null, null, null);
            }
            // The URL tip is always hidden in this detail view.
            viewHolder.urlTipTextView.setVisibility(View.GONE);
        }else{
            CommentViewHolder commitHolder = (CommentViewHolder)holder;

            // The index is position minus 1, because row 0 is the post. For example, position 1
            // shows commentList.get(0).
            CircleCommentBean comment = commentList.get(position-1);
            com.bumptech.glide.Glide.with(context).load(comment.getMem_headpic()).crossFade().placeholder(R.mipmap.user)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleImageTransformation(context)})
                    .into(commitHolder.headImage);
            commitHolder.nameText.setText(comment.getMem_name());
            commitHolder.contentText.setText(comment.getContent());
            commitHolder.timeText.setText(StringUtils.friendlyTime(comment.getTime()));
            // The reply label appears only when replay_name is non-empty. Otherwise it is set to
            // GONE, so a recycled row does not keep an older reply line.
            if(comment.getReplay_name() != null && comment.getReplay_name().length() > 0){
                String replayStr = String.format(context.getResources().getString(R.string.str_comment_replay),comment.getReplay_name());
                commitHolder.replyText.setText(replayStr);
                commitHolder.replyText.setVisibility(View.VISIBLE);
            }else{
                commitHolder.replyText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the post row, so the count is 1 even when there are no comments.
        return commentList.size() + 1;
    }

    /**
     * Fills the health part of the post row from the post's contentjson. The type field selects
     * which lines, values, unit markers and icon are shown.
     */
    private void bindHealthRecord(CircleFeedViewHolder viewHolder, CircleDynamicBean dynamicBean) {
        DatalistBean contentJson = dynamicBean.getContentjson();
        // A missing contentjson gives an empty time, so the time line is left unset.
        String testTime = contentJson != null ? contentJson.getValue1() : "";
        if (testTime.length() > 0) {
            // substring(5, 16) needs at least 16 characters, or it throws
            // StringIndexOutOfBoundsException. For a value laid out as yyyy-MM-dd HH:mm:ss, it
            // keeps MM-dd HH:mm.
            viewHolder.healthTimeTextView.setText("测量时间   " + testTime.substring(5, 16));
        }
        if (contentJson != null) {
            // Both data lines are hidden first, and each case shows only the lines it fills. A
            // recycled row keeps no stale line, and an unknown type leaves both lines hidden.
            viewHolder.healthData1TextView.setVisibility(View.GONE);
            viewHolder.healthData2TextView.setVisibility(View.GONE);
            // type is a numeric string. A non-numeric value makes parseInt throw
            // NumberFormatException.
            switch (Integer.parseInt(contentJson.getType())) {
                //血压
                case 1:
                    String xueyaStr = String.format(context.getResources().getString(R.string.str_xueya_value), contentJson.getValue2(), contentJson.getValue3());
                    SpannableStringBuilder xueyaSpan = new SpannableStringBuilder(xueyaStr);
                    // The styled part runs from index 2 up to the first "mmHg". If "mmHg" is
                    // absent, indexOf returns -1 and setSpan throws.
                    applySpans(xueyaSpan, 2, xueyaStr.indexOf("mmHg"), context, 1);
                    viewHolder.healthData1TextView.setText(xueyaSpan);
                    String xinlvStr = String.format(context.getResources().getString(R.string.str_xlv_value), contentJson.getValue4());
                    SpannableStringBuilder xinlvSpan = new SpannableStringBuilder(xinlvStr);
                    applySpans(xinlvSpan, 2, xinlvStr.indexOf("bpm"), context, 1);
                    viewHolder.healthData2TextView.setText(xinlvSpan);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_bpressure);
                    break;
                //血糖
                case 2:
                    String valueStr = String.format(context.getResources().getString(R.string.str_xuetang_value), contentJson.getValue3(), contentJson.getValue2());
                    SpannableStringBuilder bsStr = new SpannableStringBuilder(valueStr);
                    // The span starts at the first place value3 appears in the formatted text. If
                    // the same digits also appear earlier in the text, the span starts there
                    // instead.
                    applySpans(bsStr, valueStr.indexOf(contentJson.getValue3()), valueStr.indexOf("mmol/L"), context, 1);
                    viewHolder.healthData1TextView.setText(bsStr);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_bsugar);
                    break;

                //步数
                case 3:
                    //运动时间
                    String timeStr = String.format(context.getResources().getString(R.string.str_sport_time_value), contentJson.getValue3());
                    SpannableStringBuilder timeStrSpan = new SpannableStringBuilder(timeStr);
                    // The number style covers from index 4 up to the first "分钟" in the formatted
                    // text.
                    applySpans(timeStrSpan, 4, timeStr.indexOf("分钟"), context, 1);
                    viewHolder.healthData1TextView.setText(timeStrSpan);
                    //运动种类
                    String sportStr = String.format(context.getResources().getString(R.string.str_sport_type_value), contentJson.getValue2());
                    SpannableStringBuilder sportSpan = new SpannableStringBuilder(sportStr);
                    // Style 0 runs from index 4 to the end of the text, so the sport type gets the
                    // default data style rather than the number style.
                    applySpans(sportSpan, 4, sportStr.length(), context, 0);
                    viewHolder.healthData2TextView.setText(sportSpan);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_sport);
                    break;
                //睡眠
                case 4:
                    //睡觉时间
                    String sleepStr = context.getResources().getString(R.string.str_sack_time);
                    String sleepTime = contentJson.getValue2();
                    String sleepValue = "";
                    if (sleepTime != null && sleepTime.length() > 0) {
                        // substring(11, 16) keeps HH:mm of a yyyy-MM-dd HH:mm:ss value. A null or
                        // empty sleep time falls back to "00:00".
                        sleepValue = String.format(sleepStr, sleepTime.substring(11, 16));
                    } else {
                        sleepValue = String.format(sleepStr, "00:00");
                    }
                    SpannableStringBuilder sleepStrSpan = new SpannableStringBuilder(sleepValue);
                    applySpans(sleepStrSpan, 4, sleepValue.length(), context, 1);
                    viewHolder.healthData1TextView.setText(sleepStrSpan);
                    //起床时间
                    String getupStr = context.getResources().getString(R.string.str_getup_time);
                    String getupTime = contentJson.getValue3();
                    String getupValue = "";
                    if (getupTime != null && getupTime.length() > 0) {
                        // The get-up time is cut the same way as the sleep time, with the same
                        // "00:00" fallback.
                        getupValue = String.format(getupStr, getupTime.substring(11, 16));
                    } else {
                        getupValue = String.format(getupStr, "00:00");
                    }
                    SpannableStringBuilder getupStrSpan = new SpannableStringBuilder(getupValue);
                    applySpans(getupStrSpan, 4, getupValue.length(), context, 1);
                    viewHolder.healthData2TextView.setText(getupStrSpan);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthData2TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_sleep);
                    break;
                //体重
                case 5:
                    String weightStr = String.format(context.getResources().getString(R.string.str_weight_value), contentJson.getValue2());
                    SpannableStringBuilder weightStrSpan = new SpannableStringBuilder(weightStr);
                    applySpans(weightStrSpan, 2, weightStr.indexOf("kg"), context, 1);
                    viewHolder.healthData1TextView.setText(weightStrSpan);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(R.mipmap.icon_record_history_weight);
                    break;
                //心情
                case 6:
                    SpannableStringBuilder moodStrSapn = new SpannableStringBuilder(contentJson.getValue2());
                    // value3 must be an integer string. It selects the icon in moodIconArray, with
                    // 1 as the default id when that entry holds no resource.
                    int moodType = Integer.parseInt(contentJson.getValue3());
                    // The whole mood text gets style 2 (info) instead of the number style.
                    applySpans(moodStrSapn, 0, contentJson.getValue2().length(), context, 2);
                    viewHolder.healthData1TextView.setText(moodStrSapn);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    viewHolder.healthIconImageView.setImageResource(moodIconArray.getResourceId(moodType, 1));
                    break;
                //体温
                case 7:
                    String tempValue = String.format(context.getResources().getString(R.string.str_temperature_value), contentJson.getValue2());
                    SpannableStringBuilder tempStrSpan = new SpannableStringBuilder(tempValue);
                    // The number style covers from index 2 up to "°c", which must appear in the
                    // formatted text or setSpan throws.
                    applySpans(tempStrSpan, 2, tempValue.indexOf("°c"), context, 1);
                    viewHolder.healthData1TextView.setText(tempStrSpan);
                    viewHolder.healthData1TextView.setVisibility(View.VISIBLE);
                    // The icon is chosen by where value3 appears in stateNames, which are read
                    // from R.array.tiWenState.
                    int stateIndex = MoliUtils.indexOfString(stateNames, contentJson.getValue3());
                    viewHolder.healthIconImageView.setImageResource(historyIconArray.getResourceId(stateIndex, 1));
                    break;
            }
        }
    }

    /**
     * Always colors [start, end) with black_6. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right
     * at end take the color. isNumber then picks a text appearance: 1 is the number style, 2 the
     * info style and 0 the default style; any other value keeps only the color. end must not be
     * below start or past the text length, or setSpan throws.
     */
    private void applySpans(SpannableStringBuilder text, int start, int end, Context context, int isNumber) {
        ForegroundColorSpan foregroundColorSpan_1 = new ForegroundColorSpan(context.getResources().getColor(R.color.black_6));
        text.setSpan(foregroundColorSpan_1, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (isNumber == 1) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.style_health_data_number);
            text.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (isNumber == 2) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.style_health_data_info);
            text.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (isNumber == 0) {
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.style_health_data_deault);
            text.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Implemented by the screen that owns the list. onCommentClick receives the position and post
     * id, and onLikeClick receives this user's like id as computed at bind time.
     */
    public interface OnCommentActionListener {
        void onCommentClick(int position, String circleId);

        void onLikeClick(String favortId);
    }

    /**
     * Holds one comment row and forwards a tap anywhere on the row to the ItemClickCallback. The
     * position it reports includes the post row, so comment index = position - 1.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ItemClickCallback listener;
        private View itemView = null;
        public ImageView headImage;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
        public TextView replyText;

        public CommentViewHolder(View view,ItemClickCallback listener) {
            super(view);
            itemView = view;
            this.listener = listener;
            this.headImage = (ImageView)view.findViewById(R.id.iv_comment_head);
            this.nameText = (TextView)view.findViewById(R.id.tv_comment_name);
            this.contentText = (TextView)view.findViewById(R.id.tv_comment_content);
            this.timeText = (TextView)view.findViewById(R.id.tv_comment_time);
            this.replyText = (TextView)view.findViewById(R.id.tv_comment_re);
            // The holder itself is the row's click listener, so a tap anywhere on the row goes to
            // onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no callback set, taps on a comment row do nothing.
            if(listener != null){
                listener.onItemClick(itemView,this.getPosition());
            }
        }

    }
}
