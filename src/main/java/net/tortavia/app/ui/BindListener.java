/*
 * Success callback for the "bindDeviceID" request: it closes the owner's shared progress dialog
 * and shows the server's "msg". A null body closes the dialog without any toast.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

import com.android.volley.Response;

import net.velsaro.app.util.ToastUtils;

public class BindListener implements Response.Listener<JSONObject>{

    private final AddMyFamilySettng owner;

    public BindListener(AddMyFamilySettng owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject obj) {

        owner.progressDialog.dismiss();
        if (obj != null){

            ToastUtils.showMessage(owner, obj.optString("msg"));
        }
    }
}
