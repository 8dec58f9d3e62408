/*
 * Handles Parse push broadcasts by turning their JSON payload into JavaScript calls on
 * MainActivity's shared WebView. Each payload has a "type" of Message or Conference, a
 * comma-separated "info" string and an optional "alert". When the WebView exists, received pushes
 * update the page at once and opened pushes schedule runnables. Without the WebView, received
 * pushes can only clear conference notifications, and opened pushes are handed to a delayed
 * runnable.
 */
package com.dorvifen.mediachat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {

    private static String jsEscape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                out.append(c);
            } else {
                out.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            }
        }
        return out.toString();
    }

    final void showNotification(Context context, String alert) {

        androidx.core.app.NotificationCompat.Builder builder =    new androidx.core.app.NotificationCompat.Builder(context);

        builder.setContentTitle("BMP");
        builder.setContentText(alert);
        builder.setSmallIcon(R.drawable.bmp_launch_icon);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each notification from this method replace the previous one.
        notificationManager.notify(0, notification);
    }

    /**
     * Left empty so the base receiver's dismiss handling does not run.
     */
    @Override
    protected void onPushDismiss(Context context, Intent intent) {

    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        super.onPushOpen(context, intent);

        // Get PushData from intent
        Bundle extras = intent.getExtras();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening any push clears all of the app's notifications before the payload is handled.
        notificationManager.cancelAll();

        if (extras != null && MainActivity.webView != null) {

            String data = extras.getString("com.parse.Data");
            if (data != null) {
                Log.d(ParseReceiver.class.toString(), data);
                JSONObject json = null;
                try {
                    json = new JSONObject(data);

                    if (json.getString("type").equalsIgnoreCase("Message")) {

                        String[] dataParts;
                        dataParts = json.getString("info").split(",");


                        Handler handler = new Handler();
                        // Posting with no delay still defers the dashboard update until this
                        // broadcast callback has returned.
                        handler.postDelayed(new DashboardUpdateRunnable(this), 0);
                    }else if (json.getString("type").equalsIgnoreCase("Conference")) {
                        String[] dataParts;
                        dataParts = json.getString("info").split(",");

                        Handler handler = new Handler();
                        // The conference redirect receives the info parts and runs 2.5 seconds
                        // later.
                        handler.postDelayed(new ConferenceRedirectRunnable(this,dataParts), 2500);

                    }


                    // Payloads without an alert get a local notification showing the raw JSON
                    // text. A missing "type" throws before this check, so nothing is shown then.
                    if (!json.has("alert")) {
                        showNotification(context, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }else {
            Handler handler = new Handler();
            // Without extras or a WebView, the push is handed with its extras and context to a
            // runnable 2.8 seconds later. The extras may be null here.
            handler.postDelayed(new PushMessageRunnable(this, extras, context), 2800);

        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The base receiver's handling runs before any of the page updates below.
        super.onReceive(context, intent);
        // Get PushData from intent
        Bundle extras = intent.getExtras();



        if (extras != null  && MainActivity.webView != null) {
            String data = extras.getString("com.parse.Data");
            if (data == null) {
                return;
            }

            Log.d(ParseReceiver.class.toString(), data);
            JSONObject json = null;
            try {
                json = new JSONObject(data);

                // Set for every payload that parses as JSON, before its type is checked.
                MainActivity.needsDashboardRefresh = true;

                if (json.getString("type").equalsIgnoreCase("Message")) {
                    if (!MainActivity.inForeground) {

                        String[] dataParts;
                        dataParts = json.getString("info").split(",");

                    }
                    else {

                        String[] dataParts;
                        dataParts = json.getString("info").split(",");

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Whichever branch below runs, DisplayNotification receives the escaped
                        // type and alert. A missing "alert" key throws JSONException, which skips
                        // the alert check at the end.
                        notificationManager.cancelAll();

                        if (MainActivity.lastDownloadUrl.equalsIgnoreCase(dataParts[0])) {
                            MainActivity.webView.loadUrl("javascript:DisplayNotification('" + jsEscape(json.getString("type").toString()) + "','" + jsEscape(json.getString("alert")) + "')");
                        }
                        else {
                            MainActivity.webView.loadUrl("javascript:DisplayNotification('" + jsEscape(json.getString("type").toString()) + "','" + jsEscape(json.getString("alert")) + "')");
                        }
                    }
                }else if (json.getString("type").equalsIgnoreCase("Conference")) {
                    if (!MainActivity.inForeground) {

                        String[] dataParts;
                        dataParts = json.getString("info").split(",");
                        // In the background, only a single-part info such as "abc", with no comma,
                        // refreshes the conference call. An empty info also splits into one empty
                        // part.
                        if(dataParts.length == 1) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();

                            MainActivity.webView.loadUrl("javascript:RefreshConfCall('" + jsEscape(dataParts[0]) + "')");
                        }

                    }
                    else {

                        String[] dataParts;
                        dataParts = json.getString("info").split(",");
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();

                        // Two or more parts, as in "a,b", reload the conference page, show the
                        // alert and open a dialog with the first two parts. Exactly one part only
                        // refreshes the call.
                        if(dataParts.length > 1) {
                            MainActivity.webView.loadUrl("javascript:ReloadConferencePageWithoutDialog()");
                            MainActivity.webView.loadUrl("javascript:DisplayNotification('" + jsEscape(json.getString("type").toString()) + "','" + jsEscape(json.getString("alert")) + "')");
                            MainActivity.webView.loadUrl("javascript:ShowDialogForNotificationConference('" + jsEscape(json.getString("alert")) + "','"+jsEscape(dataParts[0])+"' , '"+jsEscape(dataParts[1])+"')");
                        }else if(dataParts.length == 1) {
                            MainActivity.webView.loadUrl("javascript:RefreshConfCall('" + jsEscape(dataParts[0]) + "')");
                        }
                    }
                }


                // Reached only if none of the earlier getString calls threw.
                if (!json.has("alert")) {
                    showNotification(context, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // This branch also runs when extras exist but MainActivity.webView is null.
            if (extras == null) {
                return;
            }
            String data = extras.getString("com.parse.Data");
            if (data == null) {
                return;
            }

            Log.d(ParseReceiver.class.toString(), data);
            JSONObject json = null;
            try {
                json = new JSONObject(data);

                if (json.getString("type").equalsIgnoreCase("Conference")) {
                    String[] dataParts;
                    dataParts = json.getString("info").split(",");

                    Log.d("Parameters", ""+dataParts);

                    // Here, a single-part conference info only clears notifications, and nothing
                    // is sent to the page.
                    if(dataParts.length == 1) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
