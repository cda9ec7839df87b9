/*
 * Checks ID numbers and generates random ones. isValid parses the string and rejects wrong lengths
 * and non-digit bodies. It answers repeated input from a static cache keyed by the exact argument;
 * otherwise it fills the parsed info, checks the region and birth code, and for 18-character input
 * recomputes the check character from weighted digits, caching every verdict it reaches past the
 * digit check. parseInfo reuses that cached info, and generateIdCard builds region, birth and
 * order parts and appends a check character computed the same way.
 */
package com.zc.molihealth.utils;

import com.zc.molihealth.ui.bean.IDCodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份证校验类，主要功能:</br>
 * 1.判断身份证号的有效性</br>
 * 2.解析身份证基础信息(包含地址，生日，性别等等)</br>
 * 3.随机生成身份证</br>
 *
 */
public class IdCardValidator {

    private Map<String, String> regionMap = RegionCodes.getRegionMap();
    // 验证过的ID缓存
    private static Map<String, IDCodeInfo> validCache = new HashMap<String, IDCodeInfo>();

    /**
     * 校验身份证是否有效
     * 身份证号主体由17位数字和1位校验码组成。
     * 排列顺序从左至右依次为：
     * 6位数字地址码、8位数字出生日期码、3位数字顺序码 和 1位数字校验码</br>
     * 1.地址码:表示编码对象常住户口所在县（市、旗、区）的行政区划代码，按GB/T2260的规定执行。</br>
     * 2.出生日期码:表示编码对象出生的年、月、日，按GB/T7408的规定执行，年、月、日代码之间不用分隔符。</br>
     * 3.顺序码:表示在同一地址码所标识的区域范围内，对同年、同月、同日出生的人编定的顺序号。
     * 顺序码的奇数分配给男性，偶数分配给女性。</br>
     * 4.校验码：</br>
     * (1)十七位数字本体码加权求和公式: S = Sum( Ai * Wi ), i = [0,17)
     * Ai:表示第i位置上的身份证号码数字值(0~9)
     * Wi:表示第i位置上的加权因子
     * (2)计算模:Y = mod(S, 11)
     * (3)根据模，查找相应的校验码</br>
     *
     * 校验码检索表:</br>
     * Y:       0 1 2 3 4 5 6 7 8 9 10</br>
     * 检验码:  1 0 X 9 8 7 6 5 4 3 2
     * </br></br>
     *
     * @param str 被校验的身份证号码
     * @return
     */
    public boolean isValid(String str) {
        boolean result = false;
        IDCodeInfo idCodeInfo = IdCardUtils.parseIdCard(str);
        // The length and digit checks run before the cache lookup, so such input is never cached.
        if(idCodeInfo==null || !idCodeInfo.getBody().matches("[0-9]+"))return false;

        // 已经缓存的键名
        if(validCache.containsKey(str) ){
            // The key is the raw argument, so "...x" and "...X" are cached separately although
            // both parse the same.
            result = validCache.get(str).isValid();
            return result;
        }

        IdCardUtils.fillIdCardInfo(idCodeInfo);

        // isValidSequence accepts every order, so only the region and the birth code can fail
        // here.
        if ( !IdCardUtils.isKnownRegion(idCodeInfo.getAddrCode())
                || !IdCardUtils.isValidBirthDate(idCodeInfo.getBirthCode())
                || !IdCardUtils.isValidSequence(idCodeInfo.getOrder())
        )
        {
            idCodeInfo.setValid(false);
            validCache.put(str, idCodeInfo);
        } else {
            // 15位省份证无校验码，直接判定为合法
            if ( idCodeInfo.getType() ==15 ) {
                result = true;
                idCodeInfo.setValid(true);
                validCache.put(str, idCodeInfo);
            } else {
                // 十七位数字本体码加权求和
                int i, sum;
                int[] factor = new int[17];
                // Fills factor from getCheckWeight(18) down to getCheckWeight(2), giving 7, 9, 10,
                // 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2; the i-th body digit is multiplied by
                // factor[i].
                for (i=18; i>1; --i) {
                    factor[18-i]=IdCardUtils.getCheckWeight(i);
                }
                String[] bodys = idCodeInfo.getBody().split("");
                for (sum=0, i=0; i<bodys.length; ++i) {
                    sum = sum + Integer.valueOf(bodys[i], 10) * factor[i];
                }

                // 计算模
                int mod = sum % 11;

                // 根据模返回对应校验码
                int realCode = 12 - mod;
                // With mod from 0 to 10, realCode runs from 12 down to 2: 12 becomes "1", 11
                // becomes "0", 10 becomes "X", and 9 to 2 stay as digits, which reproduces the
                // lookup table above.
                String checkBit = String.valueOf(realCode);

                // 特俗字符处理
                if (realCode==10) {
                    checkBit = "X";
                } else if (realCode > 10) {
                    checkBit = String.valueOf(realCode % 11);
                }

                // 最终判断校验号是否一致
                if (!checkBit.equals(idCodeInfo.getCheckBit())) {
                    idCodeInfo.setValid(false);
                    validCache.put(str, idCodeInfo);
                } else {
                    result = true;
                    idCodeInfo.setValid(true);
                    validCache.put(str, idCodeInfo);
                }
            }
        }

        return result;
    }

