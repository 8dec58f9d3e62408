/*
 * Sends the page a combined call id built from the callback's parsed parts and the active call's
 * SID. It then dismisses the progress dialog held by that same callback.
 */
package com.dorvifen.mediachat;

import android.webkit.WebView;

class StartCallIdUpdateTask implements Runnable {
  final DelayedStartTask holder;
  StartCallIdUpdateTask(DelayedStartTask holder) {
    this.holder = holder;
  }


  @Override
  public void run() {
    WebView webView = MainActivity.webView;
    // Joins parts[3], the active call's SID and parts[2] with ">>>", e.g. "x>>>CA1>>>y".
    String callId = holder.callback.parts[3] + ">>>" + MainActivity.activeCall.getSid() + ">>>" + holder.callback.parts[2];
    webView.loadUrl("javascript:updatecallIdAndroid('"+callId+"')");
    holder.callback.progressDialog.dismiss();
  }
}
