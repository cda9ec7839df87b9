/*
 * Shows one family member's blood-sugar records in three bottom tabs (dynamic, add-data, history).
 * Each tab is a fragment in the shared R.id.fragment container, switched with show/hide
 * transactions. initView reads the member's id, head picture and name from the Intent, sets up the
 * title bar, attaches or reuses the tagged dynamic fragment and installs XueTangTabListener.
 * Unlike the sport screen, the listener does the switching itself: it hides every fragment, then
 * creates the target if needed and shows it. The DataCallback methods pass loaded records and
 * selected dates to the dynamic fragment, and record updates are ignored.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.fragment.XueTangAddDataFragment;
import net.tortavia.app.fragment.XueTangDynamicFragment;
import net.tortavia.app.fragment.XueTangHistoryFragment;
import net.tortavia.app.ui.bean.BloodSugarBean;
import net.tortavia.app.ui.util.FamilyUtils;
import net.velsaro.app.widget.BaseFragmentActivity;

public class MyHealthXueTangInfoActivity extends BaseFragmentActivity implements
        DataCallback {
    /**
     * Package-private so the nested listener can read and assign them directly; the add-data and
     * history fragments stay null until their tab is first chosen.
     */
    XueTangDynamicFragment dynamicFragment;
    XueTangAddDataFragment addDataFragment;
    XueTangHistoryFragment historyFragment;
    FragmentManager fragmentManager;

    private Context context = null;
    private String headPic = "";
    private String userName = "";
    private RadioGroup tabGroup;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_health_xueya_activity);
        context = this.getApplication();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        Intent intent = this.getIntent();
        userId = intent.getStringExtra("key_userid");
        headPic = intent.getStringExtra("key_headpic");
        userName = intent.getStringExtra("key_username");

        String title = userName + "的血糖";

        if (title != null) {
            // 设置返回按钮
            ImageView ivLeftMenu = (ImageView) this
                    .findViewById(R.id.ivLeftMenu);
            ivLeftMenu.setImageResource(R.drawable.family_back);
            // 隐藏标题栏头像
            ImageView ivRight = (ImageView) this.findViewById(R.id.iv_headpic);
            ivRight.setVisibility(View.INVISIBLE);

            TextView tv_head_name = (TextView) this
                    .findViewById(R.id.tv_head_name);
            tv_head_name.setTextColor(getResources().getColor(R.color.white));

            tv_head_name.setText(title);
        }
        fragmentManager = this.getSupportFragmentManager();
        // The tag lookup reuses a dynamic fragment restored after recreation rather than adding a
        // duplicate over it.
        dynamicFragment = (XueTangDynamicFragment) fragmentManager
                .findFragmentByTag("xuetang_dynamic");
        if (dynamicFragment == null) {
            dynamicFragment = new XueTangDynamicFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment, dynamicFragment, "xuetang_dynamic")
                    .commit();
        }

        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        RadioButton tab = (RadioButton) findViewById(R.id.radio_tab1);
        tab.setText("血糖动态");
        // Hides the second radio child, the add-data tab, when FamilyUtils.isEditable rejects this
        // member for the application context.
        if (!FamilyUtils.isEditable(context, userId)) {
            RadioButton btn = (RadioButton) tabGroup.getChildAt(1);
            btn.setVisibility(View.GONE);
        }

        // 底部标签切换事件监听
        tabGroup.setOnCheckedChangeListener(new XueTangTabListener(this));

    }

    /**
     * Null is skipped so callers can pass fragments that have not been created yet; each call
     * commits a separate transaction.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().show(fragment).commit();
        }

    }

    private void hideFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    public void onRecordLoaded(Object bean) {
        if (bean != null) {
            RadioButton tab = (RadioButton) findViewById(R.id.radio_tab1);
            tab.setChecked(true);

            if (dynamicFragment != null) {
                BloodSugarBean bsb = (BloodSugarBean) bean;
                dynamicFragment.showBloodSugarData(bsb);
            } else {
                // The fallback fragment gets empty arguments and never sees the bean. Its
                // transaction replaces the container's contents and goes on the back stack.
                dynamicFragment = new XueTangDynamicFragment();
                Bundle args = new Bundle();
                dynamicFragment.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.fragment, dynamicFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public void onRecordUpdated(Object bean) {

    }

    @Override
    public void onDateSelected(String date) {
        // Does nothing until a dynamic fragment exists. Otherwise it selects the first button,
        // hands the date over and shows only the dynamic fragment.
        if (dynamicFragment != null) {
            RadioButton tab = (RadioButton) findViewById(R.id.radio_tab1);
            tab.setChecked(true);
            RadioButton tab1 = (RadioButton) findViewById(R.id.radio_tab2);
            tab1.setChecked(false);
            RadioButton tab2 = (RadioButton) findViewById(R.id.radio_tab3);
            tab2.setChecked(false);
            dynamicFragment.setDate(date);

            showFragment(dynamicFragment);
            hideFragment(addDataFragment);
            hideFragment(historyFragment);
        }
    }

    /**
     * Public with a View parameter, the shape of an XML onClick handler; it finishes the activity.
     */
    public void openMenu(View view) {
        this.finish();
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    /** 底部标签: 动态, 录入, 历史 */
    static class XueTangTabListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Holds the activity so the static listener can reach its fields and private helpers.
         */
        private final MyHealthXueTangInfoActivity activity;

        XueTangTabListener(MyHealthXueTangInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // All three fragments are hidden first, and the commits apply in order, so only the
            // fragment shown last stays visible. Example: the first time the third button is
            // chosen, the dynamic fragment is hidden, the null fragments are skipped, and
            // historyFragment is created, added and shown.
            MyHealthXueTangInfoActivity a = activity;
            a.hideFragment(a.dynamicFragment);
            a.hideFragment(a.addDataFragment);
            a.hideFragment(a.historyFragment);
            if (checkedId == R.id.radio_tab2) {
                if (a.addDataFragment == null) {
                    a.addDataFragment = new XueTangAddDataFragment();
                    a.fragmentManager.beginTransaction().add(R.id.fragment, a.addDataFragment).commit();
                }
                a.showFragment(a.addDataFragment);
            } else if (checkedId == R.id.radio_tab3) {
                if (a.historyFragment == null) {
                    a.historyFragment = new XueTangHistoryFragment();
                    a.fragmentManager.beginTransaction().add(R.id.fragment, a.historyFragment).commit();
                }
                a.showFragment(a.historyFragment);
            } else {
                // Any other id, including -1 after the check is cleared, brings back the dynamic
                // fragment.
                a.showFragment(a.dynamicFragment);
            }
        }
    }
}
