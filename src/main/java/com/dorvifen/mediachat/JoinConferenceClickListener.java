package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class JoinConferenceClickListener implements DialogInterface.OnClickListener {
    final DialogHost host;
    final String[] params;

    JoinConferenceClickListener(DialogHost host, String[] params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor editor = host.parent.activity.prefs.edit();
        editor.putBoolean("isNetworkPopUpDisplayed", true);
        editor.commit();
        final ProgressDialog progressDialog = new ProgressDialog(host.parent.activity);
        progressDialog.setMessage("Joining Conference");
        progressDialog.setTitle("Conference");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            h.B JSON = h.B.a("application/json; charset=utf-8");
            JSONObject postdata = new JSONObject();
            postdata.put("identity", params[3]);
            h.I body = h.I.create(JSON, postdata.toString());
            h.D client = new h.D();
            h.G.a_2 requestBuilder = new h.G.a_2();
            requestBuilder.b("http://api.example/validation/GetAccesToken");
            requestBuilder.b(body);
            requestBuilder.a("Accept", "*/*");

            client.a(requestBuilder.a()).a(new ConferenceJoinResponseHandler(this, progressDialog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
