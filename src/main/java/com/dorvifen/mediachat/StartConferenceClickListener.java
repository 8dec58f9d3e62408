/*
 * Dialog button that starts joining a conference. It records in shared preferences that the
 * network popup was shown and opens a progress dialog that cannot be cancelled. It then POSTs
 * {"identity": parts[3]} as JSON to the access-token endpoint with OkHttp.
 * ConferenceStartCallback2 handles the reply asynchronously, reusing this listener's parts and the
 * same dialog.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class StartConferenceClickListener implements DialogInterface.OnClickListener {
    final DialogHost conferenceHost;
    /**
     * Needs at least four entries: index 3 is sent as identity and index 2 later names the
     * conference.
     */
    final String[] parts;

    StartConferenceClickListener(DialogHost conferenceHost, String[] parts) {
        this.conferenceHost = conferenceHost;
        this.parts = parts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = conferenceHost.activity.owner.preferences.edit();
        editor.putBoolean("isNetworkPopUpDisplayed", true);
        // commit writes the preference synchronously on this thread, unlike apply.
        editor.commit();

        final ProgressDialog progressDialog = new ProgressDialog(conferenceHost.activity.owner);
        progressDialog.setMessage("Starting Conference");
        progressDialog.setTitle("Conference");
        // With both flags off, the dialog closes only when code dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
            JSONObject json = new JSONObject();
            json.put("identity", parts[3]);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, json.toString());
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url("https://api.example/validation/GetAccesToken");
            builder.post(body);
            builder.addHeader("Accept", "*/*");
            okhttp3.Request request = builder.build();
            // enqueue returns at once, and the callback later runs on an OkHttp background thread.
            client.newCall(request).enqueue(new ConferenceStartCallback2(this, progressDialog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
