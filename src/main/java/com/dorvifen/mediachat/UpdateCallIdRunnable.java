/*
 * Three seconds after the call was placed, sends identity, call SID and conference name to the
 * page's updatecallIdAndroid, joined by ">>>" and escaped. It then dismisses the progress dialog.
 */
package com.dorvifen.mediachat;

class UpdateCallIdRunnable implements Runnable {
    final DelayedCallIdRunnable2 delayedTask;

    UpdateCallIdRunnable(DelayedCallIdRunnable2 delayedTask) {
        this.delayedTask = delayedTask;
    }

    @Override
    public void run() {
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + jsEscape(delayedTask.conferenceCallback.clickListener.parts[3] + ">>>" + MainActivity.activeCall.getSid() + ">>>" + delayedTask.conferenceCallback.clickListener.parts[2]) + "')");
        delayedTask.conferenceCallback.progressDialog.dismiss();
    }

    private static String jsEscape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
