package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConferenceTokenResponseHandler implements h.g_2 {
    final DialogHost host;
    final ProgressDialog progressDialog;
    final String[] params;

    ConferenceTokenResponseHandler(DialogHost host, ProgressDialog progressDialog, String[] params) {
        this.host = host;
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void a(h.f_2 call, h.J response) {
        try {
            JSONObject jsonObject = new JSONObject(response.a().q());
            if (Boolean.parseBoolean(jsonObject.get("Success").toString())){
                host.parent.activity.pendingUpload = jsonObject.getString("AccessToken").toString();
                host.parent.activity.uploadParams.put("conferencefriendlyname", params[2]);
                host.parent.activity.uploadParams.put("enteronstart", "false");
                host.parent.activity.uploadParams.put("exitonend", "false");
                host.parent.activity.uploadParams.put("muted", "false");
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                MainActivity.activeCall = Voice.call(host.parent.activity, host.parent.activity.pendingUpload, host.parent.activity.uploadParams, host.parent.activity.callListener);

                try {
                    host.parent.activity.runOnUiThread(new DelayedTask(this));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            } else {
                host.parent.activity.runOnUiThread(new AccessTokenErrorToast(this));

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
