/*
 * Handles the lifecycle of a Twilio voice call for MainActivity. On connect it takes audio focus,
 * keeps the call in the static MainActivity.activeCall and starts VoiceCallService as a foreground
 * service with a status text. On connect failure or disconnect it gives up audio focus, resets the
 * conference page, reports the caller and callee pair to the page, clears both numbers and stops
 * the service. A disconnect also leaves the current push channel.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorvifen.bmp.constants.VoiceCallService;
import com.parse.ParsePush;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;

class CallEventListener implements Call.Listener {

    final MainActivity activity;

    CallEventListener(MainActivity activity) {
        this.activity = activity;
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '\\' || c == '"' || c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onConnectFailure(Call call,
            CallException error) {

        activity.setAudioFocus(false);

        Log.d("VoiceActivity", "Connect failure");
        String message = String.format("Call Error: %d, %s",
                error.getErrorCode(),
                error.getMessage());

        Log.e("VoiceActivity", message);

        MainActivity.webView.loadUrl("javascript:StopConferenceFromNative()");
        MainActivity.webView.loadUrl("javascript:ReloadConferencePage()");
        // The pair is joined by six > characters, so 100 and 200 give 100>>>>>>200. This must run
        // before the numbers are cleared, or only >>>>>> reaches the page.
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + jsString(MainActivity.callerNumber + ">>>>>>" + MainActivity.calleeNumber) + "')");
        MainActivity.callerNumber="";
        MainActivity.calleeNumber="";

        Intent bgService = new Intent(activity.getApplicationContext(), VoiceCallService.class);
        activity.stopService(bgService);

    }

    @Override
    public void onConnected(Call call) {
        activity.setAudioFocus(true);

        Log.d("VoiceActivity", "Connected");
        MainActivity.activeCall = call;
        Intent serviceIntent = new Intent(activity.getApplicationContext(), VoiceCallService.class);
        serviceIntent.putExtra("inputExtra", "Ongoing voice call");

       // ContextCompat uses startForegroundService on newer API levels and startService on older
       // ones.
       ContextCompat.startForegroundService(activity.getApplicationContext(), serviceIntent);

    }

    @Override
    public void onDisconnected(Call call, CallException error) {

        activity.setAudioFocus(false);

        Log.d("VoiceActivity", "Disconnected");
        // error may be null, in which case only the logging is skipped; the cleanup below runs
        // either way.
        if (error != null) {
            String message = String.format("Call Error: %d, %s",
                    error.getErrorCode(),
                    error.getMessage());

            Log.e("VoiceActivity", message);
        }
        // The unsubscribe call is made before pushChannel is cleared, because it needs the channel
        // name.
        ParsePush.unsubscribeInBackground(MainActivity.pushChannel);
        MainActivity.pushChannel = "";
        MainActivity.webView.loadUrl("javascript:StopConferenceFromNative()");
        MainActivity.webView.loadUrl("javascript:ReloadConferencePage()");
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + jsString(MainActivity.callerNumber + ">>>>>>" + MainActivity.calleeNumber) + "')");
        MainActivity.callerNumber="";
        MainActivity.calleeNumber="";

        Intent bgService = new Intent(activity.getApplicationContext(), VoiceCallService.class);
        activity.stopService(bgService);
    }
}
