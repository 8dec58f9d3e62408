package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceJoinResponseHandler implements h.g_2 {
    final JoinConferenceClickListener owner;
    final ProgressDialog progressDialog;

    ConferenceJoinResponseHandler(JoinConferenceClickListener owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void a(h.f_2 call, h.J response) {
        try {
            JSONObject jsonObject = new JSONObject(response.a().q());
            if (Boolean.parseBoolean(jsonObject.get("Success").toString())){
                owner.host.parent.activity.pendingUpload = jsonObject.getString("AccessToken").toString();
                owner.host.parent.activity.uploadParams.put("conferencefriendlyname", owner.params[2]);
                owner.host.parent.activity.uploadParams.put("enteronstart", "false");
                owner.host.parent.activity.uploadParams.put("exitonend", "false");
                owner.host.parent.activity.uploadParams.put("muted", "false");
                MainActivity.pushChannel = owner.params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                MainActivity.activeCall = Voice.call(owner.host.parent.activity, owner.host.parent.activity.pendingUpload, owner.host.parent.activity.uploadParams, owner.host.parent.activity.callListener);

                try {
                    owner.host.parent.activity.runOnUiThread(new DelayedCallIdRunnable(this));
                }
                    catch (Exception ex){
                        ex.printStackTrace();
                }
            } else {
                owner.host.parent.activity.runOnUiThread(new AccessTokenErrorRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(h.f_2 requestf_2, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();
    }
}
