/*
 * Handles the token server's reply to a conference join request. When "Success" reads as true, it
 * stores the returned access token and call parameters on the main activity, subscribes to push
 * messages for the conference name and places the voice call. It then posts DelayedCallIdRunnable,
 * which closes the progress dialog once the call id reaches the page. On a false flag or
 * unparseable JSON it closes the dialog and shows the token error toast. On a network failure it
 * only closes the dialog.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceJoinResponseHandler implements okhttp3.Callback {
    final JoinConferenceClickListener owner;
    final ProgressDialog progressDialog;

    ConferenceJoinResponseHandler(JoinConferenceClickListener owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // "Success" may be a JSON boolean or a string. toString then parseBoolean accepts both
            // forms of "true", ignoring case, and any other value counts as false.
            if (Boolean.parseBoolean(jsonObject.get("Success").toString())){
                owner.host.activity.owner.pendingUpload = jsonObject.getString("AccessToken").toString();
                // params[2] is the conference name. It is also used below as the push channel.
                owner.host.activity.owner.uploadParams.put("conferencefriendlyname", owner.params[2]);
                owner.host.activity.owner.uploadParams.put("enteronstart", "false");
                owner.host.activity.owner.uploadParams.put("exitonend", "false");
                owner.host.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = owner.params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // Must run after the token and parameters are stored, because the call reads them
                // from the activity. The call is kept statically so CallIdUpdateRunnable can read
                // its SID.
                MainActivity.activeCall = Voice.call(owner.host.activity.owner, owner.host.activity.owner.pendingUpload, owner.host.activity.owner.uploadParams, owner.host.activity.owner.callListener);

                try {
                    owner.host.activity.owner.runOnUiThread(new DelayedCallIdRunnable(this));
                }
                    catch (Exception ex){
                        ex.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                // onResponse runs on OkHttp's worker thread, so the toast is posted to the UI
                // thread.
                owner.host.activity.owner.runOnUiThread(new AccessTokenErrorRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            owner.host.activity.owner.runOnUiThread(new AccessTokenErrorRunnable(this));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // Only the dialog is closed here; no message is shown to the user.
        e.printStackTrace();
        progressDialog.dismiss();
    }
}