    /**
     * 解析身份证信息
     * @param str
     * @return
     */
    public IDCodeInfo parseInfo(String str) {
        // Returns null for invalid input. Otherwise it returns the filled info that isValid
        // cached.
        IDCodeInfo info = null;
        if (isValid(str)) {
            info = IdCardUtils.parseIdCard(str);
            if( validCache.containsKey(str) ){
                info = validCache.get(str);
            } else {
                IdCardUtils.fillIdCardInfo(info);
                validCache.put(str, info);
            }
        }
        return info;
    }

    /**
     * 产生随机身份证
     * @param toStr15 为true时返回15位身份证,否则返回18位
     * @return
     */
    public String generateIdCard(boolean toStr15) {
        String codeAddress="",codeBirth="",codeOrder="",checkBit="";
        // 地址编号
        if(regionMap!=null ){
            // Draws two-digit parts from 01–50, 01–60 and 01–20 and retries until the six-digit
            // key is in regionMap; the loop only ends on such a hit.
            do{
                codeAddress = "";
                String key =  IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(50, 1)),2,'0',false) +
                        IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(60, 1)),2,'0',false) +
                        IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(20, 1)),2,'0',false);
                if(regionMap.containsKey(key)){
                    codeAddress = key;
                    break;
                }
            }while(true);
        }else{
            codeAddress = "110101";
        }
        // 出生日期码
            codeBirth = IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(99, 50)),2,'0',false) +
                    IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(12, 1)),2,'0',false) +
                    IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(28, 1)),2,'0',false);

        // 顺序码
        codeOrder = IdCardUtils.padString(String.valueOf(IdCardUtils.randomInRange(999, 1)),3,'1',false);

        // 返回15位的身份证
        if(toStr15){
            // The 15-character form keeps the two-digit year drawn from 50–99, a month of 01–12
            // and a day of 01–28.
            return codeAddress + codeBirth + codeOrder;
        }

        // 生成18位身份证
        String wholeId = "19" + codeBirth ;
        wholeId = codeAddress + wholeId + codeOrder;

        int i, sum;
        int[] factor = new int[17];
        // Same weights and check-character mapping as isValid, so the appended character matches
        // what isValid recomputes for this body.
        for (i=18; i>1; --i) {
            factor[18-i]=IdCardUtils.getCheckWeight(i);
        }
        String[] bodys = wholeId.split("");
        for (sum=0, i=0; i<bodys.length; ++i) {
            sum = sum + Integer.valueOf(bodys[i], 10) * factor[i];
        }
        int mod = sum % 11;
        // Same check-code mapping as in isValid.
        int realCode = 12 - mod;
        checkBit = String.valueOf(realCode);
        // 特俗字符处理
        if (realCode==10) {
            checkBit = "X";
        } else if (realCode > 10) {
            checkBit = String.valueOf(realCode % 11);
        }

        return wholeId + checkBit;
    }


}
