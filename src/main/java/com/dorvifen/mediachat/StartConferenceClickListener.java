package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms starting a conference: stores the popup flag, shows a blocking dialog and requests an
 * access token for identity parts[3].
 */
class StartConferenceClickListener implements DialogInterface.OnClickListener {
    final WebCommandRunnable conferenceHost;
    final String[] parts;

    StartConferenceClickListener(WebCommandRunnable conferenceHost, String[] parts) {
        this.conferenceHost = conferenceHost;
        this.parts = parts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = conferenceHost.activity.mainActivity.prefs.edit();
        editor.putBoolean("isNetworkPopUpDisplayed", true);
        // commit writes synchronously, before the request is sent.
        editor.commit();

        final ProgressDialog progressDialog = new ProgressDialog(conferenceHost.activity.mainActivity);
        progressDialog.setMessage("Starting Conference");
        progressDialog.setTitle("Conference");
        // The user can't cancel it; only the response callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            h.B JSON = h.B.a("application/json; charset=utf-8");
            JSONObject json = new JSONObject();
            // parts needs at least 4 elements; parts[2] is read later by the callback.
            json.put("identity", parts[3]);
            h.I body = h.I.create(JSON, json.toString());
            h.D client = new h.D();
            h.G.a_2 builder = new h.G.a_2();
            builder.b("http://api.example/validation/GetAccesToken");
            builder.b(body);
            builder.a("Accept", "*/*");
            h.G request = builder.a();
            // ConferenceStartCallback2 handles the response. A JSONException here is only logged
            // and leaves the dialog showing.
            client.a(request).a(new ConferenceStartCallback2(this, progressDialog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
