/*
 * Shared broadcast action strings, message ids and small integer codes. Every field is a static
 * final compile-time constant, so classes that use them copy the value in when compiled. After a
 * value changes, those classes must be recompiled too.
 */
package com.zc.molihealth;

public class AppConstants2 {
	
	/**
	 * The message ids are hex literals. MSG_ID_3 is 0x20009 and MSG_ID_6 is 0x20010, so they are 7
	 * apart, not 1. A new id has to be checked against the hex values, not the decimal-looking
	 * digits.
	 */
	public static final int MSG_ID_1=0x20007;
	public static final int MSG_ID_2=0x20008;
	public static final int MSG_ID_3=0x20009;
	public static final int MSG_ID_4=0x20036;
	public static final int MSG_ID_5=0x20037;
	
	public static final int VALUE_ONE=1;  //值 1
	/**
	 * The first four actions carry the package prefix, while the ACTION_* strings below are bare
	 * names. A receiver's filter must use the exact string as defined here.
	 */
	public static final String STER_ACTION="com.zc.molihealth.STER";
	public static final String MOMENT_ACTION="com.zc.molihealth.MOMENT";
	
	public static final String PROFILE_ACTION="com.zc.molihealth.PROFILE";
	public static final String INDEX_ACTION="com.zc.molihealth.INDEX";
	public static final String  ACTION_SYSMSG = "ACTION_SYSMSG";
	
	public static final String ACTION_INPUTHEALTHDATA_SUCCEED = "ACTION_INPUTHEALTHDATA_SUCCEED";
	
	/**更新未读消息广播*/
	public static final String ACTION_NEWSYSMESSAGE = "ACTION_NEWSYSMESSAGE";
	
	/**删除家庭成员广播*/
	public static final String ACTION_DELMEMBER = "ACTION_DELMEMBER";
	
	/**修改名称广播*/
	public static final String ACTION_CHANGENAME = "ACTION_CHANGENAME";
	
	public static final String ACTION_READMSG = "ACTION_READMSG";
	//设备连接状态改变
	public static final String ACTION_DEVICESTATE =  "ACTION_DEVICESTATE";
	public static final String ACTION_EDIT_MISINIT =  "ACTION_EDIT_MISINIT";
	
	public static final String ACTION_ADD_DATA =  "ACTION_ADD_DATA";
	public static final String ACTION_INDEX_SUCCESS =  "ACTION_INDEX_SUCCESS";
	
	public static final String ACTION_NEED_REQUEST_HTTP =  "ACTION_NEED_REQUEST_HTTP";
	public static final int MSG_ID_6=0x20010;
	public static final int MSG_ID_7=0x20011;
	
	public static final int MSG_ID_8=0x20012;
	public static final int MSG_ID_9=0x20013;
	public static final int MSG_ID_10=0x20014;
	
	public static final int MSG_ID_11=0x20015;
	public static final int MSG_ID_12=0x20016;
	public static final String ACTION_RECVDATA =  "ACTION_RECVDATA";
	public static final String ACTION_WRITEOK =  "ACTION_WRITEOK";
	public static final String ACTION_CONNECTED =  "ACTION_CONNECTED";
	public static final String ACTION_DISCONNECTED =  "ACTION_DISCONNECTED";
	public static final String ACTION_CONNECTTIMEOUT =  "ACTION_CONNECTTIMEOUT";
	public static final String ACTION_TIAOZHUAN =  "ACTION_TIAOZHUAN";
	
	/**
	 * CODE_0 to CODE_6 have the same numeric values as ITEM_0 to ITEM_6 and MODE_0 to MODE_6. A
	 * bare int cannot show which group it came from.
	 */
	public static final int CODE_0=0;  //值类型 0
	
	public static final int CODE_1=1;  //值类型 1
	public static final int CODE_2=2;  //值类型 2
	public static final int CODE_3=3;  //值类型 3
	public static final int CODE_4=4;  //值类型 4
	public static final int CODE_5=5;  //值类型 5
	public static final int CODE_6=6;  //值类型 6
	/**
	 * 0x1003000A in decimal is 268632074, the number in the constant's name.
	 */
	public static final int CODE_268632074=0x1003000A;
	public static final int CODE_100=100;  //值 100
	
	public static final int CODE_101=101;  //值 101
	/**
	 * STEP, OPTION, ITEM and MODE values overlap. For example STEP_2, OPTION_2, ITEM_2 and MODE_2
	 * are all 2, so they compare equal.
	 */
	public static final int STEP_1=1;
	
	public static final int STEP_2=2;
	
	public static final int STEP_3=3;
	
	public static  final String POI_SERVICE_ACTION="com.zc.molihealth.step.POI_SERVICE_ACTION";
	
	public static final String ALARM_ACTION="android.alarm.molistep.action";
	public static final String  TAG = "moli";
	
	public static final String APP_KEY = "YOUR_APP_KEY";

	public static final String PACKAGE_NAME = "com.zc.molihealth";
	
	public static final String PLATFORM_TAG = "android_ysh";

    public static final int OPTION_1 = 1;
	
	public static final int OPTION_2 = 2;
	
	public static final int OPTION_3 = 3;
	
	
	
	public static final int LENGTH_32 = 32;
	
	public static final int COUNT_6 = 6;
	
	public static final int ITEM_0 = 0;
	
	public static final int ITEM_1 = 1;
	public static final int ITEM_2 = 2;
	public static final int ITEM_3 = 3;
	public static final int ITEM_4 = 4;
	public static final int ITEM_5 = 5;
	public static final int ITEM_6 = 6;
	
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MODE_8 = 8;
	/**
	 * MODE_8_ALIAS has the same value 8 as MODE_8. A switch cannot use both as separate case
	 * labels, because Java rejects duplicate case constants.
	 */
	public static final int MODE_8_ALIAS = 8;
	
}
