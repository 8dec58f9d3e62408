/*
 * Shows a spinner with no title, a transparent background and no way to cancel it while the crop
 * screen saves. ScissorActivity adds and removes it under the tag "ProgressDialog".
 */
package com.dorvifen.bmp.constants;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.dorvifen.mediachat.R;

public class ProgressDialogFragment extends DialogFragment{




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null, false);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
        // Tints the indeterminate spinner with the app's accent color; SRC_IN keeps the drawable's
        // shape and replaces its colors.
        bar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.colorAccent) , PorterDuff.Mode.SRC_IN);

        return view;
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title bar and the window background as the dialog is created leaves only
        // the inflated spinner visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog, back and search are all blocked, so only hideProgress removes
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this));
        return dialog;
    }
}
