/*
 * Click handler that closes the popup window it was built with, whatever view was clicked.
 */
package com.dorvifen.mediachat;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnClickListener {

    final MainActivity activity;
    final PopupWindow popupWindow;

    PopupDismissListener(MainActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();

    }
}
