/*
 * AlertDialog builder that always applies the app's AlertDialogTheme style.
 */
package com.renlario.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.renlario.juicebox.R;

public class ThemedDialogBuilder extends AlertDialog.Builder {
    public ThemedDialogBuilder(Context context) {
        super(context, R.style.AlertDialogTheme);
    }
}
