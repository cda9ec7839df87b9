/*
 * Object exposed to WebView JavaScript. showImagePreview finds the clicked image's position in the
 * list given by setImageUrls and opens ImageShower with that list, the clicked URL and the index.
 * jsontohtml hands the page a one-element JSON array holding the user id and time range passed to
 * the constructor.
 */
package com.zc.molihealth.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.ui.ImageShower;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript API 接口
 *
 */
public class MoliJavascriptInterface {

    private String currentDir = "";
	private List<String> imageUrls;
	private Context context;
	private String userId,startTime,endTime;


	/**
	 * 使用 JavaScript API 的注意</br> 1.JavaScript调用到JAVA，不在当前Activity线程中，需要新建一个 Looper</br>
	 * 2.凡是使用JavaScript调用JAVA的方法，确保签名非private</br> 3.使用@JavascriptInterface注解</br>
	 *
	 */	public MoliJavascriptInterface(Context context) {
		 this.context = context;
	 }
	public MoliJavascriptInterface(Context context,String userId,String startTime,String endTime) {
		this.context = context;
		this.userId=userId;
		this.startTime=startTime;
		this.endTime=endTime;
	}

    /**
     * 图片地址集合
     * @param imageUrls
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Matches only the part after the last slash, so ".../a/b.jpg" matches ".../c/b.jpg"; with no
     * match it returns the list size. setImageUrls must have been called first.
     */
    private int findImageIndex(String url){
        int index = 0;
        int pos = url.lastIndexOf("/");
        String filename = url.substring(pos+1);
        currentDir = url.substring(0,pos+1);
        for(String ori : imageUrls){
            String oriname =  ori.substring(ori.lastIndexOf("/")+1);
            if(oriname.equals(filename)){
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * 预览图片
     */
    @JavascriptInterface
    public void showImagePreview(String url){
        if(url ==null || StringUtils.isEmpty(url))return;
        // 图片预览
        int index = findImageIndex(url);
        // The copy gives putExtra an ArrayList, which it can store in the Intent.
        ArrayList<String> imageUrls2 = new ArrayList<String>();
        for (String image : imageUrls) {
            imageUrls2.add(image);
        }
        // context must be a KJActivity, since the viewer is started through a cast to it.
        Intent intent = new Intent(context,ImageShower.class);
        //启动图片浏览器
        intent.putExtra("images", imageUrls2);
        intent.putExtra("picurl", url);
        intent.putExtra("position", index);
        ((KJActivity) context).showActivity((KJActivity) context, intent);
    }

	/**
	 * 得到json的数据
	 *
	 * @return
	 */
	@JavascriptInterface
	public String jsontohtml() {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jecjo = new JSONObject();
			// org.json drops a key whose value is null, so unset fields are absent from the
			// object.
			jecjo.put("userid",userId);
			jecjo.put("starttime",startTime);
			jecjo.put("endtime",endTime);
			jsonArray.put(jecjo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	
	
}
