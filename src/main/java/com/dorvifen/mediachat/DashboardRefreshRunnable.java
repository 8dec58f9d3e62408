/*
 * Posted by PushMessageRunnable 1200 ms after a Message push, it asks the page to refresh its
 * dashboard details.
 */
package com.dorvifen.mediachat;

class DashboardRefreshRunnable implements Runnable {
    
    final PushMessageRunnable task;
    
    DashboardRefreshRunnable(PushMessageRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        MainActivity.webView.loadUrl("javascript:UpdateDashboardDetails();");
    }
}
