/*
 * Follows the same token-reply flow as ConferenceJoinResponseHandler, but is built directly from a
 * DialogHost and the parameter array. On success it stores the token and call parameters,
 * subscribes to the conference push channel, places the voice call and hands off to DelayedTask on
 * the UI thread. A false "Success", unparseable JSON or a network failure closes the progress
 * dialog. The first two also post AccessTokenErrorToast.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceTokenResponseHandler implements okhttp3.Callback {
    final DialogHost host;
    final ProgressDialog progressDialog;
    final String[] params;

    ConferenceTokenResponseHandler(DialogHost host, ProgressDialog progressDialog, String[] params) {
        this.host = host;
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // A boolean or the string "true" in any case passes. Anything else takes the error
            // branch.
            if (Boolean.parseBoolean(jsonObject.get("Success").toString())){
                host.activity.owner.pendingUpload = jsonObject.getString("AccessToken").toString();
                host.activity.owner.uploadParams.put("conferencefriendlyname", params[2]);
                host.activity.owner.uploadParams.put("enteronstart", "false");
                host.activity.owner.uploadParams.put("exitonend", "false");
                host.activity.owner.uploadParams.put("muted", "false");
                // The conference name in params[2] doubles as the push channel, so push messages
                // reach everyone in the same conference.
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // The call reads the token and uploadParams stored just above, so those writes
                // must come first.
                MainActivity.activeCall = Voice.call(host.activity.owner, host.activity.owner.pendingUpload, host.activity.owner.uploadParams, host.activity.owner.callListener);

                try {
                    // The progress dialog stays open on this path until DelayedTask's work closes
                    // it.
                    host.activity.owner.runOnUiThread(new DelayedTask(this));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            } else {
                progressDialog.dismiss();
                // Posted to the UI thread because this callback runs on OkHttp's worker thread.
                host.activity.owner.runOnUiThread(new AccessTokenErrorToast(this));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            host.activity.owner.runOnUiThread(new AccessTokenErrorToast(this));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();
    }
}
