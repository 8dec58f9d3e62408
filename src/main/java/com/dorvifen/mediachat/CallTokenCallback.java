/*
 * The callback parses the token JSON, stores the token and the conference settings on the
 * MainActivity reached through owner.activity.owner, and starts the Voice call with them. A
 * refused or unreadable response dismisses the dialog and shows a toast on the UI thread, while a
 * network failure only dismisses the dialog.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;

import com.parse.ParsePush;
import com.twilio.voice.Voice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the access-token response of a conference started on cellular data when the data prompt
 * was shown before. On success it fills the call parameters, subscribes to push channel params[2]
 * and starts the Voice call; the SID is reported 3000 ms later.
 */
class CallTokenCallback implements okhttp3.Callback {
    final DialogHost owner;
    final ProgressDialog progressDialog;
    final String[] params;

    CallTokenCallback(DialogHost owner, ProgressDialog progressDialog, String[] params) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            // The body is read once as a string. A JSON parse error falls to the catch below and
            // is handled like a refused token.
            JSONObject keys = new JSONObject(response.body().string());
            // Going through toString lets both a JSON boolean true and the string "true" count as
            // success; any other value, e.g. "yes", takes the error branch.
            if (Boolean.parseBoolean(keys.get("Success").toString())) {
                // The token is kept in pendingUpload and passed as the access token to Voice.call
                // below, together with the uploadParams filled next.
                owner.activity.owner.pendingUpload = keys.getString("AccessToken");
                owner.activity.owner.uploadParams.put("conferencefriendlyname", params[2]);
                owner.activity.owner.uploadParams.put("enteronstart", "true");
                owner.activity.owner.uploadParams.put("exitonend", "false");
                owner.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // The returned Call is stored statically so that other classes, e.g.
                // CallIdUpdater, can read its sid.
                MainActivity.activeCall = Voice.call(owner.activity.owner, owner.activity.owner.pendingUpload, owner.activity.owner.uploadParams, owner.activity.owner.callListener);
                MainActivity.callActive = true;
            } else {
                progressDialog.dismiss();
                // OkHttp calls this callback off the main thread, so the toast is posted to the UI
                // thread.
                owner.activity.owner.runOnUiThread(new TokenErrorToast(this));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            owner.activity.owner.runOnUiThread(new TokenErrorToast(this));
            return;
        }

        // Reached only on success, since both error paths return. The delayed SID report is
        // started from the UI thread.
        try {
            owner.activity.owner.runOnUiThread(new PostDelayedRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // A network failure gives no toast, only the dialog is closed.
        e.printStackTrace();
        progressDialog.dismiss();
    }
}
