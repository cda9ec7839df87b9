/*
 * Error callback for the family list request. It closes the loading dialog and, if a cached
 * response was found when the request was made, loads the family from it. With no cache, the pager
 * stays empty and selecting a member is impossible.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FamilyLoadErrorListener implements Response.ErrorListener

{

    private final AddMyFamilySettng owner;

    private final JSONObject cached;


    private final ProgressDialog dialog;


    public FamilyLoadErrorListener(final AddMyFamilySettng activity, JSONObject cached, ProgressDialog dialog) {

        this.owner = activity;

        this.cached = cached;

        this.dialog = dialog;

    }


    @Override

    public void onErrorResponse(final VolleyError error) {


        this.dialog.dismiss();

        if (cached != null) {

            this.owner.onFamilyLoaded(cached);

        }


    }

}
