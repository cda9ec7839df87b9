/*
 * Static helpers for ID numbers. parseIdCard splits an upper-cased 15- or 18-character string into
 * a body, a check character and a type. fillIdCardInfo then cuts that body into a region code, a
 * birth code and an order, and derives a dashed birth date, a sex flag and a region name from the
 * shared region map. The other methods check birth codes, give checksum weights and support random
 * generation.
 */
package com.zc.molihealth.utils;

import com.zc.molihealth.ui.bean.IDCodeInfo;

import java.util.Map;

/**
 * 身份证工具类
 */
public class IdCardUtils {
	
	// 地区字典
	private static Map<String,String> regionMap = RegionCodes.getRegionMap();


	/**
	 * 该地区编码是否被识别
	 * @param str 地区编码
	 * @return
	 */
	public static boolean isKnownRegion(String str) {
		return getRegionName(str) == "" ? false : true;
	}

	/**
	 * 获取区域码地址名称
	 * @param str 区域码
	 * @return
	 */
	public static String getRegionName(String str) {
		String regionName = "";
		// Falls back from the exact code to its first four digits plus "00", then to its first two
		// plus "0000", and adds 未知地区 to a fallback match; a code under four characters throws on
		// substring.
		if ( regionMap.containsKey(str) ) {
			regionName = regionMap.get(str);
		} else {
			String alter = str.substring(0,4)+"00";
			if ( regionMap.containsKey(alter) ) {
				regionName = regionMap.get(alter)+"未知地区";
			} else {
				alter = str.substring(0,2)+"0000";
				if ( regionMap.containsKey(alter) ) {
					regionName = regionMap.get(alter)+"未知地区";
				}
			}
		}
		return regionName;
	}

	/**
	 * 出生日期码有效性校验 ( YYYYMMdd || YYMMdd )
	 * @param str 出生日期码
	 * @return
	 */
	public static boolean isValidBirthDate(String str) {
		int year, month, date;
		if (str.length() == 8) {
			year = Integer.valueOf(str.substring(0,4), 10);
			month = Integer.valueOf(str.substring(4,6), 10);
			date = Integer.valueOf(str.substring(6), 10);
		} else if ( str.length() == 6) {
			year = Integer.valueOf( "19" + str.substring(0,2), 10);
			month = Integer.valueOf( str.substring(2,4), 10);
			date = Integer.valueOf( str.substring(4), 10);
		} else {
			return false;
		}

		// Only ranges are checked, not the days in each month: "990231" reads as 1999, 2, 31 and
		// passes.
		if (year < 1800 || month > 12 || month == 0 || date > 31 || date == 0) {
			return false;
		}
		return true;

	}

	/**
	 * 顺序编码有效性校验 ( 全部通过 )</br>
	 * 
	 * @param order
	 * @return
	 */
	public static boolean isValidSequence(int order) {
		return true;
	}
	
	/**
	 * 获取从左往右数第n位的权值: 2^(n-1) mod 11
	 * 
	 * @param n 位置
	 * @return
	 */
	public static int getCheckWeight(int n) {
		// For n = 18 this is 2^17 = 131072, and 131072 mod 11 = 7; for n = 2 the weight is 2.
		return (int) (Math.pow(2D, n-1) % 11);
	}
	
	
	
	/**
	 * 转换成限制数值范围内的随机数
	 * @param start 最大值
	 * @param end 最小值
	 * @return
	 */
	public static long randomInRange(int start,int end) {
		// The first argument is the upper bound, so (50, 1) yields 1 through 50.
		return Math.round(Math.random()*(start-end))+end;
	}
	
	
	/**
	 * 字符串左右填补预置字符
	 * @param str 源字符串
	 * @param len 填补后总长度
	 * @param ch 填补字符
	 * @param right 是否右填补
	 * @return
	 */
	public static String padString(String str,int len,char ch,boolean right) {
		int L = str.length();
		// A string already at or past len comes back unchanged; ("7", 2, '0', false) gives "07".
		if (L < len) {
			for (int i=0,j=len-L; i<j; ++i) {
				str = right?str+ch:ch+str;
			}
		}
		return str;
	}
	
	
	/**
	 * 解析ID信息
	 * @param id
	 */
	public static void fillIdCardInfo(IDCodeInfo id) {
		// 基本信息
		String addr,addrCode,birth,birthCode;
		// order is the body's last three characters, which are positions 14–16 of an 18-digit body
		// and 12–14 of a 15-digit one; an odd order gives sex 1 and an even one gives 0.
		int sex,order;
		
		// 地址信息
		addrCode = id.getBody().substring(0,6);
		
		// 生日信息
		birthCode = id.getType() ==18 ? id.getBody().substring(6,14): id.getBody().substring(6,12);
		
		// 顺序编码
		order = Integer.valueOf(id.getBody().substring(id.getBody().length()-3));
		
		// 解析生日
		if (id.getType()==18) {
			birth = birthCode.substring(0,4)+ "-" + birthCode.substring(4,6) + "-" + birthCode.substring(6);
		} else {
			birth = "19" + birthCode.substring(0, 2) + "-" + birthCode.substring(2,4) + "-" + birthCode.substring(4);
		}
		
		// 解析性别
		sex = order%2==0 ? 0 : 1;
		
		// 解析地址
		addr = getRegionName(addrCode);
		
		id.setAddrCode(addrCode);
		id.setAddr(addr);
		id.setBirthCode(birthCode);
		id.setBirth(birth);
		id.setSex(sex);
		id.setOrder(order);
		
	}
	
	/**
	 * 解析身份证中的基本信息;当长度不是15或18位时,返回null
	 * @param idStr
	 * @return
	 */
	public static IDCodeInfo parseIdCard(String idStr) {
		// Upper-casing lets a lower-case x check character match "X".
		String idCode = idStr.toUpperCase();
		IDCodeInfo id = null;
		if (idCode.length() == 18) {
			id = new IDCodeInfo(
					idCode.substring(0, 17), idCode.substring(17,18),18);
		} else if (idCode.length() == 15) {
			id = new IDCodeInfo(idCode, 15);
		} else {
			return null;
		}
		
		return id;
	}
	
}
