// Replacement for the MyAlertDialog library, which no registry serves: the chained builder the app
// calls, on android.app.AlertDialog. A button click runs its listener and closes the dialog.
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MyAlertDialog {
    private final AlertDialog.Builder builder;
    private boolean canceledOnTouchOutside = true;

    public MyAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public void show() {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }
}
