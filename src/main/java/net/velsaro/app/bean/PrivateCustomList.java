/*
 * Turns JSON responses from the server into lists of PrivateCustom records, and can also hold such
 * a list with a count and a page size. Both static parsers read a top-level boolean "type" and
 * walk their array only when it is true, so a false flag yields an empty list. Any JSONException,
 * such as a missing key read with getInt or getString, is printed and rethrown as AppException.
 * The parsers return new lists and leave the instance fields untouched.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateCustomList extends Entity {
	
	public final static int CATALOG_LASTEST= 0;
	public final static int CATALOG_HOT = -1;
	
	private int pageSize;
	
	private int privatecustomCount;
	
	/**
	 * Starts as an empty list, so the getter returns a non-null list until the setter is given
	 * something else.
	 */
	private List<PrivateCustom> privatecustomlist = new ArrayList<PrivateCustom>();

    public int getPrivatecustomCount() {
        return privatecustomCount;
    }

    public void setPrivatecustomCount(int privatecustomCount) {
        this.privatecustomCount = privatecustomCount;
    }


    public List<PrivateCustom> getPrivatecustomlist() {
        return privatecustomlist;
    }

    public void setPrivatecustomlist(List<PrivateCustom> privatecustomlist) {
        this.privatecustomlist = privatecustomlist;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Reads the "sterArr" array. For each entry, the id, the title ("newstitle") and the time
     * ("addtime") are required, and one missing key aborts the whole parse. The picture and
     * content use optString, which gives an empty string when the key is absent.
     */
    public static List<PrivateCustom> fromJSON(String str) throws AppException{
        List<PrivateCustom> list = new ArrayList<PrivateCustom>();
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            if(json.getBoolean("type")){
                JSONArray sterArr = json.getJSONArray("sterArr");
                for(int i = 0; i < sterArr.length(); i++){
                    JSONObject entity = sterArr.getJSONObject(i);
                    PrivateCustom dataObj = new PrivateCustom();
                    dataObj.setId(entity.getInt("id"));
                    dataObj.setShopname(entity.getString("newstitle"));
                    dataObj.setPaytime(entity.getString("addtime"));

                    // Fall back to the server address when no usable picture URL is given
                    String pic = entity.optString("smallfile");
                    if(pic == null||pic.equals("")||pic.length()<7||!pic.startsWith("http://")){
                        pic="http://server.example:8866";
                    }
                    dataObj.setAppfile(pic);
                    dataObj.setJs(entity.optString("classnavicontent"));
                    list.add(dataObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.xml(e);
        }

        return list;
    }
    /**
     * Reads the "myArr" array. Only appfile and saleprice are required; the other fields default
     * to empty strings. The picture path is appended to the base address, so "/p/1.jpg" becomes
     * the base followed by "/p/1.jpg".
     */
    public static List<PrivateCustom> myServicefromJSON(String str) throws AppException{
        List<PrivateCustom> list = new ArrayList<PrivateCustom>();
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            if(json.getBoolean("type")){
                JSONArray totalcountArr = json.getJSONArray("myArr");
                for(int i = 0; i < totalcountArr.length(); i++){
                    JSONObject entity = totalcountArr.getJSONObject(i);
                    PrivateCustom dataObj = new PrivateCustom();
                    dataObj.setShopname(entity.optString("order_status"));
                    dataObj.setAppfile("http://server.example:8866"+entity.getString("appfile"));
                    dataObj.setSaleprice(entity.getInt("saleprice"));
                    dataObj.setGys(entity.optString("gys"));
                    dataObj.setOrderstatus(entity.optString("order_status"));
                    dataObj.setOrderno(entity.optString("order_no"));
                    dataObj.setPaytime(entity.optString("pay_time"));
                    dataObj.setBossname(entity.optString("bossname"));
                    dataObj.setJs(entity.optString("js"));
                    // Runs after the earlier setShopname call that used order_status, so the name
                    // from shop_name is the value kept.
                    dataObj.setShopname(entity.optString("shop_name"));

                    list.add(dataObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.xml(e);
        }

        return list;
    }
	
}
