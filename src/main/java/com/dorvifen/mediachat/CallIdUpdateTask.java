/*
 * Stores the call's caller and callee numbers, sends them with the active call's SID to the web
 * page as one '>>>'-joined string, then closes the progress dialog.
 */
package com.dorvifen.mediachat;

class CallIdUpdateTask implements Runnable {

    private final DelayedCallIdPoster poster;

    CallIdUpdateTask(DelayedCallIdPoster callIdPoster) {
        poster = callIdPoster;
    }

    @Override
    public void run() {
        // params[3] is the caller and params[2] the callee, the same order used in the script
        // argument below.
        MainActivity.callerNumber = poster.handler.params[3];
        MainActivity.calleeNumber = poster.handler.params[2];
        String caller = MainActivity.jsString(poster.handler.params[3]);
        // Relies on MainActivity.activeCall having been set by VoiceCallResponseHandler before
        // this task was scheduled.
        String sid = MainActivity.jsString(MainActivity.activeCall.getSid());
        String callee = MainActivity.jsString(poster.handler.params[2]);
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + caller + ">>>" + sid + ">>>" + callee + "')");
        poster.handler.progress.dismiss();
    }
}
