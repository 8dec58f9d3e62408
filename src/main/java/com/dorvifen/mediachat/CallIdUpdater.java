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
        String caller = MainActivity.jsString(task.owner.params[3]);
        String sid = MainActivity.jsString(MainActivity.activeCall.getSid());
        String callee = MainActivity.jsString(task.owner.params[2]);
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + caller + ">>>" + sid + ">>>" + callee + "')");
        task.owner.progressDialog.dismiss();
    }
}
