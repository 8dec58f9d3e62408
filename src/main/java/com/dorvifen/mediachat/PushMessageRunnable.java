/*
 * Handles a Parse push payload read from the com.parse.Data extra. A type of Message, in any
 * letter case, schedules a dashboard refresh after 1200 ms. A type of Conference splits info on
 * commas and schedules ConferenceDelayRunnable after 2500 ms. Whatever the type, a payload without
 * an alert key is shown through receiver.showNotification.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

    class PushMessageRunnable implements Runnable {

        final ParseReceiver receiver;
        final Bundle bundle;
        final Context context;

        PushMessageRunnable(ParseReceiver receiver, Bundle bundle, Context context) {
            this.receiver = receiver;
            this.bundle = bundle;
            this.context = context;
        }

        public void run() {
            try {
                String contentValue;
                String jsonData = bundle.getString("com.parse.Data");


                if (jsonData != null) {
                    Log.d(PushMessageRunnable.class.toString(), jsonData);
                    final JSONObject payload = new JSONObject(jsonData);
                    if (payload.getString("type").equalsIgnoreCase("Message")) {
                        contentValue = payload.getString("info");
                        contentValue.split(",");
                        // new Handler() binds to the calling thread's Looper, so this runnable
                        // must run on a thread that has one.
                        new Handler().postDelayed(new DashboardRefreshRunnable(this), 1200);
                    } else if (payload.getString("type").equalsIgnoreCase("Conference")) {
                        contentValue = payload.getString("info");
                        final String[] parts = contentValue.split(",");
                        new Handler().postDelayed(new ConferenceDelayRunnable(this, parts, payload), 2500);
                    }
                    // A missing type or info key throws JSONException before this point, so no
                    // notification is shown for such a payload; a payload with type conference,
                    // info x,y and an alert schedules the delayed runnable with parts x and y but
                    // shows none.
                    if (!payload.has("alert")) {
                        receiver.showNotification(context, jsonData);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
