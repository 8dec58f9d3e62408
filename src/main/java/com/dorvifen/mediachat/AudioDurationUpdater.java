/*
 * Pushes the playing audio's position and total length to the WebView page, one snapshot per run.
 */
package com.dorvifen.mediachat;

class AudioDurationUpdater implements Runnable {

    final PostingTimerTask owner;

    AudioDurationUpdater(PostingTimerTask audioDurationTask) {
        this.owner = audioDurationTask;
    }

    /**
     * Backslash-escapes quotes, backslashes, line breaks and U+2028/U+2029, and turns % into \x25,
     * so each value stays one JavaScript string literal inside the javascript: URL.
     */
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
        // Skipped when there is no player or the playing id is empty; currentPlayingId must not be
        // null, since equalsIgnoreCase is called on it. Positions are in ms, so /1000 gives whole
        // seconds: 125,900 ms sends 125 along with the formatted text.
        if (MainActivity.mediaPlayer != null && !MainActivity.currentPlayingId.equalsIgnoreCase("")) {
            MainActivity.webView.loadUrl("javascript:updateAudioDuration('" + escapeJs(MainActivity.formatMinutes(MainActivity.mediaPlayer.getCurrentPosition() / 1000)) + "','" + escapeJs(MainActivity.formatMinutes(MainActivity.mediaPlayer.getDuration() / 1000)) + "','" + escapeJs(MainActivity.currentPlayingId) + "','" + MainActivity.mediaPlayer.getCurrentPosition() / 1000 + "','" + MainActivity.mediaPlayer.getDuration() / 1000 + "')");
        }
    }
}
