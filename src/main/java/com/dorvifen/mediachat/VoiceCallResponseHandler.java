package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import http.HttpCall;
import http.HttpResponse;
import http.ResponseCallback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the access-token response for a voice call. params[2] names the conference and push
 * channel; params[3] is the caller.
 */
class VoiceCallResponseHandler implements ResponseCallback {
    final DialogHost manager;
    final ProgressDialog progress;
    final String params[];

    VoiceCallResponseHandler(DialogHost dialogHost, ProgressDialog pd, String[] params) {
        manager=dialogHost;
        progress=pd;
        this.params=params;
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {

        try {
            // A JSON error is only printed. The progress dialog stays open, because only onFailure
            // and CallIdUpdateTask dismiss it.
            JSONObject jo = new JSONObject(response.body().string());
            // Read as text, so only "true" in any letter case counts as success.
            String status = jo.get("Success").toString();
            if (Boolean.parseBoolean(status)) {
                manager.host.activity.pendingUpload = jo.getString("AccessToken").toString();

               // The call options go into uploadParams before Voice.call receives that map.
               manager.host.activity.uploadParams.put("conferencefriendlyname", params[2]);
                manager.host.activity.uploadParams.put("enteronstart", "false");
                manager.host.activity.uploadParams.put("exitonend", "false");
                manager.host.activity.uploadParams.put("muted", "false");
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // The returned call is kept in activeCall, and CallIdUpdateTask reads its sid 5000
                // ms later.
                MainActivity.activeCall = Voice.call(manager.host.activity, manager.host.activity.pendingUpload,
                        manager.host.activity.uploadParams,
                        manager.host.activity.callListener);

                try {
                    // Posted to the UI thread so the delaying Handler is created on the main
                    // looper.
                    manager.host.activity.runOnUiThread(new DelayedCallIdPoster(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                manager.host.activity.runOnUiThread(
                        new AccessTokenErrorToast2(this));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        e.printStackTrace();
        progress.dismiss();
    }

}
