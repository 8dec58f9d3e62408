package com.dorvifen.mediachat;

import android.webkit.WebView;

class CallIdUpdateTask implements Runnable {
  final DelayedStartTask holder;
  CallIdUpdateTask(DelayedStartTask holder) {
    this.holder = holder;
  }


  @Override
  public void run() {
    WebView webView = MainActivity.webView;
    // Joins callInfo[3], the active call's SID and callInfo[2] with ">>>", e.g. "x>>>CA1>>>y".
    String callId = holder.screen.callInfo[3] + ">>>" + MainActivity.activeCall.getSid() + ">>>" + holder.screen.callInfo[2];
    webView.loadUrl("javascript:updatecallIdAndroid('"+callId+"')");
    holder.screen.dialog.dismiss();
  }
}
