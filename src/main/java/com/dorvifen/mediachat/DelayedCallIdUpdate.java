/*
 * Tells the page the id of the active call and then closes the waiting dialog; PostDelayedRunnable
 * schedules it three seconds after its own run.
 */
package com.dorvifen.mediachat;

class DelayedCallIdUpdate implements Runnable {

    final PostDelayedRunnable holder;

    DelayedCallIdUpdate(PostDelayedRunnable postDelayedRunnable) {
        this.holder = postDelayedRunnable;
    }

    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '%': out.append("\\x25"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void run() {
        // Sends one argument made of three parts joined by >>>: params[3], the call sid and
        // params[2]. Each part is escaped separately and the separators are added raw. activeCall
        // must be set by now, or getSid throws and the dismiss below never runs.
        MainActivity.webView.loadUrl("javascript:updatecallIdAndroid('" + escapeJs(holder.owner.params[3]) + ">>>" + escapeJs(MainActivity.activeCall.getSid()) + ">>>" + escapeJs(holder.owner.params[2]) + "')");
        holder.owner.progressDialog.dismiss();
    }
}
