/*
 * Runs five seconds after the call is placed. It copies the caller and callee numbers into
 * MainActivity's statics, gives the page the combined call id, then closes the join progress
 * dialog.
 */
package com.dorvifen.mediachat;

import org.json.JSONObject;

class CallIdUpdateRunnable implements Runnable {
    final DelayedCallIdRunnable owner;

    CallIdUpdateRunnable(DelayedCallIdRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String[] params = owner.owner.owner.params;
        MainActivity.callerNumber = params[3];
        MainActivity.calleeNumber = params[2];
        // Sends "params[3]>>>callSid>>>params[2]" to the page. JSONObject.quote escapes it into a
        // JS string literal. activeCall was set by Voice.call before this was scheduled.
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid(" + JSONObject.quote(owner.owner.owner.params[3] + ">>>" + MainActivity.activeCall.getSid() + ">>>" + owner.owner.owner.params[2]) + ")");

        owner.owner.progressDialog.dismiss();
    }
}
