/*
 * Runs the family home screen: it fetches one index response holding the family members and a page
 * of articles, then fills a list header and a pull-to-refresh list from it. onArticlesLoaded hands
 * the response first to onMemberLoaded, which goes through parseMembers, refreshFamilyHeads and
 * selectCurrentMember, and then to parseArticles and a new ArticleListAdapter whose convert calls
 * the bind* methods for each row. The static familyList and memberJsonList are kept index-aligned
 * with the avatar views in headTextViews. ScreenClickListener reads the static familyList and
 * familyMember to attach the chosen member to the screens it opens. pageIndex decides whether a
 * response replaces the article list or is appended to it. Broadcast receivers, the family popup
 * and many small click and network listener classes all call back into the activity.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.OnFamilyPopupListener;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.custom.view.FamilyPopupWindow;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CommonAdapter;
import net.velsaro.app.adapter.ViewHolder;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnFamilyPopupListener so that familyPopup can report the chosen family through
 * onFamilySelected and a tapped menu entry through onPopupItemClick. Nearly every nested listener
 * class keeps a reference to this activity and calls its package-private methods or fields
 * directly.
 */
public class IndexActivity extends BaseActivity implements
        OnFamilyPopupListener {
    // 中间头像部分
    private LinearLayout familyHeadLayout;
    // 左上角的消息按钮
    private ImageView leftMenuIcon;
    // 消息提示条数
    private TextView msgCountText;
    // 气泡区域点击View
    TextView touchView;
    // 评论框
    LinearLayout commentLayout;
    // 点击评论发动态底部popupWindow
    private net.tortavia.custom.view.FamilyPopupWindow familyPopup;
    /**
     * Anchor view for familyPopup (see showFamilyPopup). A click on it sends the family-circle
     * request that leads to the popup being shown.
     */
    private RelativeLayout choiceUserLayout;
    /**
     * Registered with the global registerReceiver in registerReceivers and unregistered in
     * onDestroy. It is a separate object from broadcastReceiver, which listens only to local
     * broadcasts.
     */
    private BroadcastReceiver menuReceiver;
    // 刷新列表
    PullToRefreshListView refreshListView;
    // 列表
    private ListView listView;
    // 头部View区域
    private TextView headNameText;
    /**
     * The name and time row of the list header. Each show* method makes it visible, and
     * showDeviceHint and onMemberLoaded hide it while the no-data hint is showing.
     */
    private View nameTimeLayout;
    private TextView familyNameText;
    private TextView healthTimeText;
    /**
     * Header "go care" button. showBloodPressure, showBloodSugar and showSport set its text from
     * data_task_status: 0 gives the claim text, 1 gives claimed, and 2 gives done and clears the
     * selected state.
     */
    private TextView actionButton;
    /**
     * No-data block of the header. It holds tv_not_hint and the bind and buy device buttons that
     * showDeviceHint looks up.
     */
    private View noDataLayout;
    /**
     * Blood-pressure block of the header. It is shown only by showBloodPressure and hidden by
     * every other show* method.
     */
    private View bloodPressureLayout;
    /**
     * Shared by showBloodSugar, showOxygen and showTemperature. Each of them rewrites the same
     * tv_xuetang_* views and swaps the block's click listener, so whichever ran last decides what
     * the block shows and where a tap leads.
     */
    private View bloodSugarLayout;
    private View sportLayout;
    private View sleepLayout;
    private View headerView;
    // 用户实体
    User currentUser;
    // appContext
    AppContext appContext;
    // 留言编辑
    EditText commentInput;
    // 软键盘管理类
    InputMethodManager inputMethodManager;
    // 评论内容
    String commentText = "";
    // 回复内容
    String replyText = "";
    // 评论的文章id
    String artId;
    // 回复id
    String replyId;
    // 家庭id
    int fsId;
    // 分页索引
    int pageIndex;
    // 用于加载图片
    ImageLoader imageLoader;
    // 列表适配
    CommonAdapter<HashMap<String, Object>> articleAdapter;
    // 中间头像size
    private float headIconSize;
    // 中间头像布局之间的间隔
    private float headIconGap;
    // 中间头像布局宽度
    private int headItemWidth;
    // 中间头像区域
    private ArrayList<TextView> headTextViews = new ArrayList<TextView>();
    /**
     * Article id mapped to the comment container of the row most recently bound for that article.
     * onCommentPosted looks the container up here to make it visible right after a comment
     * succeeds.
     */
    private HashMap<String, LinearLayout> commentLayoutMap = new HashMap<String, LinearLayout>();
    private HashMap<String, LinearLayout> loveLayoutMap = new HashMap<String, LinearLayout>();
    /**
     * bindComments stores the very list object held under key_comment in the article map. An add
     * in onCommentPosted therefore also changes the article's own data, and the new comment
     * survives the next rebind.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> commentListMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

    /**
     * Filled by bindLoves with the key_lovearr list object of each article, so this map and the
     * article map point to the same list.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> loveListMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

    /**
     * Also serves as the "already registered" flag in onStart. The local receiver is therefore
     * registered once per activity instance even though onStart runs on every return to the
     * screen.
     */
    private LocalBroadcastManager localBroadcastManager;

    // 家人信息列表
    public static ArrayList<HashMap<String, String>> familyList;
    /**
     * Set only through selectMember, as a reference to an entry of familyList. ScreenClickListener
     * reads it to decide which member's id, picture and name go into the Intent it starts.
     */
    public static HashMap<String, String> familyMember;

    /** The index screen while it exists (the SOS screen shows the member's name only then). */
    public static IndexActivity instance;
    // 状态对应的颜色
    private final int[] levelColors = {R.color.oxygen_zlcolor1,
            R.color.oxygen_zlcolor2, R.color.oxygen_zlcolor3,
            R.color.oxygen_zlcolor4, R.color.oxygen_zlcolor5,
            R.color.oxygen_zlcolor6};

    /**
     * Static, so it outlives this instance for as long as the process lives. It stays true until
     * the first successful onArticlesLoaded, and while it is true onResume starts a pull-down
     * refresh.
     */
    public static boolean firstLoad = true;

    public LinearLayout getCommentLayout() {
        return commentLayout;
    }

    public TextView getTouchView() {
        return touchView;
    }

    /**
     * Sets instance before anything else, then the layout, then the receivers, then initViews.
     * loadIndexData runs last because its callbacks need the views that initViews looks up. The
     * first request asks for page type 0 with an empty last-read time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_index);
        registerReceivers();
        initViews();
        loadIndexData(0, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and this null check keeps the local
        // receiver from being registered more than once.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // Local actions: a member's info changed, health data was entered, a new system
            // message arrived, a member was deleted, or messages were read. DataChangeReceiver
            // shows the red dot for a new message, hides it for a read, and reloads the first page
            // for every other action.
            IntentFilter intentFilter = new IntentFilter(
                    "com.zc.molihealth.ModifyMyFamilyInfo");
            intentFilter.addAction("ACTION_INPUTHEALTHDATA_SUCCEED");
            intentFilter.addAction("ACTION_NEWSYSMESSAGE");
            intentFilter.addAction("ACTION_DELMEMBER");
            intentFilter.addAction("ACTION_READMSG");
            localBroadcastManager.registerReceiver(broadcastReceiver,
                    intentFilter);
        }
    }

    /**
     * 注册接受广播
     */
    private void registerReceivers() {
        // Global broadcasts. The moment, profile and health-data actions make MenuReceiver reload
        // the first page, and the new-message action only shows the red dot. The new-message and
        // health-data actions also appear in the local filter, so they can arrive through both
        // routes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zc.molihealth.MOMENT");
        intentFilter.addAction("com.zc.molihealth.PROFILE");
        intentFilter.addAction("ACTION_NEWSYSMESSAGE");
        intentFilter.addAction("ACTION_INPUTHEALTHDATA_SUCCEED");
        // 创建menureceiver
        menuReceiver = new MenuReceiver(this);
        // 注册广播接收器
        registerReceiver(menuReceiver, intentFilter);

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Reads the application object that every network request below goes through. The login
        // user is read from it again later wherever names or ids are compared.
        appContext = (AppContext) getApplicationContext();
        currentUser = appContext.getLoginUser();
        // The decoded default user bitmap is handed to the ImageLoader that loads the avatars and
        // the grid pictures.
        imageLoader = new ImageLoader(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.user));
        // 消息条数
        msgCountText = (TextView) findViewById(R.id.tvMsgCount);
        // 标题
        headNameText = (TextView) findViewById(R.id.tv_head_name);
        // 左上方消息按钮
        leftMenuIcon = (ImageView) findViewById(R.id.ivLeftMenu);
        // 触摸View
        touchView = (TextView) findViewById(R.id.tv_touch);
        // 设置消息按钮
        leftMenuIcon.setImageResource(R.drawable.moli_icon_message);
        // 选中头像
        choiceUserLayout = (RelativeLayout) findViewById(R.id.choiceUser);
        // A tap runs loadFamilyCircle. The popup opens only when that request succeeds
        // (FamilyCircleSuccessListener).
        choiceUserLayout.setOnClickListener(new ChoiceUserClickListener(this));
        // 响应触碰
        touchView.setOnClickListener(new TouchClickListener(this));
        // 列表头部
        headerView = getLayoutInflater().inflate(
                R.layout.activity_index_head, null);
        // 头部两个显示数据块
        nameTimeLayout = headerView.findViewById(R.id.ll_name_time);
        // familyNameText and healthTimeText live inside nameTimeLayout, so hiding that layout
        // hides both of them together.
        familyNameText = (TextView) nameTimeLayout
                .findViewById(R.id.tv_family_name);
        healthTimeText = (TextView) nameTimeLayout
                .findViewById(R.id.tv_health_time);
        // 去关爱按钮
        actionButton = (TextView) headerView.findViewById(R.id.tv_get);
        // 没有数据提示文案
        noDataLayout = headerView.findViewById(R.id.ll_not);
        // 血压数据块
        bloodPressureLayout = headerView.findViewById(R.id.ll_xueya);
        // 血糖数据块
        bloodSugarLayout = headerView.findViewById(R.id.ll_xuetang);
        // 运动数据块
        sportLayout = headerView.findViewById(R.id.ll_yundong);
        // 睡眠数据块
        sleepLayout = headerView.findViewById(R.id.ll_shuimian);
        // 评论框
        commentInput = (EditText) findViewById(R.id.et_comment_msg);
        // 软键盘管理类
        inputMethodManager = (InputMethodManager) appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 评论框layout
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment_layout);
        familyHeadLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_family_headpic);
        // 头像宽度
        headIconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, getResources().getDisplayMetrics());
        // headItemWidth (the next statement) is (screen width − (5 × 60dp + 40dp)) / 4, using
        // integer division. For example, at 1080 px wide and density 3 this is (1080 − (900 +
        // 120)) / 4 = 15 px. refreshFamilyHeads applies that value as the width of each avatar's
        // tv_margin spacer.
        headIconGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // 计算出头像宽度
        headItemWidth = (getResources().getDisplayMetrics().widthPixels - (int) ((5 * headIconSize) + headIconGap)) / 4;

        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        // 处理刷新底部
        refreshListView.getFooterLoadingLayout().getLayoutParams().height = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this
                        .getResources().getDisplayMetrics());
        // The footer loading layout has just been given a fixed height of 50dp, and it gets a
        // background colour here.
        refreshListView.getFooterLoadingLayout().setBackgroundResource(
                R.color.black_f2);
        // 添加刷新监听
        refreshListView.setOnRefreshListener(new RefreshListener(this));
        // 加载更多和刷新都可用
        refreshListView.setPullLoadEnabled(true);
        // Both pull directions are on. RefreshListener turns a pull down into "reload the first
        // page" and a pull up into "fetch older articles".
        refreshListView.setPullRefreshEnabled(true);

        // The plain ListView inside the refresh wrapper. Adapters, the header and selection
        // positions are all applied to it.
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(getResources().getDrawable(R.color.black_d));
        listView.setSelector(android.R.color.transparent);
        listView.setDividerHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources()
                        .getDisplayMetrics()));
        // 添加头
        if (listView.getHeaderViewsCount() < 1) {
            // The count check stops the header view from being added a second time if this runs
            // again. Header position 0 shifts the index of every article row by one.
            listView.addHeaderView(headerView);
        }
        // The popup is created and set up once. This activity becomes its listener, so a chosen
        // family comes back through onFamilySelected.
        familyPopup = new FamilyPopupWindow(this);
        familyPopup.init();
        familyPopup.setOnFamilyPopupListener(this);
    }

    /**
     * 选中一个用户
     */
    private void selectMember(int index) {
        // Stores a reference to the entry, not a copy. index must lie within familyList: a value
        // of −1, for example from indexOf on a view that is not in headTextViews, throws.
        familyMember = familyList.get(index);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no space and the header shrinks to the
     * blocks that are left.
     */
    private void setViewsVisible(boolean isVisible, View... args) {
        if (isVisible) {
            for (View view : args) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            for (View view : args) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only while firstLoad is still true does this ask the list to show a pull-down refresh. Once
     * articles have loaded, returning to the screen keeps the list as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            refreshListView.doPullRefreshing(true, 0);
        }

    }

    /**
     * 评论点击事件
     *
     * @param v
     */
    public void sendComment(View v) {
        // An empty input only shows a toast. Otherwise the text is copied into commentText before
        // postComment, because postComment encodes commentText. The input itself is not cleared
        // here: onCommentPosted reads it back as the content of the new comment and clears it only
        // on success.
        if (commentInput.getText().toString().length() <= 0) {
            ToastUtils.show(appContext, "请输入内容后再评论");
        } else {

            commentText = commentInput.getText().toString();
            postComment();
            commentLayout.setVisibility(View.INVISIBLE);
            touchView.setVisibility(View.GONE);
        }
    }

    /**
     * 发表新动态
     *
     * @param v
     */
    public void publish(View v) {
            // Starts the topic editor with request code 100. The popup's "publish" entry in
            // onPopupItemClick starts it the same way.
            Intent intent = new Intent(this, AddTopicActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 打开系统消息菜单
     *
     * @param v
     */
    public void openMenu(View v) {
        // 点击之间菜单页面去掉小红点
        msgCountText.setVisibility(View.GONE);
        // The red dot is hidden before the message screen opens. A later new-message broadcast
        // shows it again.
        Intent i = new Intent();
        i.setClass(this, SystemMessage.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers. The local one is unregistered only if onStart registered it.
        // instance is cleared only while it still points here, so a newer IndexActivity created
        // before this one is destroyed keeps its own reference.
        unregisterReceiver(menuReceiver);

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Entry i holds the mem_healthjson of member i, or null when a member has none. familyList has
     * one more entry than this list (the trailing add button), so valid member indexes run from 0
     * to size − 1 of this list.
     */
    ArrayList<JSONObject> memberJsonList;

    /**
     * 解析成员列表
     *
     * @param jsonObject
     */
    private ArrayList<HashMap<String, String>> parseMembers(
            JSONObject jsonObject) {
        // Builds one string map per member and, in the same loop, fills memberJsonList. The shared
        // index is what lets refreshFamilyHeads and selectCurrentMember pair a head with its
        // health JSON. Missing fields become empty strings.
        JSONArray jsonArray = jsonObject.optJSONArray("memArray");
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // When memArray is missing or empty, memberJsonList is left exactly as it was, neither
        // cleared nor refilled.
        if (jsonArray != null && jsonArray.length() > 0) {
            if (memberJsonList == null) {
                memberJsonList = new ArrayList<JSONObject>();
            } else {
                memberJsonList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key_userid", json.optString("mem_userid", ""));
                map.put("key_name", json.optString("fs_name", ""));
                map.put("key_headpic", json.optString("mem_headpic", ""));
                map.put("key_msgnum", json.optString("jiankangshu", ""));
                map.put("key_time", json.optString("data_addtime", ""));
                // optJSONObject yields null for a missing or non-object value, and that null is
                // stored as is. selectCurrentMember and FamilyMemberClickListener swap a null for
                // an empty JSONObject before using it.
                memberJsonList.add(json.optJSONObject("mem_healthjson"));
                list.add(map);
            }
        }
        // 最后一项为添加按钮
        list.add(new HashMap<String, String>());
        return list;
    }

    /**
     * 刷新头像列表
     */
    private void refreshFamilyHeads() {
        // Rebuilds every head from scratch and empties headTextViews, so the avatar at position i
        // always matches familyList entry i.
        familyHeadLayout.removeAllViews();
        headTextViews.clear();
        // A size of 1 or less means only the add entry exists, so a single add tile is shown with
        // AddFirstMemberClickListener. In this branch headTextViews stays empty.
        if (familyList != null && familyList.size() <= 1) {// 第一次点击加号创建家庭
            RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.my_family_headpic_item, null);
            ImageView fHeadImageView = (ImageView) layout
                    .findViewById(R.id.iv_my_family_headpic);
            TextView isClickView = (TextView) layout
                    .findViewById(R.id.tv_red_point);
            TextView helfPoint = (TextView) layout
                    .findViewById(R.id.tv_background);
            isClickView.setVisibility(View.GONE);
            fHeadImageView.setImageResource(R.drawable.add_big);
            helfPoint.setVisibility(View.INVISIBLE);
            layout.setOnClickListener(new AddFirstMemberClickListener(this));
            familyHeadLayout.addView(layout);

        } else {
            // 刷新头像列表
            for (int i = 0; i < familyList.size(); i++) {
                HashMap<String, String> map = familyList.get(i);
                RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.my_family_headpic_item, null);
                // 设置头像宽高
                TextView fmaringView = (TextView) layout
                        .findViewById(R.id.tv_margin);
                // The spacer gets the width computed in initViews, which spreads the heads across
                // the screen width.
                fmaringView.getLayoutParams().width = headItemWidth;
                TextView fHelfView = (TextView) layout
                        .findViewById(R.id.tv_background);
                // tv_background of every item, the add tile included, is added in order.
                // headTextViews.indexOf(view) in selectTab and headTextViews.get(i) in
                // selectCurrentMember both depend on that order.
                if (!headTextViews.contains(fHelfView)) {
                    headTextViews.add(fHelfView);
                }
                // 头像imageView
                ImageView fHeadImageView = (ImageView) layout
                        .findViewById(R.id.iv_my_family_headpic);
                TextView isClickView = (TextView) layout
                        .findViewById(R.id.tv_red_point);
                TextView helfPoint = (TextView) layout
                        .findViewById(R.id.tv_background);
                TextView username = (TextView) layout
                        .findViewById(R.id.username);
                // 最后加和点击
                if (i == familyList.size() - 1) {
                    // The last entry is the add tile: no red dot, the add picture, a hidden
                    // background, and AddMemberClickListener.
                    isClickView.setVisibility(View.GONE);
                    fHeadImageView.setImageResource(R.drawable.add_big);
                    helfPoint.setVisibility(View.INVISIBLE);
                    layout.setOnClickListener(new AddMemberClickListener(this));
                } else {
                    if (i == familyList.size() - 1) {
                        fHeadImageView.setImageResource(R.drawable.add_big);
                        helfPoint.setVisibility(View.INVISIBLE);
                        isClickView.setVisibility(View.GONE);
                    } else {
                        // Only the exact string "0" hides the unread dot. Any other key_msgnum,
                        // including an empty string from a missing field, shows it.
                        if (map.get("key_msgnum").equals("0")) {
                            isClickView.setVisibility(View.GONE);
                        } else {
                            isClickView.setVisibility(View.VISIBLE);
                        }
                        imageLoader.loadHeadPic(map.get("key_headpic"), fHeadImageView);
                        setMemberName(map.get("key_name"), username);
                    }
                    // Same index i as the familyList entry. Only member entries (i < size − 1)
                    // reach this line, so the index stays within memberJsonList.
                    JSONObject json = memberJsonList.get(i);
                    layout.setOnClickListener(new FamilyMemberClickListener(
                            this, helfPoint, json));
                }
                // Avatars are added in familyList order, left to right.
                familyHeadLayout.addView(layout);
            }
        }
    }

    /**
     * 处理成员名称
     *
     * @param value
     */
    public void setMemberName(String value, TextView textView) {
        // Leading spaces pad short names into roughly the same visual width. The login user's name
        // or account becomes "me" with three leading spaces. One character gets four spaces and
        // two characters get one. Three characters are shown as they are. Longer names go to
        // ContactDataUtil.matches: without a match the text is cut to four characters, and two
        // dots are added when it is longer than four (for example "Alexander" becomes "Alex..").
        // With a match, two dots are followed by characters 2 and 3.
        if (appContext.getLoginUser().getName().equals(value)
                || appContext.getLoginUser().getAccount().equals(value)) {
            textView.setText("   我");
        } else if (value.length() <= 2) {
            if (value.length() == 1) {
                textView.setText("    " + value);
            } else {
                textView.setText(" " + value);
            }
        } else if (value.length() == 3) {
            textView.setText(value);
        } else {
            if (!ContactDataUtil.matches(value)) {
                if (value.length() <= 4) {
                    textView.setText(" " + value.substring(0, 4));
                } else {
                    textView.setText(value.substring(0, 4) + "..");
                }
            } else {
                textView.setText(".." + value.substring(2, 4));// 显示2个字的名称
            }
        }
    }

    /**
     * 加载当前登录用户信息
     */
    public void selectCurrentMember() {
        // Checks every entry against the login uid. The trailing add entry has no key_userid, so
        // it never matches, and memberJsonList.get(i) therefore stays in range. If more than one
        // entry matched, the last match would win.
        if (familyList.size() > 0) {
            for (int i = 0; i < familyList.size(); i++) {
                String userId = familyList.get(i).get("key_userid");
                if (String.valueOf(appContext.getLoginUser().getUid())
                        .equals(userId)) {
                    JSONObject json = memberJsonList.get(i);
                    if (json == null) {
                        json = new JSONObject();
                    }
                    // data_type −1 is the default when the member has no health JSON, which sends
                    // it to showDeviceHint.
                    int datatype = json.optInt("data_type", -1);
                    // Shows the data first, then marks the avatar and records the member.
                    // headTextViews must already have been rebuilt by refreshFamilyHeads, which is
                    // why onMemberLoaded calls that method first.
                    showHealthData(datatype, json);
                    headTextViews.get(i).setSelected(true);
                    selectMember(i);
                }
            }
        }
    }

    /**
     * 根据datatype来显示不同类型的数据
     *
     * @param datatype
     * @param json
     */
    public void showHealthData(int datatype, JSONObject json) {
        // −1 and −2 both go to the device hint. 1 to 6 pick a header block. Any other value leaves
        // the header exactly as it was.
        switch (datatype) {
            case -1:
            case -2:
                // 显示设备相关
                showDeviceHint(json, datatype);
                break;
            case 1:
                // 血压
                showBloodPressure(json);
                break;
            case 2:
                // 血糖
                showBloodSugar(json);
                break;
            case 3:
                // 运动
                showSport(json);
                break;
            case 4:
                // 睡眠
                showSleep(json);
                break;
            case 5:
                // 血氧
                showOxygen(json);
                break;
            case 6:
                // 体温
                showTemperature(json);
                break;
            default:
                break;
        }
    }

    /**
     * 显示设备提示
     *
     * @param json
     * @param datatype
     */
    private void showDeviceHint(JSONObject json, int datatype) {
        // Switches the header to the no-data block only. tv_not_hint shows data_msg from the
        // server, or a default "no health data yet" text when that key is missing.
        Button bindEquipment = (Button) noDataLayout
                .findViewById(R.id.btn_bindequipment);
        Button buyEquipment = (Button) noDataLayout
                .findViewById(R.id.btn_buyequipment);
        setViewsVisible(true, noDataLayout);
        setViewsVisible(false, nameTimeLayout, bloodPressureLayout,
                bloodSugarLayout, sportLayout, sleepLayout, actionButton);
        if (datatype == -2) {
            bindEquipment.setVisibility(View.GONE);
            buyEquipment.setVisibility(View.GONE);
        } else {
            bindEquipment.setVisibility(View.GONE);
            buyEquipment.setVisibility(View.GONE);
        }
        TextView tipText = (TextView) noDataLayout
                .findViewById(R.id.tv_not_hint);
        tipText.setText(json.optString("data_msg", "尚未有任何健康数据。"));
        bindEquipment.setOnClickListener(new BindEquipmentClickListener(this));
    }

    /**
     * 显示运动数据
     *
     * @param json
     */
    private void showSport(JSONObject json) {
        // The member's name comes from memberJsonList.indexOf(json), so json must be an element of
        // that list. With any other object indexOf returns −1 and familyList.get throws. The same
        // lookup appears in showSleep, showBloodSugar, showOxygen, showTemperature and
        // showBloodPressure.
        String[] sportStatusArray = new String[]{"未达标", "已达标", "已超标",};
        // sportLeave first holds data_yundong_status, where 1 means the action button is hidden.
        // Further down it is reused as the index of the status text.
        int sportLeave = json.optInt("data_yundong_status", 1);
        setViewsVisible(true, sportLayout, nameTimeLayout);
        setViewsVisible(false, bloodPressureLayout, noDataLayout,
                bloodSugarLayout, sleepLayout);
        sportLayout.setOnClickListener(new SportClickListener(this));

        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");
        // The uid is compared with appContext.getUserId() as a string, so the login user sees "me"
        // instead of a name.
        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }
        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // 设置步数和距离
        TextView stepText = (TextView) sportLayout.findViewById(R.id.tv_step);
        stepText.setText(json.optString("data_bushu", "0"));
        // Item 0 shows steps and distance. Any other value shows minutes and hides the distance
        // row. The first switch to minutes saves tv_step_hint's layout text in its tag, and a
        // later switch back to steps restores it, so the original hint is not lost.
        if (json.optInt("data_sport_item", 0) == 0) {
            // type 0 表示步数 1 表示时间
            TextView stepText1 = (TextView) sportLayout.findViewById(R.id.tv_step);
            stepText1.setText(json.optString("data_bushu", "0"));
            TextView distanceText = (TextView) sportLayout.findViewById(R.id.tv_distance);
            distanceText.setText(json.optString("data_juli", "0"));
            View distanceLayout = sportLayout.findViewById(R.id.ll_distance);
            distanceLayout.setVisibility(View.VISIBLE);
            TextView sportStepHint = (TextView) sportLayout.findViewById(R.id.tv_step_hint);
            if (sportStepHint.getTag() != null) {
                sportStepHint.setText((CharSequence) sportStepHint.getTag());
            }
        } else {
            // 显示时间item
            TextView stepText2 = (TextView) sportLayout.findViewById(R.id.tv_step);
            stepText2.setText(json.optString("data_time", "0"));
            TextView sportStepHInt = (TextView) sportLayout
                    .findViewById(R.id.tv_step_hint);
            if (sportStepHInt.getTag() == null) {
                sportStepHInt.setTag(sportStepHInt.getText());
            }
            sportStepHInt.setText("分钟[min]");
            View distanceLayout = sportLayout.findViewById(R.id.ll_distance);
            distanceLayout.setVisibility(View.GONE);
        }
        // Not 1 means the member needs care. The button then shows the task state and the status
        // text gets the highlight colour.
        if (sportLeave == 1) {
            setViewsVisible(false, actionButton);
            TextView resultText = (TextView) sportLayout
                    .findViewById(R.id.tv_yundong_status);
            resultText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            setViewsVisible(true, actionButton);
            actionButton.setOnClickListener(new SportActionClickListener(this,
                    json));
            TextView resultText = (TextView) sportLayout
                    .findViewById(R.id.tv_yundong_status);
            resultText.setTextColor(Color.parseColor("#ebb843"));
            int taskStatus = json.optInt("data_task_status", 0);
            actionButton.setSelected(true);
            if (taskStatus == 0) {
                actionButton.setText("去关爱");
            } else if (taskStatus == 1) {
                actionButton.setText("已领取");
            } else if (taskStatus == 2) {
                actionButton.setText("已完成");
                actionButton.setSelected(false);
            }
        }
        // 设置运动状态
        String sportStatusString = json.optString("data_yd_zhuangtai", "已达标");
        // Maps data_yd_zhuangtai to 0 (not reached), 1 (reached) or 2 (exceeded). A text outside
        // the array keeps the earlier value. Index 2 gets the main colour and anything else gets
        // sleep_zlcolor1.
        for (int i = 0; i < sportStatusArray.length; i++) {
            if (sportStatusString.equals(sportStatusArray[i])) {
                sportLeave = i;
                break;
            }
        }
        if (sportLeave == 2) {
            TextView statusText = (TextView) sportLayout.findViewById(R.id.tv_yundong_status);
            statusText.setTextColor(this.getResources().getColor(R.color.main));
        } else {
            TextView statusText = (TextView) sportLayout.findViewById(R.id.tv_yundong_status);
            statusText.setTextColor(this.getResources().getColor(R.color.sleep_zlcolor1));
        }

        // Kilocalories are shown as the server sent them, with "0" when the key is missing.
        TextView kcalText = (TextView) sportLayout.findViewById(R.id.tv_kcal);
        kcalText.setText(json.optString("data_kcal", "0"));

        TextView sportStatusText = (TextView) sportLayout
                .findViewById(R.id.tv_yundong_status);
        // The status text is "sport" plus the server's status word.
        sportStatusText.setText("运动" + json.optString("data_yd_zhuangtai", "正常"));

        setViewsVisible(false, actionButton);
    }

    /**
     * 显示睡眠数据
     *
     * @param json
     */
    private void showSleep(JSONObject json) {
        // Only the sleep block and the name row stay visible, and the action button is hidden.
        setViewsVisible(true, sleepLayout, nameTimeLayout);
        setViewsVisible(false, bloodPressureLayout, bloodSugarLayout,
                sportLayout, noDataLayout);
        setViewsVisible(false, actionButton);
        sleepLayout.setOnClickListener(new SleepClickListener(this));
        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");

        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }
        // optInt without a default gives 0 when datafrom is missing, which selects the reduced
        // layout below.
        int muchSample = json.optInt("datafrom");
        // 有效睡眠
        TextView sleepStepValue = (TextView) sleepLayout
                .findViewById(R.id.tv_stepsleep_value);
        sleepStepValue.setText(json.optString("data_youxiao", "0"));

        TextView sleepStatus = (TextView) sleepLayout
                .findViewById(R.id.tv_shuimian_status);
        sleepStatus.setText(json.optString("sleep_status", "0"));

        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // datafrom 0 keeps only the effective-sleep row and relabels its hint. Any other value
        // shows the light-sleep and total rows filled from low_sleep and really_sleep.
        if (muchSample == 0) {
            View sleep = sleepLayout.findViewById(R.id.ll_qian_sleep);
            sleep.setVisibility(View.GONE);
            View totalSleep = sleepLayout.findViewById(R.id.ll_total_sleep);
            totalSleep.setVisibility(View.GONE);
            TextView sleepStepHint = (TextView) sleepLayout
                    .findViewById(R.id.tv_sleepstep_hint);
            sleepStepHint.setText("有效睡眠");
        } else {
            View sleep = sleepLayout.findViewById(R.id.ll_qian_sleep);
            sleep.setVisibility(View.VISIBLE);
            View totalSleep = sleepLayout.findViewById(R.id.ll_total_sleep);
            totalSleep.setVisibility(View.VISIBLE);
            TextView sleepValueText = (TextView) sleepLayout
                    .findViewById(R.id.tv_qiansleep_value2);
            sleepValueText.setText(json.optString("low_sleep", "0"));
            TextView sleepTotalValue = (TextView) sleepLayout
                    .findViewById(R.id.tv_totalsleep_value);
            sleepTotalValue.setText(json.optString("really_sleep", "0"));

        }

    }

    /**
     * 显示血糖数据
     *
     * @param json
     */
    private void showBloodSugar(JSONObject json) {
        // Status texts in order from too low to too high, so index 0 and index 4 are the two
        // extremes.
        String[] sugarStatusArray = new String[]{"血糖过低", "血糖偏低", "血糖正常",
                "血糖偏高", "血糖过高",};

        // 1 means no action is needed. The value is reused below as the index of the status text.
        int sugarLevel = json.optInt("data_xuetang_status", 1);
        setViewsVisible(true, bloodSugarLayout, nameTimeLayout);
        setViewsVisible(false, bloodPressureLayout, noDataLayout, sportLayout,
                sleepLayout);
        // Re-installs the sugar history click listener, because showOxygen and showTemperature
        // replace the listener on this shared block.
        bloodSugarLayout.setOnClickListener(new BloodSugarClickListener(this));

        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");
        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }
        // Same button rules as showBloodPressure: a care task with the text taken from
        // data_task_status.
        if (sugarLevel == 1) {
            setViewsVisible(false, actionButton);
            TextView statusText = (TextView) bloodSugarLayout
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            setViewsVisible(true, actionButton);
            actionButton.setOnClickListener(new BloodSugarActionClickListener(
                    this, json));
            TextView statusText = (TextView) bloodSugarLayout
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(Color.parseColor("#ebb843"));
            int taskStatus = json.optInt("data_task_status", 0);
            actionButton.setSelected(true);
            if (taskStatus == 0) {
                actionButton.setText("去关爱");
            } else if (taskStatus == 1) {
                actionButton.setText("已领取");
            } else if (taskStatus == 2) {
                actionButton.setText("已完成");
                actionButton.setSelected(false);
            }

        }
        // 设置血糖状态文字描述
        String sugarStatusText = json.optString("data_bloodglucose_zhuangtai",
                "正常血压");
        // Finds the index of data_bloodglucose_zhuangtai. A text that matches nothing, such as the
        // default, keeps the value read from data_xuetang_status. Index 0 or 4 is coloured
        // sleep_zlcolor5 and every other index sleep_zlcolor1. For example, "血糖过高" gives 4.
        for (int i = 0; i < sugarStatusArray.length; i++) {
            if (sugarStatusText.equals(sugarStatusArray[i])) {
                sugarLevel = i;
                break;
            }
        }
        TextView statusLabel = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        statusLabel.setTextColor(getResources().getColor(R.color.black_7));
        if (sugarLevel == 0 || sugarLevel == 4) {
            TextView statusText = (TextView) bloodSugarLayout
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        } else {
            TextView statusText = (TextView) bloodSugarLayout
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor1));
        }
        // 设置截止时间
        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // 设置血糖值
        TextView sugarValue1 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value1);
        // Made visible again because showOxygen and showTemperature hide tv_xuetang_value1 in this
        // shared block.
        sugarValue1.setVisibility(View.VISIBLE);
        TextView sugarValue2 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value2);
        // The reading gets a "[mmol/L]" unit suffix. value1 then becomes the measurement-time
        // label (data_timetype plus "blood sugar value").
        sugarValue2.setText(json.optString("data_bloodglucose", "0")
                + "[mmol/L]");

        TextView sugarValueText = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value1);
        sugarValueText.setText(json.optString("data_timetype", "0") + "血糖值");
        // 设置血糖描述文字状态
        TextView sugarStatusView = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(json
                .optString("data_bloodglucose_zhuangtai", "正常"));
        setViewsVisible(false, actionButton);
    }

    /**
     * 显示血氧数据
     *
     * @param json
     */
    private void showOxygen(JSONObject json) {
        // Reuses the sugar block. The status text is matched to index 0 (normal) or 1 (too low),
        // and that index picks a colour from levelColors.
        String[] OxygenStatusArray = new String[]{"正常", "血氧过低",};

        int level = 0;

        setViewsVisible(true, bloodSugarLayout, nameTimeLayout);
        setViewsVisible(false, bloodPressureLayout, noDataLayout, sportLayout,
                sleepLayout);
        setViewsVisible(false, actionButton);
        // Replaces whatever click listener the shared block had with the oxygen history one.
        bloodSugarLayout.setOnClickListener(new OxygenClickListener(this));

        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");
        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }

        // The header reads xy_zhuangtai, while bindOxygen in the list reads zhuangtai. A text that
        // matches nothing keeps level 0.
        String ossStatusText = json.optString("xy_zhuangtai", "正常");
        for (int i = 0; i < OxygenStatusArray.length; i++) {
            if (ossStatusText.equals(OxygenStatusArray[i])) {
                level = i;
                break;
            }
        }
        TextView statusText = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        statusText.setTextColor(getResources().getColor(levelColors[level]));
        // 设置截止时间
        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // 设置血氧值
        TextView sugarValue2 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value2);
        // Saturation comes from the xueyang key with a "%" suffix. value1 is hidden because oxygen
        // has no time label.
        sugarValue2.setText(json.optString("xueyang", "0") + "%");

        TextView tvXuetangValue1 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value1);
        tvXuetangValue1.setVisibility(View.GONE);

        // 设置血氧描述文字状态
        TextView sugarStatusView = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(ossStatusText);
    }

    /**
     * 显示体温数据
     *
     * @param json
     */
    private void showTemperature(JSONObject json) {
        // Six statuses, the same count as levelColors, so every matched index from 0 to 5 has a
        // colour. For example, "高热" gives 4, which is oxygen_zlcolor5. No match leaves 0.
        String[] TemperatureStatusArray = new String[]{"体温不升", "正常", "低热",
                "中度发热", "高热", "超高热",};

        int level = 0;

        setViewsVisible(true, bloodSugarLayout, nameTimeLayout);
        setViewsVisible(false, bloodPressureLayout, noDataLayout, sportLayout,
                sleepLayout);
        setViewsVisible(false, actionButton);
        bloodSugarLayout.setOnClickListener(new TemperatureClickListener(this));

        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");
        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }

        String temperatureStatusText = json.optString("tw_zhuangtai", "正常");
        for (int i = 0; i < TemperatureStatusArray.length; i++) {
            if (temperatureStatusText.equals(TemperatureStatusArray[i])) {
                level = i;
                break;
            }
        }
        TextView statusText = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        statusText.setTextColor(getResources().getColor(levelColors[level]));
        // 设置截止时间
        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // 设置体温值
        TextView sugarValue2 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value2);
        // The temperature comes from the tiwen key with a "℃" suffix, and it is empty when the key
        // is missing.
        sugarValue2.setText(json.optString("tiwen", "") + "℃");

        TextView tvXuetangValue1 = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_value1);
        tvXuetangValue1.setVisibility(View.GONE);

        // 设置描述文字状态
        TextView sugarStatusView = (TextView) bloodSugarLayout
                .findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(temperatureStatusText);
    }

    /**
     * 显示血压数据
     *
     * @param json
     */
    private void showBloodPressure(JSONObject json) {
        // Seven statuses from low through ideal and normal to severe hypertension. Their indexes
        // drive the colour chosen below.
        String[] bloodPressureStatusArray = new String[]{"血压偏低", "理想血压",
                "血压正常", "血压偏高", "轻度高血压", "中度高血压", "重度高血压",};

        // 1 means no care action is needed. The value is then overwritten by the index of the
        // status text.
        int hasDown = json.optInt("data_xueya_status", 1);
        setViewsVisible(true, bloodPressureLayout, nameTimeLayout);
        setViewsVisible(false, noDataLayout, bloodSugarLayout, sportLayout,
                sleepLayout);
        bloodPressureLayout
                .setOnClickListener(new BloodPressureClickListener(this));

        String uid = familyList.get(memberJsonList.indexOf(json)).get(
                "key_userid");
        if (uid.equals("" + appContext.getUserId())) {
            familyNameText.setText("我");
        } else {
            String name = familyList.get(memberJsonList.indexOf(json)).get(
                    "key_name");
            familyNameText.setText(name);
        }
        // Any other value shows the care button. Its click goes to GetGuanaiTaskActivity with this
        // JSON, and its text follows data_task_status.
        if (hasDown == 1) {
            setViewsVisible(false, actionButton);
            TextView statusText = (TextView) bloodPressureLayout
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            setViewsVisible(true, actionButton);
            actionButton
                    .setOnClickListener(new BloodPressureActionClickListener(
                            this, json));
            TextView statusText = (TextView) bloodPressureLayout
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(Color.parseColor("#ebb843"));
            int taskStatus = json.optInt("data_task_status", 0);
            actionButton.setSelected(true);
            if (taskStatus == 0) {
                actionButton.setText("去关爱");
            } else if (taskStatus == 1) {
                actionButton.setText("已领取");
            } else if (taskStatus == 2) {
                actionButton.setText("已完成");
                actionButton.setSelected(false);
            }

        }
        // 设置血压状态文字描述
        String bloodPressureStatusText = json.optString("data_bp_zhuangtai",
                "正常血压");
        // For example, "血压偏低" gives 0 and "重度高血压" gives 6. Indexes 0 and 5 get sleep_zlcolor1,
        // index 6 gets sleep_zlcolor5, and the rest keep black_7.
        for (int i = 0; i < bloodPressureStatusArray.length; i++) {
            if (bloodPressureStatusText.equals(bloodPressureStatusArray[i])) {
                hasDown = i;
                break;
            }
        }
        TextView statusLabel = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xueya_status);
        statusLabel
                .setTextColor(getResources().getColor(R.color.black_7));
        if (hasDown == 0 || hasDown == 5) {
            TextView statusText = (TextView) bloodPressureLayout
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor1));
        } else if (hasDown == 6) {
            TextView statusText = (TextView) bloodPressureLayout
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        }
        // 设置截止时间
        String time = json.optString("data_addtime", "");
        healthTimeText.setText(time);
        // 设置血压值
        TextView sbpText = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xueyahistory_sbp);
        // Systolic, diastolic and pulse each get their own view here. The list-row version in
        // bindBloodPressure joins systolic and diastolic as "sbp/dbp".
        sbpText.setText(json.optString("data_bp_sbp", "0"));
        TextView dbpText = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xueyahistory_dbp);
        dbpText.setText(json.optString("data_bp_dbp", "0"));
        TextView pulseText = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xueyahistory_pulse);
        pulseText.setText(json.optString("data_bp_pulse", "0"));
        // 设置血压描述文字状态
        TextView statusView = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xueya_status);
        statusView.setText(json.optString("data_bp_zhuangtai", "正常"));
        // 脉率描述
        TextView pulseHintView = (TextView) bloodPressureLayout
                .findViewById(R.id.tv_xinlv_status);
        pulseHintView.setText(json.optString("data_xl_zhuangtai", "正常"));
        setViewsVisible(false, actionButton);
    }

    /**
     * 解析关爱人相关数据
     *
     * @param jsonObject
     */
    private void parseArticles(JSONObject jsonObject) {
        // Page 0 replaces the list and later pages append to the end. pageIndex is set to 0 by the
        // receivers and by a pull down, and it is incremented by a pull up, before each request.
        if (articleList == null) {
            articleList = new ArrayList<HashMap<String, Object>>();
        } else if (pageIndex == 0) {
            articleList.clear();
        }

        // A missing or empty artArr adds nothing. onArticlesLoaded treats that as "no more
        // articles" when it picks the scroll position.
        JSONArray jsonArray = jsonObject.optJSONArray("artArr");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("key_userid", json.optString("mem_userid", ""));
                map.put("key_name", json.optString("mem_name", ""));
                map.put("key_headpic", json.optString("mem_headpic", ""));
                map.put("key_time", json.optString("time_str", ""));
                map.put("key_time_create", json.optString("create_time", ""));
                map.put("key_fs_name", json.optString("fs_name", ""));
                map.put("key_fs_art_id", json.optString("fs_art_id", ""));
                map.put("key_audio_path", json.optString("audio_path", ""));
                // fs_type is the only field stored as an Integer. The other top-level fields are
                // Strings, so the later toString calls on them see a value.
                map.put("key_fs_type", json.optInt("fs_type", 0));
                map.put("key_content", json.optString("content", ""));
                map.put("key_audio_path", json.optString("audio_path", ""));
                map.put("key_mobile", json.optString("mobile", ""));

                // Each picture becomes a small-picture path (file_path) and a large-picture value
                // (file_readme). bindPhotos loads the first into the grid and hands the second to
                // the large-picture viewer.
                JSONArray jsonArray2 = json.optJSONArray("picArr");
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    for (int k = 0; k < jsonArray2.length(); k++) {
                        JSONObject json2 = jsonArray2.optJSONObject(k);
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("key_smallpic", json2
                                .optString("file_path", ""));
                        map2
                                .put("key_bigpic", json2.optString(
                                        "file_readme", ""));
                        list.add(map2);
                    }
                }
                map.put("key_picArr", list);

                JSONArray jsonArray3 = json.optJSONArray("loveArr");
                ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                // Set by either a like or a comment. It ends up as key_commvisible 1, which shows
                // the ll_commentview area of the row.
                boolean hasLove = false;
                if (jsonArray3 != null && jsonArray3.length() > 0) {
                    hasLove = true;
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject json3 = jsonArray3.optJSONObject(j);
                        HashMap<String, String> map3 = new HashMap<String, String>();
                        map3.put("key_id", json3.optString("id", ""));
                        map3
                                .put("key_userid", json3.optString(
                                        "mem_userid", ""));
                        map3.put("key_name", json3.optString("mem_name", ""));
                        list2.add(map3);
                    }
                }

                // The raw like count. LoveSuccessListener raises it by one after a successful
                // like, without reloading the list.
                map.put("lovesize", jsonArray3 == null ? 0 : jsonArray3.length());// 点赞数字
                map.put("key_lovearr", list2);

                JSONArray jsonArray4 = json.optJSONArray("comArr");
                ArrayList<HashMap<String, String>> list3 = new ArrayList<HashMap<String, String>>();
                if (jsonArray4 != null && jsonArray4.length() > 0) {
                    hasLove = true;
                    for (int j = 0; j < jsonArray4.length(); j++) {
                        JSONObject json4 = jsonArray4.optJSONObject(j);
                        HashMap<String, String> map4 = new HashMap<String, String>();
                        map4.put("key_id", json4.optString("id", ""));
                        map4
                                .put("key_userid", json4.optString(
                                        "mem_userid", ""));
                        map4.put("key_name", json4.optString("mem_name", ""));
                        map4.put("key_content", json4.optString("content", ""));
                        list3.add(map4);
                    }
                }
                map.put("key_comment", list3);
                if (hasLove) {
                    map.put("key_commvisible", 1);
                } else {
                    map.put("key_commvisible", 0);
                }

                // May be null when contentjson is missing. ArticleListAdapter.convert then shows
                // no health block for this article.
                map.put("key_health_data", json.optJSONObject("contentjson"));// 健康数据
                articleList.add(map);
            }
        }
    }

    /**
     * Shared with articleAdapter. Each success rebuilds the adapter on this same list, and
     * RefreshListener reads its last element's create time as the cursor for the next page.
     */
    ArrayList<HashMap<String, Object>> articleList;

    /**
     * 绑定关爱人相关信息
     *
     * @param holder
     * @param map
     */
    private void bindArticle(ViewHolder holder,
                             HashMap<String, Object> map) {
        // 设置头像
        ImageView avatarImage = (ImageView) holder
                .getView(R.id.iv_family_headpic);
        // parseArticles puts every key read in this method into the map, so get does not return
        // null for any of them.
        String jHeadPic = map.get("key_headpic").toString();
        if (StringUtils.isEmpty(jHeadPic)) {
            avatarImage.setImageResource(R.drawable.user);
        } else {
            // An empty head-picture path shows the default user drawable instead of starting a
            // load.
            imageLoader.loadImage(jHeadPic, avatarImage);
        }
        // 设置头像点击
        avatarImage.setOnClickListener(new HeadPicClickListener(this, map));
        // 设置时间
        String createTime = DateUtil
                .formatTime(map.get("key_time_create").toString());
        // 设置名称，发布动态的人员名称
        holder.setText(R.id.tv_name, map.get("key_name").toString())
                .setText(R.id.tv_family_from,
                        map.get("key_fs_name").toString())
                .setText(R.id.tv_family_time, createTime);
        // 相关文章id
        final String artId = map.get("key_fs_art_id").toString();
        TextView moreView = (TextView) holder.getView(R.id.iv_hint_more);
        TextView careView = (TextView) holder.getView(R.id.iv_hint_care);
        TextView careCountView = (TextView) holder
                .getView(R.id.iv_hint_carecount);
        // The count shown next to the like button. The CareClickListener attached below sends the
        // like request for this article.
        careCountView.setText(map.get("lovesize").toString());// 设置点赞数字
        // 设置相应查看更多
        moreView.setOnClickListener(new MoreClickListener(this, artId));
        // 设置相应点赞
        careView.setOnClickListener(new CareClickListener(this, map, careView,
                careCountView, artId));
        // 内容有时候为空
        String content = map.get("key_content").toString();
        // The text view is hidden when content is empty, so a post that has only pictures or audio
        // leaves no blank line.
        if (!StringUtils.isEmpty(content)) {
            holder.setVisible(R.id.tv_family_content, true).setText(
                    R.id.tv_family_content, content);
        } else {
            holder.setVisible(R.id.tv_family_content, false);
        }
        // 控制点赞和评论的显示与隐藏
        if (Integer.parseInt(map.get("key_commvisible").toString()) == 1) {
            holder.getView(R.id.ll_commentview).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_commentview).setVisibility(View.GONE);
        }
    }

    /**
     * 绑定语音
     *
     * @param holder
     * @param map
     */
    final void bindAudio(ViewHolder holder,
                         HashMap<String, Object> map) {
        // A non-empty audio path shows an empty-text record view. Each tap on it creates a new
        // player through AudioClickListener.
        String jVoiceUrl = map.get("key_audio_path").toString();
        if (!StringUtils.isEmpty(jVoiceUrl)) {
            holder.setVisible(R.id.tv_family_record, true).setText(
                    R.id.tv_family_record, "");
            TextView voiceView = (TextView) holder.getView(R.id.tv_family_record);
            voiceView.setOnClickListener(new AudioClickListener(this,
                    jVoiceUrl, voiceView));
        } else {
            holder.setVisible(R.id.tv_family_record, false);
        }
    }

    /**
     * 绑定图片相关
     *
     * @param holder
     * @param map
     */
    final void bindPhotos(ViewHolder holder,
                          HashMap<String, Object> map) {
        // Sizes the grid by row count w = ceil(n / 3). For example, 4 pictures give w = 2 and 3
        // give w = 1.
        GridView photoGridView = null;
        ArrayList<HashMap<String, String>> picArr = (ArrayList<HashMap<String, String>>) map
                .get("key_picArr");
        photoGridView = (GridView) holder.getView(R.id.gv_family_photo);
        if (picArr.size() > 0) {
            photoGridView.setVisibility(View.VISIBLE);
        } else {
            photoGridView.setVisibility(View.GONE);
        }
        if (picArr.size() > 0) {
            ArrayList<String> bigPicList = new ArrayList<String>();
            for (int i = 0; i < picArr.size(); i++) {
                bigPicList.add(picArr.get(i).get("key_bigpic"));
            }
            int gvItmWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 76, getResources()
                            .getDisplayMetrics());
            int w = 0;
            // This division plus one when there is a remainder is a ceiling: 7 pictures give 7 / 3
            // + 1 = 3 rows.
            if (picArr.size() % 3 == 0) {
                w = picArr.size() / 3;
            } else {
                w = picArr.size() / 3 + 1;
            }
            // A single picture gets one column and keeps the grid's current height. Two or more
            // pictures get three columns and an explicit height.
            if (bigPicList.size() == 1) {
                photoGridView.setNumColumns(1);
            } else {
                photoGridView.setNumColumns(3);
                ViewGroup.LayoutParams parm = photoGridView.getLayoutParams();
                // Height = (screen width − 76dp) / 3 × w + (w − 1) × 8dp. For example, at 1080 px
                // and density 3 with 5 pictures: (1080 − 228) / 3 = 284, times 2 is 568, plus 24
                // gives 592 px.
                parm.height = (getResources().getDisplayMetrics().widthPixels - gvItmWidth)
                        / 3
                        * w
                        + (int) ((w - 1) * TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                                .getDisplayMetrics()));
            }

            // Gets both the picture maps and the parallel list of large pictures, so a tap at grid
            // position p opens large picture p.
            PhotoGridAdapter gAdapter = new PhotoGridAdapter(this, appContext,
                    R.layout.main_list_grid_item, picArr, bigPicList,
                    gvItmWidth);
            photoGridView.setAdapter(gAdapter);
        }
    }

    /**
     * 绑定评论
     *
     * @param holder
     * @param map
     */
    private void bindComments(ViewHolder holder,
                              HashMap<String, Object> map, final String artId) {
        // List rows are recycled, so the map entry is overwritten with the container of the row
        // bound most recently for this article. The old child views are removed before the list is
        // rebuilt.
        LinearLayout commentLL = (LinearLayout) holder.getView(R.id.ll_comment);
        commentLayoutMap.put(artId, commentLL);
        commentLL.removeAllViews();
        commentListMap.put(artId,
                (ArrayList<HashMap<String, String>>) map.get("key_comment"));
        ArrayList<HashMap<String, String>> list = commentListMap.get(artId);
        if (list.size() > 0) {
            commentLL.setVisibility(View.VISIBLE);
            for (int j = 0; j < list.size(); j++) {
                final HashMap<String, String> map2 = list.get(j);
                // One text line of "name：content" per comment, as wide as the parent. When there
                // are no comments the container is hidden.
                TextView commentView = new TextView(appContext);
                commentView.setClickable(true);
                commentView.setTextColor(getResources()
                        .getColor(R.color.black_3));
                commentView.setText(map2.get("key_name") + "："
                        + map2.get("key_content"));
                commentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                commentLL.addView(commentView);
            }
        } else {
            commentLL.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定点赞列表
     *
     * @param holder
     * @param map
     */
    final void bindLoves(ViewHolder holder,
                         HashMap<String, Object> map, final String artId) {
        // The first child is a 30 × 30 px heart image, followed by one "name;" text per like, each
        // with a 10 px left margin.
        LinearLayout loveLL = (LinearLayout) holder.getView(R.id.ll_lovestate);
        loveLayoutMap.put(artId, loveLL);
        loveLL.removeAllViews();
        loveListMap.put(artId,
                (ArrayList<HashMap<String, String>>) map.get("key_lovearr"));
        ArrayList<HashMap<String, String>> list = loveListMap.get(artId);
        if (list.size() > 0) {
            loveLL.setVisibility(View.VISIBLE);
            ImageView loveImage = new ImageView(appContext);
            loveImage.setBackground(getResources().getDrawable(
                    R.drawable.hint_care_clk));
            loveImage.setClickable(true);
            LinearLayout.LayoutParams loveImageLP = new LinearLayout.LayoutParams(
                    30, 30);
            loveImageLP.gravity = Gravity.CENTER;
            loveImage.setLayoutParams(loveImageLP);
            loveLL.addView(loveImage);
            for (int j = 0; j < list.size(); j++) {
                final HashMap<String, String> map2 = list.get(j);
                TextView loveView = new TextView(appContext);
                loveView.setClickable(true);
                loveView.setTextColor(getResources().getColor(R.color.black_3));
                loveView.setText(map2.get("key_name") + ";");
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.leftMargin = 10;
                loveView.setLayoutParams(lp2);
                loveLL.addView(loveView);
            }
        } else {
            loveLL.setVisibility(View.GONE);
        }
    }

    /**
     * 显示评论后数据
     *
     * @param json
     */
    final void onCommentPosted(JSONObject json) {
        // Success requires type true. The container of the article must already be in
        // commentLayoutMap, which holds because a comment can only be started from a bound row.
        if (json != null && json.optBoolean("type", false)) {
            String fsArtId = json.optString("fs_art_id", "");
            commentLayoutMap.get(fsArtId).setVisibility(View.VISIBLE);
            // 在评论列表中添加数据
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key_id", json.optString("id", ""));
            map.put("key_userid", appContext.getUserId() + "");
            map.put("key_name", appContext.getLoginUser().getName());
            // The new comment is built on the device from the login user and the input text, which
            // sendComment deliberately left in place. Adding it to the shared list also adds it to
            // the article's key_comment data.
            map.put("key_content", commentInput.getText().toString());
            commentListMap.get(fsArtId).add(map);
            // 重新加载界面，显示最新评论
            commentInput.setText("");
            inputMethodManager.hideSoftInputFromWindow(commentInput
                    .getApplicationWindowToken(), 0);
            // Sets key_commvisible to 1 on the matching article, so its comment area is visible on
            // the next bind, and passes the map to updateItem.
            for (int i = 0; i < articleList.size(); i++) {
                HashMap<String, Object> hashMap = articleList.get(i);
                if (fsArtId.equals(hashMap.get("key_fs_art_id"))) {
                    hashMap.put("key_commvisible", 1);
                    articleAdapter.updateItem(articleList.get(i), hashMap);
                }
            }
        } else {
            // A null response or a type false shows the server's msg, or an unknown-error text.
            // The input keeps its text so the comment can be sent again.
            Toast.makeText(this,
                    json == null ? getString(R.string.unknow_error)
                            : json.optString("msg", getString(R.string.unknow_error)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the instance. It is registered in onStart and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new DataChangeReceiver(this);

    // 弹出家人popupWindow
    final void showFamilyPopup(JSONObject json) {
        // Hands the family-circle response and the current fsId to the popup before showing it at
        // the top centre over choiceUserLayout.
        familyPopup.setData(json, fsId, 0);
        familyPopup.showAtLocation(choiceUserLayout,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示选中人员的数据
     *
     * @param json
     */
    final void onMemberLoaded(JSONObject json) {
        // A type false response changes nothing. On success the header first falls back to the
        // "pick a family member" hint, and selectCurrentMember then replaces it if the login user
        // is among the members.
        if (json != null && json.optBoolean("type", false)) {
            setViewsVisible(true, noDataLayout);// 显示没有数据的View
            setViewsVisible(false, nameTimeLayout, bloodPressureLayout,
                    bloodSugarLayout, sportLayout, sleepLayout, actionButton);
            TextView tipText = (TextView) noDataLayout
                    .findViewById(R.id.tv_not_hint);
            tipText.setText("请选中家人头像，查看最近一条健康信息。");
            // 设置家庭ID
            fsId = json.optInt("fs_id", 0);
            // smscounts above 0 shows the unread dot and 0 or less hides it. A missing key gives
            // 0.
            int messageNum = json.optInt("smscounts");
            // 设置未读信息小红点，如果没有则隐藏
            if (messageNum > 0) {
                msgCountText.setVisibility(View.VISIBLE);
            } else {
                msgCountText.setVisibility(View.GONE);
            }
            // 刷新头像布局
            familyList = parseMembers(json);
            refreshFamilyHeads();
            selectCurrentMember();
        }
    }

    /**
     * 加载关爱文章列表
     *
     * @param json
     */
    final void onArticlesLoaded(JSONObject json) {
        // A null json arrives when the request failed and IndexErrorListener had no cached
        // response. Only the refresh indicator is then completed below.
        if (json != null && json.optBoolean("type", false)) {
            // 加载人员信息和健康数据
            onMemberLoaded(json);
            refreshListView.onPullUpRefreshComplete();
            // 计算准确的位置
            int oldFirstVisible = listView.getFirstVisiblePosition();
            Point listLocation = new Point();
            if (listView.getChildCount() > 0) {
                View view = listView.getChildAt(0);
                if (view != null) {
                    Rect frame = new Rect();
                    listView.getChildVisibleRect(view, frame, listLocation);
                }
            }
            int top = listLocation.y;
            // 解析关爱人相关信息
            parseArticles(json);
            articleAdapter = new ArticleListAdapter(this, appContext,
                    R.layout.activity_index_list_item, articleList);
            listView.setAdapter(articleAdapter);
            // With no new articles the list jumps to its end. Otherwise it is restored at position
            // oldFirstVisible − 1 with the recorded top offset.
            if (json.optJSONArray("artArr") == null || json.optJSONArray("artArr").length() == 0) {
                listView.setSelection(articleList.size());
            } else {
                listView.setSelectionFromTop(oldFirstVisible - 1, top);
            }
            // Uses the current time when the response has no value under that key, so the label
            // normally shows the moment this response was handled.
            refreshListView.setLastUpdatedLabel(json.optLong("刷新成功",
                    System.currentTimeMillis()));
            // Cleared only after a response with type true has been handled. A failed first load
            // therefore lets onResume try the refresh again.
            if (firstLoad) {
                firstLoad = false;
            }
        }

        // Runs for every outcome, including a null json, so a refresh indicator does not stay
        // spinning. Page 0 completes the pull-down indicator and later pages complete the pull-up
        // one.
        if (pageIndex == 0) {
            refreshListView.onPullDownRefreshComplete();

        } else {
            refreshListView.onPullUpRefreshComplete();

        }

    }


    /**
     * 选择一个头像
     *
     * @param tv
     */
    private void selectTab(TextView tv, JSONObject json) {
        // Only the tapped avatar stays selected. The health data is shown only once members have
        // been loaded; the member is found by the avatar's position.
        for (TextView t : headTextViews) {
            if (t == tv) {
                t.setSelected(true);
            } else {
                t.setSelected(false);
            }
        }
        if (memberJsonList != null && memberJsonList.size() > 0) {
            // A member without health JSON arrives here as an empty JSONObject from
            // FamilyMemberClickListener, which gives data_type −1 and therefore the device hint.
            int datatype = json.optInt("data_type", -1);
            showHealthData(datatype, json);
            selectMember(headTextViews.indexOf(tv));
        }
    }

    /**
     * 绑定血压数据相关
     *
     * @param holder
     * @param itemView
     * @param map
     * @param json
     */
    private void bindBloodPressure(ViewHolder holder,
                                   View itemView, View actionView, HashMap<String, Object> map,
                                   JSONObject json) {
        // List-row version of the blood-pressure block. It sets up the care button, a service
        // entry picked by status, the values, and the status texts of this row.
        String[] bloodPressureStatusArray = new String[]{"血压偏低", "理想血压",
                "血压正常", "血压偏高", "轻度高血压", "中度高血压", "重度高血压",};

        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        final String userId = map.get("key_userid").toString();
        final String jMobile = map.get("key_mobile").toString();
        // data_id is passed to each service entry as its service id. The health-report path sends
        // it as data_id.
        final String jServiceBuyId = json.optString("data_id", "")
                .toString();
        String contentHint = json.optString("health_tips", "").toString();
        int hasDown = json.optInt("data_xueya_status", 1);
        // 点击进入详细信息
        itemView
                .setOnClickListener(new BloodPressureItemClickListener(this,
                        map, json));
        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_xueya_status);
        statusLabel.setTextColor(this.getResources().getColor(
                R.color.black_7));

        // 1 hides both the care button and the service entry. Any other value shows the care
        // button, which opens GetGuanaiTaskActivity with this member and the JSON.
        if (hasDown == 1) {
            setViewsVisible(false, actionView);
            setViewsVisible(false, pushLayoutContainer);
        } else {
            setViewsVisible(true, actionView);
            actionView
                    .setOnClickListener(new BloodPressureCareClickListener(
                            this, map, json));
        }

        // 设置血压状态文字描述
        String bloodPressureStatusText = json.optString(
                "data_bp_zhuangtai", "正常血压").toString();
        for (int i = 0; i < bloodPressureStatusArray.length; i++) {
            if (bloodPressureStatusText.equals(bloodPressureStatusArray[i])) {
                hasDown = i;
                break;
            }
        }
        // Index 2 (normal) hides the entry. 0 or 5 bind a doctor-consult entry that uses the
        // mobile number. 6 binds an online-registration entry. Every other index, including
        // unmatched text, binds a health-report entry that uses the user id.
        if (hasDown == 2) {
            setViewsVisible(false, pushLayoutContainer);
        } else if (hasDown == 0 || hasDown == 5) {
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask",
                    jMobile, jServiceBuyId, 2, R.drawable.doctor_ico,
                    R.string.doctorsadvisory, R.string.doctorsinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor1));
        } else if (hasDown == 6) {
            setViewsVisible(true, pushLayoutContainer);
            // 重度高血压展示
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital",
                    jMobile, jServiceBuyId, 1, R.drawable.online_ico,
                    R.string.onlineregistered, R.string.onlineinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xueya_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        } else {
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(pushLayoutContainer,
                    "http://api.health.example:8866/html/report/xueyaRport.html",
                    userId, jServiceBuyId, 0, R.drawable.advice_ico,
                    R.string.healthtips, R.string.healthinfo);
        }

        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }
        // 血压值
        TextView sbpText = (TextView) itemView
                .findViewById(R.id.tv_xueya_value1);
        // Systolic and diastolic are joined, for example "120/80", and missing values become "0".
        sbpText.setText(json.optString("data_bp_sbp", "0") + "/"
                + json.optString("data_bp_dbp", "0"));
        TextView pulseText = (TextView) itemView
                .findViewById(R.id.tv_xueya_value2);
        pulseText.setText(json.optString("data_bp_pulse", "0"));
        // 设置血压描述文字状态
        TextView statusView = (TextView) itemView
                .findViewById(R.id.tv_xueya_status);
        statusView.setText(json.optString("data_bp_zhuangtai", "正常"));
        // 脉率描述
        TextView pulseHintView = (TextView) itemView
                .findViewById(R.id.tv_xinlv_status);
        pulseHintView.setText(json.optString("data_xl_zhuangtai", "正常"));
        // 隐藏
        contentTextView.setVisibility(View.GONE);

        setViewsVisible(false, pushLayoutContainer);
    }

    /**
     * 绑定血糖数据相关
     *
     * @param holder
     * @param json
     */
    final void bindBloodSugar(ViewHolder holder,
                              View itemView, View actionView, HashMap<String, Object> map,
                              JSONObject json) {
        // List-row version of the sugar block. It follows the same pattern as bindBloodPressure,
        // with its own mapping from status to entry.
        String[] sugarStatusArray = new String[]{"血糖过低", "血糖偏低", "血糖正常",
                "血糖偏高", "血糖过高",};

        final String userId = map.get("key_userid").toString();
        final String jMobile = map.get("key_mobile").toString();
        final String jServiceBuyId = json.optString("data_id", "")
                .toString();
        String contentHint = json.optString("health_tips", "").toString();
        int sugarLevel = json.optInt("data_xuetang_status", 1);

        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        // 点击进入详细信息
        itemView.setOnClickListener(new BloodSugarItemClickListener(this,
                map, json));

        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_xuetang_status);
        statusLabel.setTextColor(getResources().getColor(
                R.color.black_7));

        // 1 hides the care button and the service entry. Any other value shows a care button that
        // opens GetGuanaiTaskActivity.
        if (sugarLevel == 1) {
            setViewsVisible(false, actionView);
            setViewsVisible(false, pushLayoutContainer);
        } else {
            setViewsVisible(true, actionView);
            actionView
                    .setOnClickListener(new BloodSugarCareClickListener(
                            this, map, json));
        }

        // 设置血糖状态文字描述
        String sugarStatusText = json.optString(
                "data_bloodglucose_zhuangtai", "血糖正常").toString();
        for (int i = 0; i < sugarStatusArray.length; i++) {
            if (sugarStatusText.equals(sugarStatusArray[i])) {
                sugarLevel = i;
                break;
            }
        }
        // Index 2 (normal) binds a health report by user id. 0 or 4 (too low or too high) bind
        // online registration with colour sleep_zlcolor5. The remaining indexes, or text that
        // matches nothing, bind a doctor consult with sleep_zlcolor1.
        if (sugarLevel == 2) {
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(pushLayoutContainer,
                    "http://api.health.example:8866/html/report/xuetangRport.html",
                    userId, jServiceBuyId, 0, R.drawable.advice_ico,
                    R.string.healthtips, R.string.healthinfo);
        } else if (sugarLevel == 0 || sugarLevel == 4) {
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital",
                    jMobile, jServiceBuyId, 1, R.drawable.online_ico,
                    R.string.onlineregistered, R.string.onlineinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        } else {
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask",
                    jMobile, jServiceBuyId, 2, R.drawable.doctor_ico,
                    R.string.doctorsadvisory, R.string.doctorsinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor1));
        }

        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }

        // 血糖值描述
        TextView sugarValueView = (TextView) itemView
                .findViewById(R.id.tv_xuetang_value2);
        // Shown again because bindTemperature hides tv_xuetang_value2 in the same recycled block.
        sugarValueView.setVisibility(View.VISIBLE);
        sugarValueView.setText(json.optString("data_bloodglucose", "0")
                + "[mmol/L]");
        TextView sugarSugarHint = (TextView) itemView
                .findViewById(R.id.tv_xuetang_value1);
        sugarSugarHint
                .setText(json.optString("data_timetype", "") + "血糖值");
        // 设置血糖状态描述
        TextView sugarStatusView = (TextView) itemView
                .findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(json
                .optString("data_bloodglucose_zhuangtai", "正常"));

        // 隐藏
        contentTextView.setVisibility(View.GONE);
        setViewsVisible(false, pushLayoutContainer);

    }

    /**
     * 绑定血氧数据
     *
     * @param holder
     * @param itemView
     * @param actionView
     * @param map
     * @param json
     */
    final void bindOxygen(ViewHolder holder, View itemView,
                          View actionView, HashMap<String, Object> map, JSONObject json) {

        // 隐藏关爱功能
        setViewsVisible(false, actionView);
        // Oxygen rows never show the care button. Status index 1 (too low) binds an
        // online-registration entry and gets sleep_zlcolor5, and index 0 hides the entry.
        String[] OxygenStatusArray = new String[]{"正常", "血氧过低",};

        final String userId = map.get("key_userid").toString();
        final String jMobile = map.get("key_mobile").toString();
        final String jServiceBuyId = json.optString("data_id", "")
                .toString();
        String contentHint = json.optString("health_tips", "").toString();
        // The row reads the zhuangtai key, which is a different key from xy_zhuangtai used by the
        // header's showOxygen.
        String OxygenString = json.optString("zhuangtai", "正常");

        int level = 0;
        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        // 点击进入详细信息
        itemView.setOnClickListener(new OxygenItemClickListener(this, map, json));

        // 设置血氧状态文字描述
        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_xuetang_status);

        for (int i = 0; i < OxygenStatusArray.length; i++) {
            if (OxygenString.equals(OxygenStatusArray[i])) {
                level = i;
                break;
            }
        }

        statusLabel.setTextColor(getResources().getColor(levelColors[level]));


        if (level == 1) {

            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(pushLayoutContainer, "http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital", jMobile, jServiceBuyId, 1,
                    R.drawable.online_ico, R.string.onlineregistered, R.string.onlineinfo);
            TextView statusText = (TextView) itemView.findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(R.color.sleep_zlcolor5));
        } else {
            setViewsVisible(false, pushLayoutContainer);
        }

        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }

        // 血氧描述
        TextView sugarValueView = (TextView) itemView.findViewById(R.id.tv_xuetang_value2);
        // Saturation comes from the oximetry key with a "%" suffix, and value1 becomes the
        // saturation label.
        sugarValueView.setText(json.optString("oximetry", "0") + "%");
        TextView sugarSugarHint = (TextView) itemView.findViewById(R.id.tv_xuetang_value1);
        sugarSugarHint.setText("血氧饱和度");
        // 设置血氧状态描述
        TextView sugarStatusView = (TextView) itemView.findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(OxygenString);

        // 隐藏
        contentTextView.setVisibility(View.GONE);
        setViewsVisible(false, pushLayoutContainer);

    }

    /**
     * 绑定体温数据相关
     *
     * @param holder
     * @param json
     */
    final void bindTemperature(ViewHolder holder,
                               View itemView, View actionView, HashMap<String, Object> map,
                               JSONObject json) {

        // The six temperature statuses. Their index picks the colour from levelColors and decides
        // which service entry is bound.
        String[] TemperatureStatusArray = new String[]{"体温不升", "正常", "低热",
                "中度发热", "高热", "超高热",};

        final String userId = map.get("key_userid").toString();
        final String jMobile = map.get("key_mobile").toString();
        final String jServiceBuyId = json.optString("data_id", "")
                .toString();
        String contentHint = json.optString("health_tips", "").toString();
        String OxygenString = json.optString("zhuangtai", "正常");

        int level = 0;
        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        // 点击进入详细信息
        itemView.setOnClickListener(new TemperatureItemClickListener(this, map, json));
        // 隐藏关爱功能
        setViewsVisible(false, actionView);

        // 设置体温状态文字描述
        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_xuetang_status);

        for (int i = 0; i < TemperatureStatusArray.length; i++) {
            if (OxygenString.equals(TemperatureStatusArray[i])) {
                level = i;
                break;
            }
        }

        statusLabel.setTextColor(getResources().getColor(levelColors[level]));
        // Index 2 or 3 (low or moderate fever) binds online registration with sleep_zlcolor5.
        // Index 4 or 5 (high fever) binds a doctor consult with sleep_zlcolor1. Every other index
        // hides the entry. For example, "中度发热" gives 3.
        if (level == 2 || level == 3) {// 低热和中度发热
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital",
                    jMobile, jServiceBuyId, 1, R.drawable.online_ico,
                    R.string.onlineregistered, R.string.onlineinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        } else if (level == 4 || level == 5) {// 高热和超高热
            setViewsVisible(true, pushLayoutContainer);
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask",
                    jMobile, jServiceBuyId, 2, R.drawable.doctor_ico,
                    R.string.doctorsadvisory, R.string.doctorsinfo);
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_xuetang_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor1));
        } else {
            setViewsVisible(false, pushLayoutContainer);
        }

        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }

        // 体温描述
        TextView sugarValueView = (TextView) itemView
                .findViewById(R.id.tv_xuetang_value2);
        // The temperature is written into value1 with "℃", and value2 is hidden.
        sugarValueView.setVisibility(View.GONE);
        TextView sugarSugarHint = (TextView) itemView
                .findViewById(R.id.tv_xuetang_value1);
        sugarSugarHint.setText(json.optString("temperature", "") + "℃");
        // 设置体温状态描述
        TextView sugarStatusView = (TextView) itemView
                .findViewById(R.id.tv_xuetang_status);
        sugarStatusView.setText(OxygenString);

        // 隐藏
        contentTextView.setVisibility(View.GONE);
        setViewsVisible(false, pushLayoutContainer);

    }

    /**
     * 绑定运动数据信息
     *
     * @param holder
     * @param itemView
     * @param actionView
     * @param map
     * @param json
     */
    final void bindSport(ViewHolder holder, View itemView,
                         View actionView, HashMap<String, Object> map, JSONObject json) {
        // Three sport states. Index 0 (not reached) is the only one that binds the sport-report
        // entry further down.
        String[] sportStatusArray = new String[]{"未达标", "已达标", "已超标",};

        String contentHint = json.optString("health_tips", "").toString();
        int sportItem = json.optInt("data_sport_item", -1);

        int yundongStatus = json.optInt("data_yundong_status", 1);

        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        // 点击进入详细信息
        itemView.setOnClickListener(new SportItemClickListener(this, map, json));
        // A missing data_sport_item (−1) reads the data_step and data_dis keys. Item 0 on a
        // data_type 3 record reads data_bushu and data_juli. Any other case shows minutes from
        // data_time and hides the distance row.
        if (sportItem == -1) {
            // 设置步数
            TextView stepText = (TextView) itemView
                    .findViewById(R.id.tv_yundong_value1);
            stepText.setText(json.optString("data_step", "0"));
            // 设置距离
            TextView distanceText = (TextView) itemView
                    .findViewById(R.id.tv_yundong_value2);
            distanceText.setText(json.optString("data_dis", "0"));

        } else if (sportItem == 0 && json.optInt("data_type", 1) == 3) {
            TextView stepText = (TextView) itemView.findViewById(R.id.tv_yundong_value1);
            stepText.setText(json.optString("data_bushu", "0"));
            TextView distanceText = (TextView) itemView
                    .findViewById(R.id.tv_yundong_value2);
            distanceText.setText(json.optString("data_juli", "0"));

        } else {
            View distanceLayout = itemView.findViewById(R.id.ll_distance);
            distanceLayout.setVisibility(View.GONE);
            TextView stepText = (TextView) itemView
                    .findViewById(R.id.tv_yundong_value1);
            stepText.setText(json.optString("data_time", "0"));
            // 设置步数描述
            TextView stepHintText = (TextView) itemView
                    .findViewById(R.id.tv_step_hint);
            stepHintText.setText("分钟[min]");
        }
        // 设置颜色
        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_yundong_status);
        statusLabel.setTextColor(getResources().getColor(
                R.color.black_7));

        // 1 hides the care button. Any other value shows it, opening GetGuanaiTaskActivity with
        // this member and the JSON.
        if (yundongStatus == 1) {
            setViewsVisible(false, actionView);
        } else {
            setViewsVisible(true, actionView);
            actionView.setOnClickListener(new SportCareClickListener(this, map, json));
        }

        // data_eva is matched against the three states. A text that matches nothing keeps the
        // value from data_yundong_status.
        String evaluation = json.optString("data_eva", "已达标");
        for (int i = 0; i < sportStatusArray.length; i++) {
            if (evaluation.equals(sportStatusArray[i])) {
                yundongStatus = i;
                break;
            }
        }

        // 未达标
        if (yundongStatus == 0) {
            // 跳转运动报告页面
            setViewsVisible(true, pushLayoutContainer);
            // Health-report entry (viewId 0) using the article author's user id and this record's
            // data_id.
            bindServiceEntry(pushLayoutContainer,
                    "http://api.health.example:8866/html/report/sportRport.html",
                    map.get("key_userid").toString(),
                    json.optString("data_id", "").toString(), 0,
                    R.drawable.advice_ico, R.string.healthtips,
                    R.string.healthinfo);
            if (yundongStatus == 2) {
                TextView sportStatusText = (TextView) itemView
                        .findViewById(R.id.tv_yundong_status);
                sportStatusText.setTextColor(getResources().getColor(
                        R.color.main));
            } else {
                TextView sportStatusText = (TextView) itemView
                        .findViewById(R.id.tv_yundong_status);
                sportStatusText.setTextColor(getResources().getColor(
                        R.color.sleep_zlcolor1));
            }

        } else {
            setViewsVisible(false, pushLayoutContainer);
        }
        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }

        // 千卡
        TextView kcalText = (TextView) itemView
                .findViewById(R.id.tv_yundong_value3);
        // Kilocalories come from data_kcal and the status text from data_status, both with
        // defaults when missing.
        kcalText.setText(json.optString("data_kcal", "0"));
        // 设置运动状态描述
        TextView statusView = (TextView) itemView
                .findViewById(R.id.tv_yundong_status);
        statusView.setText(json.optString("data_status", "正常"));
        // 隐藏
        contentTextView.setVisibility(View.GONE);
        setViewsVisible(false, pushLayoutContainer);
    }

    /**
     * 绑定睡眠数据
     *
     * @param holder
     * @param itemView
     * @param actionView
     * @param map
     * @param json
     */
    final void bindSleep(ViewHolder holder, View itemView,
                         View actionView, HashMap<String, Object> map, JSONObject json) {
        // Five quality levels from very poor to high. sleepStatus stays −1 when sleep_status
        // matches none of them.
        String[] sleepStatusArray = new String[]{"睡眠质量极差", "睡眠质量差",
                "睡眠质量中等", "睡眠质量良好", "睡眠质量高"};// json要返回正确关键字
        String contentHint = json.optString("health_tips", "").toString();
        // 设置睡眠状态文字描述
        LinearLayout pushLayoutContainer = (LinearLayout) holder
                .getView(R.id.ll_pushservice);
        TextView contentTextView = (TextView) holder
                .getView(R.id.tv_family_content);
        int sleepStatus = -1;
        // 点击进入详细信息
        itemView.setOnClickListener(new SleepItemClickListener(this, map, json));
        int muchSample = json.optInt("datafrom");
        TextView statusLabel = (TextView) itemView
                .findViewById(R.id.tv_shuimian_status);
        statusLabel.setTextColor(getResources().getColor(
                R.color.black_7));

        String sleepStatusHint = json.optString("sleep_status", "睡眠质量高");
        for (int i = 0; i < sleepStatusArray.length; i++) {
            if (sleepStatusHint.equals(sleepStatusArray[i])) {
                sleepStatus = i;
                break;
            }
        }
        // Very poor (0) shows the action button as a doctor consult through
        // SleepDoctorClickListener and binds the same target as an entry. Poor or medium (1, 2)
        // bind the sleep report through SleepReportClickListener. Every other level hides both.
        if (sleepStatus == 0) {
            // 睡眠质量极差
            setViewsVisible(true, actionView);
            setViewsVisible(true, pushLayoutContainer);
            // 跳转咨询顾问
            bindServiceEntry(
                    pushLayoutContainer,
                    "http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask",
                    map.get("key_mobile").toString(), json.optString(
                            "data_id", "").toString(), 1,
                    R.drawable.doctor_ico, R.string.doctorsadvisory,
                    R.string.doctorsinfo);
            actionView.setOnClickListener(new SleepDoctorClickListener(this, map, json));
            TextView statusText = (TextView) itemView
                    .findViewById(R.id.tv_shuimian_status);
            statusText.setTextColor(getResources().getColor(
                    R.color.sleep_zlcolor5));
        } else if (sleepStatus == 1 || sleepStatus == 2) {
            // 睡眠质量差 睡眠质量中等
            setViewsVisible(true, actionView);
            setViewsVisible(true, pushLayoutContainer);
            // 跳转睡眠报告页面
            bindServiceEntry(pushLayoutContainer,
                    "http://api.health.example:8866/html/report/sleepRport.html",
                    map.get("key_userid").toString(),
                    json.optString("data_id", "").toString(), 0,
                    R.drawable.advice_ico, R.string.healthtips,
                    R.string.healthinfo);
            actionView.setOnClickListener(new SleepReportClickListener(this, map, json));
            if (sleepStatus == 1) {
                TextView statusText = (TextView) itemView
                        .findViewById(R.id.tv_shuimian_status);
                statusText.setTextColor(getResources().getColor(
                        R.color.sleep_zlcolor1));
            }

        } else {
            setViewsVisible(false, actionView);
            setViewsVisible(false, pushLayoutContainer);
        }
        // 有效睡眠
        TextView sleepStep = (TextView) itemView
                .findViewById(R.id.tv_stepsleep_value);
        sleepStep.setText(json.optString("youxiao", "0"));
        // datafrom 0 hides the light and total rows and fills the effective value from
        // really_sleep, replacing the youxiao value set just above. Otherwise low_sleep and
        // really_sleep fill the extra rows.
        if (muchSample == 0) {
            // 隐藏浅睡眠
            TextView sleepStatus1 = (TextView) itemView
                    .findViewById(R.id.tv_sleepstep_hint);
            sleepStatus1.setText("有效睡眠");
            View sleep = itemView.findViewById(R.id.ll_qian_sleep);
            sleep.setVisibility(View.GONE);
            View totalSleep = itemView.findViewById(R.id.ll_total_sleep);
            totalSleep.setVisibility(View.GONE);
            TextView sleepStepText = (TextView) itemView
                    .findViewById(R.id.tv_stepsleep_value);
            sleepStepText.setText(json.optString("really_sleep", "0"));
        } else {
            TextView sleepValueText = (TextView) itemView
                    .findViewById(R.id.tv_qiansleep_value2);
            sleepValueText.setText(json.optString("low_sleep", "0"));
            TextView sleepTotalValue = (TextView) itemView
                    .findViewById(R.id.tv_totalsleep_value);
            sleepTotalValue.setText(json.optString("really_sleep", "0"));
        }
        // 设置描述
        if (contentHint != null && contentHint.length() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(contentHint);
        }
        // The status text is rewritten from the array only when a level matched. With −1 the view
        // keeps whatever text it already had.
        if (sleepStatus != -1) {
            TextView statusView = (TextView) itemView
                    .findViewById(R.id.tv_shuimian_status);
            statusView.setText(sleepStatusArray[sleepStatus]);
        }

        // 隐藏
        contentTextView.setVisibility(View.GONE);
        setViewsVisible(false, pushLayoutContainer);

    }

    /**
     * sos信息相关
     */
    private void bindSos(View itemView, HashMap<String, Object> map,
                         JSONObject json) {

        // SOS rows show the member's name and the time, address, contact and phone of the alarm,
        // each placed into its resource format string. optString without a default gives an empty
        // string for a missing key.
        TextView sosTextView = (TextView) itemView
                .findViewById(R.id.tv_sos_info);
        TextView sosTimeView = (TextView) itemView
                .findViewById(R.id.tv_sos_time);
        TextView sosAddress = (TextView) itemView
                .findViewById(R.id.tv_sos_address);
        TextView sosLinkman = (TextView) itemView
                .findViewById(R.id.tv_sos_linkman);
        TextView sosPhone = (TextView) itemView
                .findViewById(R.id.tv_sos_linkphone);
        // Tapping the phone line opens the dialler with data_sostel, and tapping the row opens
        // SosManageCheckActivity for this member.
        sosPhone.setOnClickListener(new SosPhoneClickListener(this, json));

        itemView.setOnClickListener(new SosItemClickListener(this, map, json));
        String sosTime = String.format(this.getResources().getString(
                R.string.sos_time), json.optString("data_addtime"));
        String sosAddressStr = String.format(this.getResources().getString(
                R.string.sos_address), json.optString("data_SosAddress"));
        String sosLinkmanStr = String.format(this.getResources().getString(
                R.string.sos_linkman), json.optString("data_sosman"));
        String sosPhoneStr = String.format(this.getResources().getString(
                R.string.sos_phone), json.optString("data_sostel"));
        String forStr = String.format(this.getResources().getString(
                R.string.sos_index_info), map.get("key_name").toString());
        sosTextView.setText(forStr);
        sosTimeView.setText(sosTime);
        sosAddress.setText(sosAddressStr);
        sosLinkman.setText(sosLinkmanStr);
        sosPhone.setText(sosPhoneStr);
    }

    /*********************************************************************
     *
     **** 以下是包含网络请求相关方法****************************************
     *
     ********************************************************************/

    /**
     * 发表评论
     */
    private void postComment() {
        // commentText is URL-encoded as UTF-8. Java must support UTF-8, so the catch is not
        // expected to run.
        String newComment = null;
        try {
            newComment = URLEncoder.encode(commentText, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "setArticleCommentAdd");
        map.put("userid", appContext.getUserId() + "");
        // replyId and artId were set by MoreClickListener when the comment box was opened. A plain
        // comment sends reply_id "0".
        map.put("reply_id", replyId + "");
        map.put("content", newComment);
        map.put("fs_art_id", artId + "");
        appContext.enqueueRequest("http://api.health.example:8866/act/json_201411/guanai_quanzi.jsp", map,
                new PostCommentSuccessListener(this),
                new PostCommentErrorListener(this));
    }

    /**
     * 加载用户的家庭圈
     */
    final void loadFamilyCircle() {
        // On success FamilyCircleSuccessListener opens the family popup with this response. A
        // failure shows the generic error toast.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getMyFamilyCircle");
        map.put("userid", "" + appContext.getUserId());
        appContext.requestJsonWithErrorListener("http://api.health.example:8866/act/json_201411/family.jsp",
                map, new FamilyCircleSuccessListener(this),
                new FamilyCircleErrorListener(this));

    }

    /**
     * 查看家庭圈成员
     */
    private void loadMemberList(String fsId) {
        // Asks for the member list of the chosen family. The response goes through onMemberLoaded,
        // which rebuilds the heads and the header.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getFamilyCircleIndexMemberList");
        map.put("userid", "" + appContext.getUserId());
        map.put("fs_id", fsId);
        appContext.requestJsonWithErrorListener("http://api.health.example:8866/act/json_201411/apppush.jsp", map,
                new MemberListSuccessListener(this),
                new MemberListErrorListener(this));
    }

    /**
     * 加载界面数据
     */
    private void loadIndexData(int pageType, String lastTime) {
        // read_type 0 asks for the newest page. read_type 1 asks for older articles before
        // last_read_time, which RefreshListener takes from the last loaded article.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getFamilyIndex");
        map.put("userid", "" + appContext.getUserId());
        map.put("read_type", pageType + "");
        map.put("last_read_time", lastTime);
        // The cached response is read before the request is sent and given to IndexErrorListener.
        // A failed load can then redraw the last cached result instead of leaving the list
        // unchanged.
        JSONObject json = appContext.getCachedJson("http://api.health.example:8866/act/json_201411/apppush.jsp",
                map);
        appContext.requestJsonWithErrorListener("http://api.health.example:8866/act/json_201411/apppush.jsp", map,
                new IndexSuccessListener(this),
                new IndexErrorListener(this, json));
    }

    /**
     * 点赞
     */
    private void postLove(HashMap<String, Object> map, TextView careView,
                          TextView careCountView, String artId) {
        // The request carries only the user and the article id. LoveSuccessListener later adds the
        // user to the article's likes and redraws the list.
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("action", "setArticleLoveAdd");
        map2.put("userid", "" + appContext.getUserId());
        map2.put("fs_art_id", artId);
        appContext.requestJsonWithErrorListener("http://api.health.example:8866/act/json_201411/guanai_quanzi.jsp",
                map2, new LoveSuccessListener(this, map, artId),
                new LoveErrorListener(this));
    }

    /*********************************************************************
     *
     **** 以下是包含公共方法****************************************
     *
     ********************************************************************/

    private void bindServiceEntry(LinearLayout layout, String url,
                                  String mobile, String serviceBuyId, int viewId, int imageResId,
                                  int msgResId, int contentResId) {
        // Sets the entry's icon, title and description, and installs the click listener.
        // ServiceEntryClickListener uses viewId to choose between a report (0) and a tokenised
        // page (any other value). For viewId 0 the callers pass a user id in the mobile parameter.
        TextView titleName = (TextView) layout.findViewById(R.id.title_name);
        ImageView titleImage = (ImageView) layout.findViewById(R.id.title_img);
        TextView titleInfo = (TextView) layout.findViewById(R.id.title_info);
        titleImage.setBackground(getResources().getDrawable(imageResId));
        titleName.setText(msgResId);
        titleInfo.setText(contentResId);
        layout.setOnClickListener(new ServiceEntryClickListener(this, viewId,
                url, titleName, mobile, serviceBuyId));
    }

    private void openHealthReport(String urlHead, String title, String userId,
                                  String dataId) {
        // The query is appended directly. For example, user 12 and data 34 give urlHead +
        // "?userid=12&data_id=34". urlHead must therefore have no query of its own.
        String url = urlHead + "?userid=" + userId + "&data_id=" + dataId;

        // 跳转报告页面
        Intent intent = new Intent(this, PhoneCareService.class);
        intent.putExtra("http", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void openSharePage(String response, String token, String title) {
        Intent intent = new Intent(this, PhoneCareService.class);
        // Appends "&token=…", so the url passed in must already contain a query. Every caller
        // passes one that does, and the share text goes along as its own extra.
        intent.putExtra("http", response + "&token=" + token);
        intent.putExtra("shar_http", "下载安康APP，让安康相伴，健康随行。");
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * −1 from the popup means "create a new family" and starts the build screen. Any other id
     * updates the title, requests that family's members and stores the id, which onMemberLoaded
     * replaces again with the fs_id of the response.
     */
    @Override
    public void onFamilySelected(View v, int fsId, String name) {
        // 家庭item被点击
        if (fsId != -1) {
            headNameText.setText(name);
            loadMemberList("" + fsId);
            this.fsId = fsId;
        } else {// 创建新家庭
            startActivity(new Intent().setClassName(this,
                    "net.tortavia.app.ui.Myfamily_BuildActivity"));
        }

    }

    /**
     * The popup is dismissed first. Position 1 only hides the unread dot, position 2 opens the
     * topic editor, and any other position does nothing more.
     */
    @Override
    public void onPopupItemClick(View view, int position) {
        if (familyPopup != null && familyPopup.isShowing()) {
            familyPopup.dismiss();
        }
        if (position == 1) {// 系统消息
            // 点击之间菜单页面去掉小红点
            msgCountText.setVisibility(View.GONE);
        } else if (position == 2) {// 发表动态
            Intent intent = new Intent(this, AddTopicActivity.class);
            startActivityForResult(intent, 100);
        }
    }


    /*********************************************************************
     *
     **** 以下是界面所用的监听、接收器与适配器 ****************************
     *
     ********************************************************************/

    /** 关爱文章列表的适配器: 文章、语音、图片、评论、点赞, 以及所带的健康数据块 */
    static class ArticleListAdapter extends CommonAdapter<HashMap<String, Object>> {
        final IndexActivity activity;

        ArticleListAdapter(IndexActivity activity, AppContext appContext, int layoutId,
                           ArrayList<HashMap<String, Object>> list) {
            super(activity, list, layoutId);
            this.activity = activity;
        }

        /**
         * The shared parts are bound first. All five health blocks and the action view are then
         * hidden, because recycled rows can still show the previous article's block. Only the
         * block picked by data_type is turned back on, and types 2, 5 and 6 share ll_xuetang.
         */
        @Override
        public void convert(ViewHolder holder, HashMap<String, Object> map) {
            String artId = map.get("key_fs_art_id").toString();
            activity.bindArticle(holder, map);
            activity.bindAudio(holder, map);
            activity.bindPhotos(holder, map);
            activity.bindComments(holder, map, artId);
            activity.bindLoves(holder, map, artId);
            int[] blocks = {R.id.ll_xueya, R.id.ll_xuetang, R.id.ll_yundong, R.id.ll_shuimian, R.id.ll_sos};
            for (int id : blocks) {
                holder.setVisible(id, false);
            }
            View actionView = holder.getView(R.id.tv_get);
            actionView.setVisibility(View.GONE);
            JSONObject json = (JSONObject) map.get("key_health_data");
            // An article without contentjson keeps every health block hidden.
            if (json == null) {
                return;
            }
            // data_type: 1 血压, 2 血糖, 3 运动, 4 睡眠, 5 血氧, 6 体温, 7 SOS
            switch (json.optInt("data_type", 0)) {
                case 1:
                    activity.bindBloodPressure(holder, shown(holder, R.id.ll_xueya), actionView, map, json);
                    break;
                case 2:
                    activity.bindBloodSugar(holder, shown(holder, R.id.ll_xuetang), actionView, map, json);
                    break;
                case 3:
                    activity.bindSport(holder, shown(holder, R.id.ll_yundong), actionView, map, json);
                    break;
                case 4:
                    activity.bindSleep(holder, shown(holder, R.id.ll_shuimian), actionView, map, json);
                    break;
                case 5:
                    activity.bindOxygen(holder, shown(holder, R.id.ll_xuetang), actionView, map, json);
                    break;
                case 6:
                    activity.bindTemperature(holder, shown(holder, R.id.ll_xuetang), actionView, map, json);
                    break;
                case 7:
                    activity.bindSos(shown(holder, R.id.ll_sos), map, json);
                    break;
                default:
                    break;
            }
        }

        /**
         * Makes the block visible and returns it, so the bind* call receives the view it has to
         * fill.
         */
        private static View shown(ViewHolder holder, int id) {
            holder.setVisible(id, true);
            return holder.getView(id);
        }
    }

    /** 文章的图片 (九宫格) */
    static class PhotoGridAdapter extends CommonAdapter<HashMap<String, String>> {
        final IndexActivity activity;
        final ArrayList<String> bigPics;

        PhotoGridAdapter(IndexActivity activity, AppContext appContext, int layoutId,
                         ArrayList<HashMap<String, String>> pics, ArrayList<String> bigPics, int margin) {
            super(activity, pics, layoutId);
            this.activity = activity;
            this.bigPics = bigPics;
        }

        @Override
        public void convert(ViewHolder holder, HashMap<String, String> item) {
            // The small picture is loaded into the cell. The holder's position is passed to
            // PicClickListener as the index into bigPics.
            ImageView image = (ImageView) holder.getView(R.id.iv_grid_pic);
            activity.imageLoader.loadImage(item.get("key_smallpic"), image);
            image.setOnClickListener(new PicClickListener(activity, bigPics, holder.getPosition()));
        }
    }

    /** 查看大图 */
    static class PicClickListener implements View.OnClickListener {
        final Context context;
        final ArrayList<String> urls;
        final int position;

        /**
         * Keeps the whole list of large pictures and the tapped index, which ImageShower receives
         * as the "images" and "position" extras.
         */
        PicClickListener(Context context, ArrayList<String> urls, int position) {
            this.context = context;
            this.urls = urls;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageShower.class);
            intent.putStringArrayListExtra("images", urls);
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /** 动态、资料或健康数据有变化时重新加载首页 */
    static class MenuReceiver extends BroadcastReceiver {
        final IndexActivity activity;

        MenuReceiver(IndexActivity activity) {
            this.activity = activity;
        }

        /**
         * A new-message broadcast only shows the red dot. Any other registered action resets
         * pageIndex to 0 before reloading, so parseArticles replaces the list instead of appending
         * to it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_NEWSYSMESSAGE".equals(intent.getAction())) {
                activity.msgCountText.setVisibility(View.VISIBLE);
            } else {
                activity.pageIndex = 0;
                activity.loadIndexData(0, "");
            }
        }
    }

    /** 本地广播: 家人资料、健康数据、成员有变化时刷新; 新消息与已读改变小红点 */
    static class DataChangeReceiver extends BroadcastReceiver {
        final IndexActivity activity;

        DataChangeReceiver(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read resets the red dot, new message shows it, and info, health-data or member
            // changes reload the first page the same way MenuReceiver does.
            if ("ACTION_NEWSYSMESSAGE".equals(action)) {
                activity.msgCountText.setVisibility(View.VISIBLE);
            } else if ("ACTION_READMSG".equals(action)) {
                activity.msgCountText.setVisibility(View.GONE);
            } else {
                activity.pageIndex = 0;
                activity.loadIndexData(0, "");
            }
        }
    }

    /** 下拉刷新第一页, 上拉加载更早的文章 */
    static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        final IndexActivity activity;

        RefreshListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resets pageIndex before the request so the response replaces the list.
            activity.pageIndex = 0;
            activity.loadIndexData(0, "");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The cursor is the last article's key_time_create, or an empty string when nothing
            // has loaded yet. pageIndex is raised before the request so parseArticles appends to
            // the list.
            ArrayList<HashMap<String, Object>> list = activity.articleList;
            String last = list == null || list.isEmpty() ? ""
                    : list.get(list.size() - 1).get("key_time_create").toString();
            activity.pageIndex++;
            activity.loadIndexData(1, last);
        }
    }

    /** 选择家庭: 加载用户的家庭圈并弹出 */
    static class ChoiceUserClickListener implements View.OnClickListener {
        final IndexActivity activity;

        ChoiceUserClickListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadFamilyCircle();
        }
    }

    /** 点击评论框以外的区域: 收起评论框与软键盘 */
    static class TouchClickListener implements View.OnClickListener {
        final IndexActivity activity;

        TouchClickListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The touch overlay covers the area outside the comment bar. A tap hides the bar and
            // the overlay and closes the keyboard, but keeps any text already typed.
            activity.commentLayout.setVisibility(View.INVISIBLE);
            activity.touchView.setVisibility(View.GONE);
            activity.inputMethodManager.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);
        }
    }

    /** 评论一篇文章: 记下文章, 打开评论框 */
    static class MoreClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final String artId;

        MoreClickListener(IndexActivity activity, String artId) {
            this.activity = activity;
            this.artId = artId;
        }

        @Override
        public void onClick(View v) {
            // Records the target article and marks the comment as a plain comment (reply id "0")
            // for postComment. It then shows the bar and the overlay and opens the keyboard on the
            // input.
            activity.artId = artId;
            activity.replyId = "0";
            activity.commentLayout.setVisibility(View.VISIBLE);
            activity.touchView.setVisibility(View.VISIBLE);
            activity.commentInput.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.commentInput, 0);
        }
    }

    /** 点赞 */
    static class CareClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final HashMap<String, Object> map;
        final TextView careView;
        final TextView careCountView;
        final String artId;

        CareClickListener(IndexActivity activity, HashMap<String, Object> map, TextView careView,
                          TextView careCountView, String artId) {
            this.activity = activity;
            this.map = map;
            this.careView = careView;
            this.careCountView = careCountView;
            this.artId = artId;
        }

        @Override
        public void onClick(View v) {
            // The views are passed along, but postLove only uses the map and the article id.
            activity.postLove(map, careView, careCountView, artId);
        }
    }

    /** 点赞成功: 把自己加入点赞列表 */
    static class LoveSuccessListener implements Response.Listener<JSONObject> {
        final IndexActivity activity;
        final HashMap<String, Object> map;
        final String artId;

        LoveSuccessListener(IndexActivity activity, HashMap<String, Object> map, String artId) {
            this.activity = activity;
            this.map = map;
            this.artId = artId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(JSONObject json) {
            // A null response or type false ends in a toast with the server's msg, or the
            // unknown-error text when it has none.
            if (json == null || !json.optBoolean("type", false)) {
                ToastUtils.show(activity, json == null ? activity.getString(R.string.unknow_error)
                        : json.optString("msg", activity.getString(R.string.unknow_error)));
                return;
            }
            HashMap<String, String> love = new HashMap<String, String>();
            love.put("key_id", json.optString("id", ""));
            love.put("key_userid", activity.appContext.getUserId() + "");
            love.put("key_name", activity.appContext.getLoginUser().getName());
            ((ArrayList<HashMap<String, String>>) map.get("key_lovearr")).add(love);
            // lovesize may be an Integer or a String, and both go through toString and parseInt.
            // For example, 3 becomes 4.
            map.put("lovesize", Integer.parseInt(map.get("lovesize").toString()) + 1);
            map.put("key_commvisible", 1);
            // Rebuilds every visible row from the updated maps, so the new count, the like line
            // and the like and comment area appear without a new request.
            activity.articleAdapter.notifyDataSetChanged();
        }
    }

    /** 请求失败时的提示 (点赞、评论、家庭圈、成员) */
    static class FailureToast implements Response.ErrorListener {
        final IndexActivity activity;

        FailureToast(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every failure shows the same unknown-error text. The subclasses below only name
            // which request they belong to.
            ToastUtils.show(activity, activity.getString(R.string.unknow_error));
        }
    }

    static class LoveErrorListener extends FailureToast {
        LoveErrorListener(IndexActivity activity) {
            super(activity);
        }
    }

    static class PostCommentErrorListener extends FailureToast {
        PostCommentErrorListener(IndexActivity activity) {
            super(activity);
        }
    }

    static class FamilyCircleErrorListener extends FailureToast {
        FamilyCircleErrorListener(IndexActivity activity) {
            super(activity);
        }
    }

    static class MemberListErrorListener extends FailureToast {
        MemberListErrorListener(IndexActivity activity) {
            super(activity);
        }
    }

    static class PostCommentSuccessListener implements Response.Listener<JSONObject> {
        final IndexActivity activity;

        PostCommentSuccessListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject json) {
            // Leaves the success and failure checks to onCommentPosted.
            activity.onCommentPosted(json);
        }
    }

    static class FamilyCircleSuccessListener implements Response.Listener<JSONObject> {
        final IndexActivity activity;

        FamilyCircleSuccessListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject json) {
            // Opens the popup only when type is true. Otherwise the server's msg is shown, or an
            // empty toast when the response is null.
            if (json != null && json.optBoolean("type", false)) {
                activity.showFamilyPopup(json);
            } else {
                ToastUtils.show(activity, json == null ? "" : json.optString("msg"));
            }
        }
    }

    static class MemberListSuccessListener implements Response.Listener<JSONObject> {
        final IndexActivity activity;

        MemberListSuccessListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject json) {
            // The member-list response is handled the same way as the member part of the index
            // response.
            activity.onMemberLoaded(json);
        }
    }

    static class IndexSuccessListener implements Response.Listener<JSONObject> {
        final IndexActivity activity;

        IndexSuccessListener(IndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject json) {
            activity.onArticlesLoaded(json);
        }
    }

    /** 首页加载失败: 显示缓存的上一次结果 (没有缓存时只结束刷新) */
    static class IndexErrorListener implements Response.ErrorListener {
        final IndexActivity activity;
        final JSONObject cached;

        IndexErrorListener(IndexActivity activity, JSONObject cached) {
            this.activity = activity;
            this.cached = cached;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // cached can be null. onArticlesLoaded then only completes the refresh indicator that
            // matches the current pageIndex.
            activity.onArticlesLoaded(cached);
        }
    }

    /** 点击家人头像: 选中并显示其最近一条健康数据 */
    static class FamilyMemberClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final TextView tab;
        final JSONObject json;

        FamilyMemberClickListener(IndexActivity activity, TextView tab, JSONObject json) {
            this.activity = activity;
            this.tab = tab;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // A member without health JSON gets an empty object, so selectTab shows the device
            // hint for it.
            activity.selectTab(tab, json == null ? new JSONObject() : json);
        }
    }

    /** 点击文章作者头像: 打开个人主页 */
    static class HeadPicClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final HashMap<String, Object> map;

        HeadPicClickListener(IndexActivity activity, HashMap<String, Object> map) {
            this.activity = activity;
            this.map = map;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, PersonalHomepage.class);
            // A key_userid that is not a number, or is empty, becomes user 0.
            intent.putExtra("userID", StringUtils.toInt(map.get("key_userid").toString(), 0));
            activity.startActivity(intent);
        }
    }

    /** 播放文章的语音 */
    static class AudioClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final String url;
        final TextView view;

        AudioClickListener(IndexActivity activity, String url, TextView view) {
            this.activity = activity;
            this.url = url;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            try {
                // A new player is created for each tap and released when playback completes.
                // Playback starts from the prepared callback once the asynchronous prepare has
                // finished.
                android.media.MediaPlayer player = new android.media.MediaPlayer();
                player.setDataSource(url);
                player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.prepareAsync();
                player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (java.io.IOException e) {
                ToastUtils.show(activity, activity.getString(R.string.unknow_error));
            }
        }
    }

    /** 打开 (别的部分的) 一个界面; 与某位家人有关时带上该家人并选中他 */
    abstract static class ScreenClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final String screen;
        final HashMap<String, Object> map;
        final JSONObject json;

        ScreenClickListener(IndexActivity activity, String screen, HashMap<String, Object> map, JSONObject json) {
            this.activity = activity;
            this.screen = screen;
            this.map = map;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // The target screen is resolved by class name inside the net.tortavia.app.ui package,
            // from the screen text each subclass passes.
            Intent intent = new Intent().setClassName(activity, "net.tortavia.app.ui." + screen);
            HashMap<String, String> member = familyMember;
            // With an article map, the member whose key_userid matches the article's user is
            // selected, which also changes the static familyMember used by later clicks. Without a
            // match, the member selected before is used.
            if (map != null && familyList != null) {
                String userId = String.valueOf(map.get("key_userid"));
                for (int i = 0; i < familyList.size(); i++) {
                    if (userId.equals(familyList.get(i).get("key_userid"))) {
                        activity.selectMember(i);
                        member = familyMember;
                    }
                }
            }
            if (member != null) {
                intent.putExtra("key_userid", member.get("key_userid"));
                intent.putExtra("key_headpic", member.get("key_headpic"));
                intent.putExtra("key_username", member.get("key_name"));
                intent.putExtra("fsid", activity.fsId);
            }
            // Every History screen gets hand = true and empty start and end dates.
            if (screen.startsWith("History")) {
                // 图表界面按日期范围向服务器取记录, 如血压页的报表按钮未选日期时
                intent.putExtra("hand", true).putExtra("start", "").putExtra("end", "");
            }
            // Only listeners built with a JSON add the extra_* values. A data_type outside 1 to 4,
            // for example 5 for oxygen, sends an empty extra_type.
            if (json != null) {
                intent.putExtra("extra_name", member == null ? "" : member.get("key_name"));
                // the care screen names the kind of data: its name for data_type 1 血压, 2 血糖, 3 运动, 4 睡眠
                String[] kinds = {"", "血压", "血糖", "运动", "睡眠"};
                int type = json.optInt("data_type");
                intent.putExtra("extra_type", type > 0 && type < kinds.length ? kinds[type] : "");
                intent.putExtra("extra_health", json.toString());
            }
            activity.startActivity(intent);
        }
    }

    /**
     * With no article map and no JSON, these listeners send only the currently selected member (if
     * any) and fsid.
     */
    static class AddFirstMemberClickListener extends ScreenClickListener {
        AddFirstMemberClickListener(IndexActivity activity) {
            super(activity, "AddFamilyMember", null, null);
        }
    }

    static class AddMemberClickListener extends ScreenClickListener {
        AddMemberClickListener(IndexActivity activity) {
            super(activity, "AddFamilyMember", null, null);
        }
    }

    static class BindEquipmentClickListener extends ScreenClickListener {
        BindEquipmentClickListener(IndexActivity activity) {
            super(activity, "BindDevice", null, null);
        }
    }

    static class BloodPressureClickListener extends ScreenClickListener {
        BloodPressureClickListener(IndexActivity activity) {
            super(activity, "HistoryXueyaActivity", null, null);
        }
    }

    static class BloodSugarClickListener extends ScreenClickListener {
        BloodSugarClickListener(IndexActivity activity) {
            super(activity, "HistoryXuetangActivity", null, null);
        }
    }

    static class SportClickListener extends ScreenClickListener {
        SportClickListener(IndexActivity activity) {
            super(activity, "HistoryYundongActivity", null, null);
        }
    }

    static class SleepClickListener extends ScreenClickListener {
        SleepClickListener(IndexActivity activity) {
            super(activity, "HistoryShuimianActivity", null, null);
        }
    }

    static class OxygenClickListener extends ScreenClickListener {
        OxygenClickListener(IndexActivity activity) {
            super(activity, "HistoryOxygenActivity", null, null);
        }
    }

    static class TemperatureClickListener extends ScreenClickListener {
        TemperatureClickListener(IndexActivity activity) {
            super(activity, "MyFamilyHealthActivity", null, null);
        }
    }

    /** 头部"去关爱": 领取关爱任务 */
    static class BloodPressureActionClickListener extends ScreenClickListener {
        /**
         * The header buttons pass the header JSON without an article map. The task screen
         * therefore gets the selected member plus the care extras.
         */
        BloodPressureActionClickListener(IndexActivity activity, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", null, json);
        }
    }

    static class BloodSugarActionClickListener extends ScreenClickListener {
        BloodSugarActionClickListener(IndexActivity activity, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", null, json);
        }
    }

    static class SportActionClickListener extends ScreenClickListener {
        SportActionClickListener(IndexActivity activity, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", null, json);
        }
    }

    /** 列表中的健康数据: 打开该家人的记录 */
    static class BloodPressureItemClickListener extends ScreenClickListener {
        /**
         * The JSON given to the constructor is not passed to super. Row taps open the history
         * screen for the article's member without any extra_* values.
         */
        BloodPressureItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "HistoryXueyaActivity", map, null);
        }
    }

    static class BloodSugarItemClickListener extends ScreenClickListener {
        BloodSugarItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "HistoryXuetangActivity", map, null);
        }
    }

    static class SportItemClickListener extends ScreenClickListener {
        SportItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "HistoryYundongActivity", map, null);
        }
    }

    static class SleepItemClickListener extends ScreenClickListener {
        SleepItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "HistoryShuimianActivity", map, null);
        }
    }

    static class OxygenItemClickListener extends ScreenClickListener {
        OxygenItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "HistoryOxygenActivity", map, null);
        }
    }

    static class TemperatureItemClickListener extends ScreenClickListener {
        TemperatureItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "MyFamilyHealthActivity", map, null);
        }
    }

    /** SOS: 打开处理求救的界面 (求救的位置与处理) */
    static class SosItemClickListener extends ScreenClickListener {
        /**
         * Selects the SOS author as the current member before opening the handling screen.
         */
        SosItemClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "SosManageCheckActivity", map, null);
        }
    }

    /** 列表中的"去关爱" */
    static class BloodPressureCareClickListener extends ScreenClickListener {
        /**
         * Passes both the map and the JSON, so the task screen gets the article's member and the
         * care extras.
         */
        BloodPressureCareClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", map, json);
        }
    }

    static class BloodSugarCareClickListener extends ScreenClickListener {
        BloodSugarCareClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", map, json);
        }
    }

    static class SportCareClickListener extends ScreenClickListener {
        SportCareClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            super(activity, "GetGuanaiTaskActivity", map, json);
        }
    }

    /** 睡眠质量极差: 咨询医生 */
    static class SleepDoctorClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final HashMap<String, Object> map;
        final JSONObject json;

        SleepDoctorClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            this.activity = activity;
            this.map = map;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // Joins the consult target with the article's mobile number, and openSharePage then
            // appends the token read from the "config" preferences under "data_token".
            activity.openSharePage("http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask&mobile="
                    + map.get("key_mobile"), ToastUtils.getPreference(activity, "config", "data_token"),
                    activity.getString(R.string.doctorsadvisory));
        }
    }

    /** 睡眠质量差或中等: 查看睡眠报告 */
    static class SleepReportClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final HashMap<String, Object> map;
        final JSONObject json;

        SleepReportClickListener(IndexActivity activity, HashMap<String, Object> map, JSONObject json) {
            this.activity = activity;
            this.map = map;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // Opens the sleep report for the article's author and the record's data_id, with the
            // health-tips title.
            activity.openHealthReport("http://api.health.example:8866/html/report/sleepRport.html",
                    activity.getString(R.string.healthtips), map.get("key_userid").toString(),
                    json.optString("data_id", ""));
        }
    }

    /** SOS 联系人电话: 拨号 */
    static class SosPhoneClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final JSONObject json;

        SosPhoneClickListener(IndexActivity activity, JSONObject json) {
            this.activity = activity;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL opens the dialler with the number filled in but does not place the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL,
                    android.net.Uri.parse("tel:" + json.optString("data_sostel"))));
        }
    }

    /**
     * 健康数据下的服务入口: viewId 0 为健康报告 (按用户 ID), 1 在线挂号、2 医生咨询 (按手机号,
     * 带上登录凭据打开)
     */
    static class ServiceEntryClickListener implements View.OnClickListener {
        final IndexActivity activity;
        final int viewId;
        final String url;
        final TextView titleView;
        final String mobile;
        final String serviceBuyId;

        ServiceEntryClickListener(IndexActivity activity, int viewId, String url, TextView titleView,
                                  String mobile, String serviceBuyId) {
            this.activity = activity;
            this.viewId = viewId;
            this.url = url;
            this.titleView = titleView;
            this.mobile = mobile;
            this.serviceBuyId = serviceBuyId;
        }

        @Override
        public void onClick(View v) {
            // The title is read from the entry's title view at tap time, so it is the text
            // bindServiceEntry set last.
            String title = titleView.getText().toString();
            if (viewId == 0) {
                activity.openHealthReport(url, title, mobile, serviceBuyId);
            } else {
                // The target gets the mobile number and service id appended, and openSharePage
                // then appends the token, for example target…&mobile=…&service_buy_id=…&token=….
                activity.openSharePage(url + "&mobile=" + mobile + "&service_buy_id=" + serviceBuyId,
                        ToastUtils.getPreference(activity, "config", "data_token"), title);
            }
        }
    }
}
