package com.dorvifen.mediachat;

/**
 * Sends the joined call's numbers and sid to the page, then closes the call's progress dialog.
 */
class CallIdUpdater implements Runnable {

    private final DelayedTask task;

    CallIdUpdater(DelayedTask delayedTask) {
        task = delayedTask;
    }

    @Override
    public void run() {
        // params[3] is the caller and params[2] the callee, joined as caller>>>sid>>>callee.
        MainActivity.callerNumber = task.owner.params[3];
        MainActivity.calleeNumber = task.owner.params[2];
        String caller = task.owner.params[3].replace("\\", "\\\\").replace("'", "\\'");
        String sid = String.valueOf(MainActivity.activeCall.getSid()).replace("\\", "\\\\").replace("'", "\\'");
        String callee = task.owner.params[2].replace("\\", "\\\\").replace("'", "\\'");
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + caller + ">>>" + sid + ">>>" + callee + "')");
        task.owner.progressDialog.dismiss();
    }
}
