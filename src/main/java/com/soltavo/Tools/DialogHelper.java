/*
 * Shows a message dialog with one dismiss button. ShowDialogOnUI wraps the same call in
 * runOnUiThread, so background code can use it.
 */
package com.soltavo.Tools;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class DialogHelper {

    public static void ShowDialogOnUI(final AppCompatActivity activity, final String title, final String description) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDismissDialog(activity, title, description);
            }
        });
    }

    public static void showDismissDialog (Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Because the dialog is cancelable, Back or a tap outside it also closes it.
        builder.setMessage(message)
                .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(true);

        // With a null title the dialog has no title bar; the message is set either way.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.create().show();
    }
}
