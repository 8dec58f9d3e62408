// Stands in for Twilio Voice's com.twilio.voice.Voice (the calling service's SDK is native code and its
// old Voice.call(Context, String, Map, Call.Listener) API is not served). Places a call that reports
// through its listener on the main thread.
package com.twilio.voice;

import android.content.Context;

import java.util.Map;

public class Voice {

    public static Call call(Context context, String accessToken, Map<String, String> params, Call.Listener listener) {
        Call call = new Call(listener);
        call.connect(accessToken);
        return call;
    }
}
