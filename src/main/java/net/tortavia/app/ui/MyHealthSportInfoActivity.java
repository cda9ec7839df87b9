/*
 * Shows one family member's sport records in three bottom tabs: a dynamic view, an add-data form
 * and a history list. Each tab is a fragment placed in the same R.id.fragment container and
 * switched by show/hide transactions, not by replacement. initView reads the member's id, head
 * picture, name and tab index from the launching Intent, fills the title bar, attaches the dynamic
 * fragment and installs SportTabListener, which turns the checked button into an index for
 * showTab. The DataCallback methods receive a record or a date and route it to the dynamic
 * fragment, checking the first tab so that fragment comes to the front.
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
import net.tortavia.app.fragment.SportAddDataFragment;
import net.tortavia.app.fragment.SportDynamicFragment;
import net.tortavia.app.fragment.SportHistoryFragment;
import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.app.ui.util.FamilyUtils;
import net.velsaro.app.widget.BaseFragmentActivity;

public class MyHealthSportInfoActivity extends BaseFragmentActivity implements DataCallback {
    /**
     * The three tab fragments start null and each is created the first time its tab is shown, so
     * the show/hide helpers must accept null.
     */
    private SportDynamicFragment dynamicFragment;
    private SportAddDataFragment addDataFragment;
    private SportHistoryFragment historyFragment;

    private Context context = null;
    private FragmentManager fragmentManager = null;
    private String headPic = "";
    private String userName = "";
    private RadioGroup tabGroup;
    private String userId = "";

    /**
     * Read from the "index" extra, which defaults to 0 when absent.
     */
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_health_xueya_activity);
        // The application context is what FamilyUtils.isEditable receives below.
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
        tabIndex = intent.getIntExtra("index", 0);

        String title = userName + "的运动";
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
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        RadioButton tab = (RadioButton) findViewById(R.id.radio_tab1);
        tab.setText("运动动态");
        fragmentManager = this.getSupportFragmentManager();

        // Looking up by tag lets a fragment the FragmentManager restored after the activity was
        // recreated be reused, instead of a second dynamic fragment being stacked in the same
        // container.
        dynamicFragment = (SportDynamicFragment) fragmentManager
                .findFragmentByTag("sport_dynamic");
        if (dynamicFragment == null) {
            dynamicFragment = new SportDynamicFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment, dynamicFragment, "sport_dynamic")
                    .commit();
        }
        // getChildAt(1) relies on the add-data button being the group's second child; GONE removes
        // it from the layout when this member's data may not be edited.
        if (!FamilyUtils.isEditable(context, userId)) {
            RadioButton btn = (RadioButton) tabGroup.getChildAt(1);
            btn.setVisibility(View.GONE);
        }

        // 底部标签切换事件监听
        tabGroup.setOnCheckedChangeListener(new SportTabListener(this));

    }

    /**
     * Each call commits its own transaction, and commit is applied asynchronously, so a run of
     * show/hide calls takes effect later in call order.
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
                SportBean sb = (SportBean) bean;
                dynamicFragment.showBean(sb);
            } else {
                // This path builds a fresh fragment with empty arguments and does not pass it the
                // bean. It replaces the container's contents and adds the transaction to the back
                // stack, so Back undoes the replacement.
                dynamicFragment = new SportDynamicFragment();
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
        // Null beans are ignored, and nothing happens before the dynamic fragment exists.
        if (dynamicFragment != null && bean != null) {
            SportBean sb = (SportBean) bean;
            dynamicFragment.showBean(sb);
        }
    }

    @Override
    public void onDateSelected(String date) {
        // A dynamic fragment created here is added without the "sport_dynamic" tag, so a later tag
        // lookup will not find it.
        if (dynamicFragment == null) {
            dynamicFragment = new SportDynamicFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment, dynamicFragment).commit();
        } else {
            showFragment(dynamicFragment);
            hideFragment(addDataFragment);
            hideFragment(historyFragment);
        }
        dynamicFragment.setCurrentDate(date);
        // Checking the first button fires the tab listener when the check changes, and the
        // explicit unchecks keep all three buttons in agreement.
        RadioButton tab = (RadioButton) findViewById(R.id.radio_tab1);
        tab.setChecked(true);
        RadioButton tab1 = (RadioButton) findViewById(R.id.radio_tab2);
        tab1.setChecked(false);
        RadioButton tab2 = (RadioButton) findViewById(R.id.radio_tab3);
        tab2.setChecked(false);

    }

    /**
     * Public and taking a View, which is the signature of an XML onClick handler; it simply
     * finishes the activity.
     */
    public void openMenu(View view) {
        this.finish();
    }

    /**
     * Index 0, 1 and 2 select the dynamic, add-data and history fragments, and any other index
     * does nothing. Example: index 2 on first use creates historyFragment, adds it to
     * R.id.fragment, shows it, then hides the dynamic fragment and skips the still-null add-data
     * one.
     */
    private void showTab(int index) {
        switch (index) {
            case 0:
                if (dynamicFragment == null) {
                    dynamicFragment = new SportDynamicFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.fragment, dynamicFragment).commit();
                }
                showFragment(dynamicFragment);
                hideFragment(addDataFragment);
                hideFragment(historyFragment);

                break;
            case 1:
                if (addDataFragment == null) {
                    addDataFragment = new SportAddDataFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.fragment, addDataFragment).commit();
                }
                showFragment(addDataFragment);
                hideFragment(dynamicFragment);
                hideFragment(historyFragment);

                break;
            case 2:
                if (historyFragment == null) {
                    historyFragment = new SportHistoryFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.fragment, historyFragment).commit();
                }
                showFragment(historyFragment);
                hideFragment(dynamicFragment);
                hideFragment(addDataFragment);
                break;
        }
    }

    /**
     * Both getters return the values read from the launching Intent, which are null if that extra
     * was missing.
     */
    public String getUserName() {
        return userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    /** 底部标签: 动态, 录入, 历史 */
    static class SportTabListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Holds the activity so the static listener can call its private showTab.
         */
        private final MyHealthSportInfoActivity activity;

        SportTabListener(MyHealthSportInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any id other than the second or third button falls back to index 0, including -1,
            // which RadioGroup passes when its check is cleared.
            activity.showTab(checkedId == R.id.radio_tab2 ? 1 : checkedId == R.id.radio_tab3 ? 2 : 0);
        }
    }
}
