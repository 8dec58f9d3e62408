// Stands in for Twilio Voice's com.twilio.voice.Call (native SDK, not served): a call with a sid that
// connects when it has an access token and disconnects, each reported to its Listener on the main
// thread.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Call {

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
    private boolean connected;

    Call(Listener listener) {
        this.listener = listener;
    }

    void connect(final String accessToken) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.isEmpty()) {
                    listener.onConnectFailure(Call.this, new CallException(20101, "Invalid Access Token"));
                } else {
                    connected = true;
                    listener.onConnected(Call.this);
                }
            }
        });
    }

    public String getSid() {
        return sid;
    }

    public void disconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connected = false;
                    listener.onDisconnected(Call.this, null);
                }
            }
        });
    }
}
