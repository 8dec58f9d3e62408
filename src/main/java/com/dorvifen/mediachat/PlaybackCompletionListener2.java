/*
 * When playback finishes, stops the shared refresh timer and releases the player. It then clears
 * the audio-active flag through the prepared listener's holder and tells the page to stop the
 * current item. The playing id is escaped into a JavaScript string literal before it is reset.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener
{
    final MediaPreparedListener preparedListener;

    PlaybackCompletionListener2(MediaPreparedListener preparedListener)
    {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // This null check on the timer also guards refreshTask; nulling the timer marks it as
        // stopped for later checks.
        if (MainActivity.refreshTimer != null) {
            MainActivity.refreshTimer.cancel();
            MainActivity.refreshTask.cancel();
            MainActivity.refreshTimer = null;
        }
        // After release the player cannot be reused.
        mp.release();
        preparedListener.playerHolder.activity.owner.audioActive = false;
        // currentPlayingId is read here, before it is cleared below.
        MainActivity.webView.loadUrl("javascript:stopcurrentPlayItem('" + jsString(MainActivity.currentPlayingId) + "');");
        MainActivity.currentPlayingId = "";
    }

    /**
     * Same escaping as the upload listener, so a quote in currentPlayingId cannot end the JavaScript
     * string.
     */
    private static String jsString(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++)
        {
            char c = text.charAt(k);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
