package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the access-token response for a voice call. params[2] names the conference and push
 * channel; params[3] is the caller.
 */
class VoiceCallResponseHandler implements Callback {
    final DialogHost manager;
    final ProgressDialog progress;
    final String params[];

    VoiceCallResponseHandler(DialogHost dialogHost, ProgressDialog pd, String[] params) {
        manager=dialogHost;
        progress=pd;
        this.params=params;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        try {
            // A JSON error closes the progress dialog and shows the token error, as a refused token
            // does.
            JSONObject jo = new JSONObject(response.body().string());
            // Read as text, so only "true" in any letter case counts as success.
            String status = jo.get("Success").toString();
            if (Boolean.parseBoolean(status)) {
                manager.activity.owner.pendingUpload = jo.getString("AccessToken").toString();

               // The call options go into uploadParams before Voice.call receives that map.
               manager.activity.owner.uploadParams.put("conferencefriendlyname", params[2]);
                manager.activity.owner.uploadParams.put("enteronstart", "false");
                manager.activity.owner.uploadParams.put("exitonend", "false");
                manager.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // The returned call is kept in activeCall, and CallIdUpdateTask reads its sid 5000
                // ms later.
                MainActivity.activeCall = Voice.call(manager.activity.owner, manager.activity.owner.pendingUpload,
                        manager.activity.owner.uploadParams,
                        manager.activity.owner.callListener);

                try {
                    // Posted to the UI thread so the delaying Handler is created on the main
                    // looper.
                    manager.activity.owner.runOnUiThread(new DelayedCallIdPoster(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                manager.activity.owner.runOnUiThread(
                        new AccessTokenErrorToast2(this));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progress.dismiss();
            manager.activity.owner.runOnUiThread(new AccessTokenErrorToast2(this));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        progress.dismiss();
    }

}
