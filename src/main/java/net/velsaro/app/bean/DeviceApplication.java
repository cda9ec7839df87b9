/*
 * Holds one application entry as a serializable bean and builds lists of entries from a JSON
 * response. The static parser reads a boolean "type" flag. Only when it is true does it turn each
 * element of "sbArr" into an entry; otherwise it returns an empty list. The parser never sets the
 * installed flag, the package name or appSbfile.
 */
package net.velsaro.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApplication implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 5314425246482221609L;
    private int appid = 0;
    private String appname = "";
    private String applogo = "";
    private String appnote = "";
    private String appmatch = "";
    private String appSbfile;
    private String appPackageName;
    /**
     * Starts false and is changed only through setInstalled.
     */
    private boolean bInstalled = false;

    public boolean isInstalled() {
        return bInstalled;
    }

    public void setInstalled(boolean binstalled) {
        this.bInstalled = binstalled;
    }

    public String getPackageName() {
        return appPackageName;
    }

    public void setPackageName(String apppackagename) {
        this.appPackageName = apppackagename;
    }

    public String getAppmatch() {
        return appmatch;
    }

    public void setAppmatch(String appmatch) {
        this.appmatch = appmatch;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppSbfile() {
        return appSbfile;
    }

    public void setAppSbfile(String appsbfile) {
        this.appSbfile = appsbfile;
    }

    public String getApplogo() {
        return applogo;
    }

    public void setApplogo(String applogo) {
        this.applogo = applogo;
    }

    public String getAppnote() {
        return appnote;
    }

    public void setAppnote(String appnote) {
        this.appnote = appnote;
    }

    /**
     * A missing key or a non-boolean "type" throws JSONException, which is printed and rethrown as
     * AppException, so one bad element discards the whole list.
     */
    public static List<DeviceApplication> DeviceAppfromJSON(String json)
            throws net.tortavia.app.AppException {
        List<DeviceApplication> listdevapp = new ArrayList<DeviceApplication>();
        try {
            JSONObject jasonobject = new JSONObject(json);
            boolean bResult = jasonobject.getBoolean("type");
            if (bResult) {
                JSONArray Sbarray = jasonobject.getJSONArray("sbArr");
                for (int i = 0; i < Sbarray.length(); i++) {
                    JSONObject deviceapp = Sbarray.getJSONObject(i);
                    DeviceApplication devapp = new DeviceApplication();
                    devapp.setAppnote(deviceapp.getString("sb_note"));
                    devapp.setAppmatch(deviceapp.getString("sb_match"));
                    // The id arrives as a string; a non-numeric value throws
                    // NumberFormatException, which is not caught here and escapes without
                    // wrapping.
                    devapp.setAppid(Integer.parseInt(deviceapp.getString("id")));
                    devapp.setAppname(deviceapp.getString("sb_name"));
                    // A fixed host prefix is joined to the logo path with no separator, so a value
                    // of "/a.png" gives the prefix followed directly by "/a.png".
                    devapp.setApplogo("http://images.example:8866"
                            + deviceapp.getString("sb_logo_small"));
                    ToastUtils.log("", "Logo:" + devapp.getApplogo());
                    listdevapp.add(devapp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw net.tortavia.app.AppException.xml(e);
        }
        return listdevapp;
    }
}
