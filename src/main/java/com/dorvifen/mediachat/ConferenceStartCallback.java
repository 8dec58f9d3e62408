/*
 * Handles the server's reply to an access-token request for joining a conference. onResponse reads
 * the JSON body, and when its Success field parses as true it stores the AccessToken in the owner
 * activity's pendingUpload. It then fills uploadParams with the conference name from parts[2] and
 * fixed join flags, subscribes to a push channel of that name, and places the call through
 * Voice.call, recording it in MainActivity's static activeCall and callActive. After that it posts
 * DelayedStartTask to the UI thread. A false Success or malformed JSON dismisses the progress
 * dialog and posts an error toast, while a network failure only dismisses the dialog.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceStartCallback implements okhttp3.Callback {
    final DialogHost conferenceHost;
    final ProgressDialog progressDialog;
    /**
     * Needs at least three entries, because index 2 names the conference and the push channel.
     */
    final String[] parts;

    ConferenceStartCallback(DialogHost conferenceHost, ProgressDialog progressDialog, String[] parts) {
        this.conferenceHost = conferenceHost;
        this.progressDialog = progressDialog;
        this.parts = parts;
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            String responseString = response.body().string();
            JSONObject keys = new JSONObject(responseString);
            // Success is read as text, so a JSON boolean and the string "true" in any case both
            // count; a missing key throws JSONException, which is handled below.
            Boolean resultFromServer = Boolean.parseBoolean(keys.get("Success").toString());

            if (resultFromServer) {
                conferenceHost.activity.owner.pendingUpload = keys.getString("AccessToken").toString();
                // uploadParams is the owner's shared map, so these puts replace any values left
                // from an earlier call.
                conferenceHost.activity.owner.uploadParams.put("conferencefriendlyname", parts[2]);
                conferenceHost.activity.owner.uploadParams.put("enteronstart", "true");
                conferenceHost.activity.owner.uploadParams.put("exitonend", "false");
                conferenceHost.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = parts[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);

                MainActivity.activeCall = Voice.call(conferenceHost.activity.owner, conferenceHost.activity.owner.pendingUpload, conferenceHost.activity.owner.uploadParams, conferenceHost.activity.owner.callListener);
                MainActivity.callActive = true;
            } else {
                //Toast_error_message
                progressDialog.dismiss();
                // onResponse runs on an OkHttp background thread, so the toast has to be posted to
                // the UI thread.
                conferenceHost.activity.owner.runOnUiThread(new AccessTokenErrorToastRunnable(this));
                return;

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            progressDialog.dismiss();
            conferenceHost.activity.owner.runOnUiThread(new AccessTokenErrorToastRunnable(this));
            return;
        }

        try {

            // Only reached after a call was placed; on this path the progress dialog is left open.
            conferenceHost.activity.owner.runOnUiThread(new DelayedStartTask(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();

    }
}
