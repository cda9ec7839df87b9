/*
 * Static checks and conversions for contact data: mobile and email patterns, emoji detection, age,
 * stride length, all-Chinese names, a fixed relation list and a member's display name. It also
 * sizes a ListView to its items and keeps currentMemberId as shared static state.
 */
package net.tortavia.app.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人资料的校验与换算
 */
public class ContactDataUtil {

	/**
	 * Eleven digits, starting with 1 and then 3 to 9. Input is trimmed first, so " 13812345678 "
	 * passes but 12812345678 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 与联系人的关系 (选择弹窗的条目) */
	private static final List<String> RELATIONS = Arrays.asList("父亲", "母亲", "配偶", "儿子", "女儿", "兄弟", "姐妹",
			"朋友", "其他");

	public static boolean isMobileNumber(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	public static boolean isValidMobile(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isMobile(String phone) {
		return isMobileNumber(phone);
	}

	/** 是否含有表情等 BMP 之外的字符 */
	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	/** 由 yyyy-MM-dd 的生日算出周岁, 无法解析时为 0 */
	public static int getAge(String birth) {
		try {
			// A missing part or a non-number throws and is caught, so 1990-5 or a null birth
			// returns 0.
			String[] parts = birth.split("-");
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - year;
			int nowMonth = now.get(Calendar.MONTH) + 1;
			// Calendar.MONTH is 0-based, hence the +1. A year is taken off until the birth month
			// and day are reached: someone born in month 8 on day 15 is one year younger on month
			// 8, day 14 than on day 15.
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 按身高 (cm) 估算步长 (cm) */
	public static int getStrideLength(int height) {
		// Truncates, for example 170 cm gives 70.55, so 70.
		return (int) (height * 0.415f);
	}

	public static List<String> getPickerData() {
		return RELATIONS;
	}

	public static List<String> getPopupItems() {
		return RELATIONS;
	}

	/** 让 ListView 的高度容下全部条目 (放在 ScrollView 中时) */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 50 px with 2 px dividers give 150
		// + 4 = 154; list padding is not included.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** 全为汉字的名字 */
	public static boolean matches(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 正在查看的家人的用户 id */
	public static int currentMemberId;

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 家人条目的称呼: 备注, 其次昵称, 其次帐号 */
	public static String getName(org.json.JSONObject member) {
		// guanxi wins over nickname, then mem_name, then mem_username. The result is null only
		// when all four are absent or empty.
		for (String key : new String[] { "guanxi", "nickname", "mem_name", "mem_username" }) {
			String name = member.optString(key, "");
			if (name.length() > 0) {
				return name;
			}
		}
		return null;
	}
}
