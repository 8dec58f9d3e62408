/*
 * Result callback for a Parse cloud function that logs a success and does nothing when the call
 * fails.
 */
package com.dorvifen.mediachat;

import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseException;

class ClearUserIdCallback implements FunctionCallback<String> {

    final DialogHost owner;

    ClearUserIdCallback(DialogHost host) {
        this.owner = host;
    }

    @Override
    public void done(String s, ParseException e) {
        if(e == null) {
            Log.v("1020", "Clear User Id Successful");
        }
    }
}
