package net.tortavia.app;

import com.zc.molihealth.ui.MoliAdPic;

/**
 * 旧版设置中的"启动图"页面 (即 MoliAdPic)
 */
public class AppAdPic extends MoliAdPic {
}
