package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the access-token response. On success it fills the call parameters, subscribes to push
 * channel parts[2] and starts the Voice call.
 */
class ConferenceStartCallback implements h.g_2 {
    final WebCommandRunnable conferenceHost;
    final ProgressDialog progressDialog;
    final String[] parts;

    ConferenceStartCallback(WebCommandRunnable conferenceHost, ProgressDialog progressDialog, String[] parts) {
        this.conferenceHost = conferenceHost;
        this.progressDialog = progressDialog;
        this.parts = parts;
    }

    @Override
    public void a(h.f_2 call, h.J response) {
        try {
            String responseString = response.a().q();
            JSONObject keys = new JSONObject(responseString);
            Boolean resultFromServer = Boolean.parseBoolean(keys.get("Success").toString());

            if (resultFromServer) {
                // uploadParams is shared on MainActivity, so each call overwrites these keys from
                // the previous one.
                conferenceHost.activity.mainActivity.pendingUpload = keys.getString("AccessToken").toString();
                conferenceHost.activity.mainActivity.uploadParams.put("conferencefriendlyname", parts[2]);
                conferenceHost.activity.mainActivity.uploadParams.put("enteronstart", "true");
                conferenceHost.activity.mainActivity.uploadParams.put("exitonend", "false");
                conferenceHost.activity.mainActivity.uploadParams.put("muted", "false");
                MainActivity.pushChannel = parts[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);

                // activeCall is kept statically; its SID is read later by the page-update
                // runnables.
                MainActivity.activeCall = Voice.call(conferenceHost.activity.mainActivity, conferenceHost.activity.mainActivity.pendingUpload, conferenceHost.activity.mainActivity.uploadParams, conferenceHost.activity.mainActivity.callListener);
                MainActivity.callActive = true;
            } else {
                //Toast_error_message
                conferenceHost.activity.mainActivity.runOnUiThread(new AccessTokenErrorToastRunnable(this));
                // Returning here skips DelayedStartTask.
                return;

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        try {

            conferenceHost.activity.mainActivity.runOnUiThread(new DelayedStartTask(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failure: the error is logged and the progress dialog closed. No call state is
     * changed.
     */
    @Override
    public void a(h.f_2 call, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();

    }
}
