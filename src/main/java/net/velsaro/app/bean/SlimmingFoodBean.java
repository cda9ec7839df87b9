/*
 * Holds one food or article record as string fields and parses two JSON response shapes into lists
 * of these records. A single shared instance is built once when the class loads and is handed out
 * by getInstanse. Each parser builds fresh objects instead of filling that shared one. Both
 * parsers act only when the top-level boolean "type" is true and otherwise return an empty list;
 * they print any JSONException and rethrow it as AppException.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimmingFoodBean extends Entity {

    /**
     * Created in the static initializer below, so every call to getInstanse returns this same
     * object.
     */
    private static SlimmingFoodBean instance = null;

    static {

        instance = new SlimmingFoodBean();
    }

    public static SlimmingFoodBean getInstanse() {
        return instance;
    }

    /**
     * All string fields start empty rather than null, so the getters return "" for anything a
     * parser did not set. Neither parser fills bieming or yyreliang.
     */
    private String classname = "";
    private String picpath = "";
    private String content = "";
    private String fdid = "";
    private String title = "";
    private String bieming = "";
    private String smallpic = "";
    private String yyreliang = "";
    private String reliang = "";

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFdid() {
        return fdid;
    }

    public void setFdid(String fdid) {
        this.fdid = fdid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBieming() {
        return bieming;
    }

    public void setBieming(String bieming) {
        this.bieming = bieming;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    /**
     * The accessor names use yy_reliang while the field is yyreliang; callers reach the field only
     * through these names.
     */
    public String getYy_reliang() {
        return yyreliang;
    }

    public void setYy_reliang(String yy_reliang) {
        this.yyreliang = yy_reliang;
    }

    public String getReliang() {
        return reliang;
    }

    public void setReliang(String reliang) {
        this.reliang = reliang;
    }

    /**
     * Parses the "artArr" array. Each entry must carry id, classname, picpath and content; a
     * missing one stops the parse with AppException, and the entries already read are discarded.
     * The id is written straight to the inherited id field.
     */
    public static List<SlimmingFoodBean> fromJSON(String str) throws AppException {
        List<SlimmingFoodBean> list = new ArrayList<SlimmingFoodBean>();
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            if (json.getBoolean("type")) {
                JSONArray artArr = json.getJSONArray("artArr");
                for (int i = 0; i < artArr.length(); i++) {
                    JSONObject entity = artArr.getJSONObject(i);
                    SlimmingFoodBean dataObj = new SlimmingFoodBean();
                    dataObj.id = entity.getInt("id");
                    dataObj.setClassname(entity.getString("classname"));
                    // The server sends only a path, so it is prefixed with the base address:
                    // "/upload/a.jpg" becomes the base followed by "/upload/a.jpg".
                    dataObj.setPicpath("http://server.example:8866" + entity.getString("picpath"));
                    dataObj.setContent(entity.getString("content"));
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
     * Parses the "foodList" array into list items; title, small_pic and reliang are all required.
     */
    public static List<SlimmingFoodBean> foodclassfromJSON(String str) throws AppException {
        List<SlimmingFoodBean> list = new ArrayList<SlimmingFoodBean>();
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            if (json.getBoolean("type")) {
                JSONArray foodList = json.getJSONArray("foodList");
                for (int i = 0; i < foodList.length(); i++) {
                    JSONObject entity = foodList.getJSONObject(i);
                    SlimmingFoodBean dataObj = new SlimmingFoodBean();
                    // The entry's numeric fdid goes into the inherited id field, so the bean's own
                    // fdid string field stays empty.
                    dataObj.id = entity.getInt("fdid");
                    dataObj.setTitle(entity.getString("title"));
                    dataObj.setSmallpic("http://server.example:8866" + entity.getString("small_pic"));
                    dataObj.setReliang(entity.getString("reliang"));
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
