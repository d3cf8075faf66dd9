package com.solnoro.solnoro;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and hides the "Please Wait" progress dialog around a web service call.
 */
public class util {
    ProgressDialog progressDialog;

    public void showProgressDialog(String message, Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
