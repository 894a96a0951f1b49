/*
 * Static helpers that build AlertDialog.Builder objects. newBuilder picks the builder class by API
 * level, and the other methods add a title, a message and an OK button on top of it. Callers still
 * call create or show themselves.
 */
package com.renlario.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class AlertDialogs {

  public static AlertDialog.Builder newBuilder(Context context) {
    // Below API 21 the CleanAlertDialog builder is used; API 21 and up get ThemedDialogBuilder.
    if (Build.VERSION.SDK_INT < 21) {
      return new CleanAlertDialog(context);
    }
    return new ThemedDialogBuilder(context);
  }

  public static AlertDialog.Builder newAlertDialog(Context context, int titleId, int messageId) {
    // The OK button has no listener here, so tapping it only dismisses the dialog.
    return newBuilder(context)
        .setTitle(titleId)
        .setMessage(messageId)
        .setPositiveButton(android.R.string.ok, null);
  }

  public static AlertDialog.Builder newAlertDialog(Context context, CharSequence title, CharSequence message) {
    return newBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null);
  }


  public static AlertDialog.Builder newAlertDialogWithListener(Context context, CharSequence title, CharSequence message,
                                                               DialogInterface.OnClickListener dialogInterface) {
    return newBuilder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, dialogInterface);
  }

}
