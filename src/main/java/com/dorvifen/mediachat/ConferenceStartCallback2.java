package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as ConferenceStartCallback, but parts and the host come from the
 * StartConferenceClickListener that sent the request. When Success is true it stores the
 * AccessToken and fills uploadParams with the conference name from parts[2] and fixed join flags.
 * It subscribes to a push channel of that name, calls Voice.call and sets MainActivity's static
 * activeCall and callActive. It then posts DelayedCallIdRunnable2, which after three seconds
 * reports the call to the page. A false Success or bad JSON closes the dialog and toasts an error,
 * and a network failure only closes the dialog.
 */
class ConferenceStartCallback2 implements okhttp3.Callback {
    final StartConferenceClickListener clickListener;
    final ProgressDialog progressDialog;

    ConferenceStartCallback2(StartConferenceClickListener clickListener, ProgressDialog progressDialog) {
        this.clickListener = clickListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            String responseString = response.body().string();
            JSONObject keys = new JSONObject(responseString);
            // Boolean.parseBoolean is case-insensitive and gives false for anything but "true"; a
            // missing Success key throws JSONException.
            Boolean resultFromServer = Boolean.parseBoolean(keys.get("Success").toString());
            if (resultFromServer) {
                clickListener.conferenceHost.activity.owner.pendingUpload = keys.getString("AccessToken").toString();
                clickListener.conferenceHost.activity.owner.uploadParams.put("conferencefriendlyname", clickListener.parts[2]);
                clickListener.conferenceHost.activity.owner.uploadParams.put("enteronstart", "true");
                clickListener.conferenceHost.activity.owner.uploadParams.put("exitonend", "false");
                clickListener.conferenceHost.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = clickListener.parts[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);

                MainActivity.activeCall = Voice.call(clickListener.conferenceHost.activity.owner, clickListener.conferenceHost.activity.owner.pendingUpload, clickListener.conferenceHost.activity.owner.uploadParams, clickListener.conferenceHost.activity.owner.callListener);
                // Set as soon as Voice.call returns the Call object, before the call has
                // connected.
                MainActivity.callActive = true;
            } else {
                //Toast_error_message
                progressDialog.dismiss();
                // Toasts need the UI thread, while OkHttp delivers this callback on a background
                // thread.
                clickListener.conferenceHost.activity.owner.runOnUiThread(new TokenErrorToastRunnable(this));
                return;

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            progressDialog.dismiss();
            clickListener.conferenceHost.activity.owner.runOnUiThread(new TokenErrorToastRunnable(this));
            return;
        }

        try {
            // The progress dialog stays open on success; UpdateCallIdRunnable dismisses it after
            // the call id reaches the page.
            clickListener.conferenceHost.activity.owner.runOnUiThread(new DelayedCallIdRunnable2(this));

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
