/*
 * Translates region ids to names, and names to ids, by walking the shared UserUtils.selectAddress
 * tree from province to city to area, reading that static field on every call. A null tree, or a
 * miss at any level, leaves that level and every level below it at the default: an empty string or
 * 0. Both search helpers return the first match in list order.
 */
package com.zc.molihealth.ui.bean;

import android.content.Context;

import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 省市区编号与名称的互查，数据为启动时取得的地址表 (UserUtils.selectAddress)
 */
public class MoliWeather {

	/**
	 * 编号查名称，返回 {省, 市, 区}，查不到的为空串
	 */
	public String[] getAddressEx(Context context, int province, int city, int area) {
		String[] names = {"", "", ""};
		// Example: ids 11, 1101 and 5 with no area 5 under that city give the province and city
		// names and an empty third slot.
		SelectAddressBean.AddressProvinceBean p = find(UserUtils.selectAddress == null ? null : UserUtils.selectAddress.getAddress(), province);
		if (p != null) {
			names[0] = p.getAreaname();
			SelectAddressBean.AddressProvinceBean.ChildCityBean c = find(p.getChild(), city);
			if (c != null) {
				names[1] = c.getAreaname();
				AddressBean a = find(c.getChild(), area);
				names[2] = a == null ? "" : a.getAreaname();
			}
		}
		return names;
	}

	public String[] getAddressEx(Context context, String province, String city, String area) {
		// toInt turns non-numeric or null text into 0, so "abc" searches for id 0.
		return getAddressEx(context, toInt(province), toInt(city), toInt(area));
	}

	/**
	 * 名称查编号，返回 {省, 市, 区}，查不到的为 0
	 */
	public int[] getAddressNum(Context context, String province, String city, String area) {
		int[] nums = new int[3];
		SelectAddressBean.AddressProvinceBean p = findByName(UserUtils.selectAddress == null ? null : UserUtils.selectAddress.getAddress(), province);
		if (p != null) {
			nums[0] = p.getId();
			SelectAddressBean.AddressProvinceBean.ChildCityBean c = findByName(p.getChild(), city);
			if (c != null) {
				nums[1] = c.getId();
				AddressBean a = findByName(c.getChild(), area);
				nums[2] = a == null ? 0 : a.getId();
			}
		}
		return nums;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static <T extends AddressBean> T find(List<T> list, int id) {
		if (list != null) {
			for (T t : list) {
				if (t.getId() == id) {
					return t;
				}
			}
		}
		return null;
	}

	private static <T extends AddressBean> T findByName(List<T> list, String name) {
		if (list != null) {
			for (T t : list) {
				// An exact, case-sensitive match; an element with a null name is skipped rather
				// than throwing.
				if (t.getAreaname() != null && t.getAreaname().equals(name)) {
					return t;
				}
			}
		}
		return null;
	}
}
