// Stand-in for Umeng social share and sign-in (com.umeng.socialize, 6.x API): no platform is reached; the Weibo share callback screen, which only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
