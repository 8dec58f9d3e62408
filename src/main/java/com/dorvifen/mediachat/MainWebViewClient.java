/*
 * Keeps web navigation inside the app's main WebView and hides that view while a page is loading.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MainWebViewClient extends WebViewClient {
    
    final MainActivity activity;

    MainWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https links load in this same WebView; returning true keeps the system from
        // handing them to another app.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
            return true;
        }
        else {
            // A string always equals itself, so other schemes are consumed without being opened
            if (url.equalsIgnoreCase(url)) {

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                view.reload();
            }
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The view is hidden when a page starts and shown when it finishes, so a half-rendered
        // page is not shown. Both steps use the static MainActivity.webView rather than the view
        // argument.
        MainActivity.webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity.webView.setVisibility(View.VISIBLE);
    }
}
