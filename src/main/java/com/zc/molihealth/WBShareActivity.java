package com.zc.molihealth;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 *
 * 新浪微博分享回调页面
 *
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
