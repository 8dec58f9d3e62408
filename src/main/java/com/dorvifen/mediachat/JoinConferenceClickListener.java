/*
 * Dialog button listener that starts joining a conference. It records in preferences that the
 * network popup was displayed and shows a progress dialog that cannot be cancelled. It then posts
 * the identity from params[3] as JSON to the token endpoint, and ConferenceJoinResponseHandler
 * places the call and closes the dialog.
 */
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
        SharedPreferences.Editor editor = host.activity.owner.preferences.edit();
        editor.putBoolean("isNetworkPopUpDisplayed", true);
        // commit writes synchronously, so the flag is stored before the request starts.
        editor.commit();
        final ProgressDialog progressDialog = new ProgressDialog(host.activity.owner);
        progressDialog.setMessage("Joining Conference");
        progressDialog.setTitle("Conference");
        progressDialog.setCancelable(false);
        // Neither the back key nor an outside tap closes the dialog, so only the response path
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
            JSONObject postdata = new JSONObject();
            postdata.put("identity", params[3]);
            // The body is a one-field object, for example {"identity":"<params[3]>"}.
            okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postdata.toString());
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url("https://api.example/validation/GetAccesToken");
            requestBuilder.post(body);
            requestBuilder.addHeader("Accept", "*/*");

            // enqueue returns at once and runs the request on OkHttp's threads, so the handler's
            // callbacks arrive off the UI thread.
            client.newCall(requestBuilder.build()).enqueue(new ConferenceJoinResponseHandler(this, progressDialog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
