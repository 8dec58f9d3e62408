/*
 * Handles the HTTP reply to an access-token request for a voice call. A JSON body whose Success
 * field is true supplies the token, which is stored in the owner activity. The token and
 * conference parameters taken from params[2] are used to place a Twilio Voice call and to
 * subscribe to a Parse push channel of that name, and CallIdUpdateTask later reports the call to
 * the page. A false Success closes the progress dialog and shows the token error toast; a
 * transport failure only closes the dialog.
 */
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

class VoiceCallResponseHandler implements Callback {
    final DialogHost host;
    final ProgressDialog progress;
    final String params[];

    VoiceCallResponseHandler(DialogHost dialogHost, ProgressDialog progressDialog, String[] params) {
        host=dialogHost;
        progress=progressDialog;
        this.params=params;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        try {
            // A JSON error closes the progress dialog and shows the token error, as a refused token
            // does.
            JSONObject json = new JSONObject(response.body().string());
            // A missing Success key throws JSONException; parseBoolean treats only 'true', in any
            // case, as success.
            String status = json.get("Success").toString();
            if (Boolean.parseBoolean(status)) {
                // The token is kept in pendingUpload and passed to Voice.call as its access token.
                host.activity.owner.pendingUpload = json.getString("AccessToken").toString();

               host.activity.owner.uploadParams.put("conferencefriendlyname", params[2]);
                host.activity.owner.uploadParams.put("enteronstart", "false");
                host.activity.owner.uploadParams.put("exitonend", "false");
                host.activity.owner.uploadParams.put("muted", "false");
                MainActivity.pushChannel = params[2];
                ParsePush.subscribeInBackground(MainActivity.pushChannel);
                // The returned Call is stored statically, so CallIdUpdateTask can later read its
                // SID.
                MainActivity.activeCall = Voice.call(host.activity.owner, host.activity.owner.pendingUpload,
                        host.activity.owner.uploadParams,
                        host.activity.owner.callListener);

                try {
                    // Posted to the UI thread so the Handler that DelayedCallIdPoster creates
                    // binds to the main looper.
                    host.activity.owner.runOnUiThread(new DelayedCallIdPoster(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                host.activity.owner.runOnUiThread(
                        new AccessTokenErrorToast2(this));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progress.dismiss();
            host.activity.owner.runOnUiThread(new AccessTokenErrorToast2(this));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only the dialog is closed here; no toast is shown for network failures.
        e.printStackTrace();
        progress.dismiss();
    }

}
