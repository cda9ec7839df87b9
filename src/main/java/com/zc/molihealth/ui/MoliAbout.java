/*
 * Shows the app's version name taken from the package manager; onStart hides the title bar's menu
 * icon and text on each start.
 */
package com.zc.molihealth.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;

// 关于我们
public class MoliAbout extends TitleBarActivity {

    @BindView(id = R.id.about_version)
    private TextView versionText;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_about);
    }

    @Override
    protected void onBack() {
        // The base onBack runs first, and then finish closes the screen.
        super.onBack();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        titleText.setText("关于我们");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        try {
            // If the package lookup fails, the stack trace is printed and the text keeps its
            // layout value.
            versionText.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
