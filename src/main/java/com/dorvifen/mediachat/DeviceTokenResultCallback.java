/*
 * Logs a successful Parse cloud function reply; a failure and the returned string are ignored, the
 * same handling as DeviceTokenCallback.
 */
package com.dorvifen.mediachat;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

class DeviceTokenResultCallback implements FunctionCallback<String> {
    final App app;

    DeviceTokenResultCallback(App app) {
        this.app = app;
    }

    @Override // com.parse.FunctionCallback
    public void done(String str, ParseException parseException) {
        if (parseException == null) {
            Log.v("1020", "SETTING DEVICE TOKEN OK");
        }
    }
}
