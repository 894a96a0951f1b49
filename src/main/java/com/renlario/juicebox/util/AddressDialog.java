/*
 * Shows a modal dialog with one text field for an address and passes the result to the subclass
 * hooks. showAddressDialog fills the field from getDefaultAddress. OK rejects an empty entry with
 * a toast, adds a trailing slash if there is none, then calls onAddressEntered. Default hands the
 * live field to applyDefaultAddress.
 */
package com.renlario.juicebox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.renlario.juicebox.R;

public abstract class AddressDialog {

    protected abstract String getDefaultAddress();

    protected abstract void applyDefaultAddress(EditText addressEdit);

    protected abstract void onAddressEntered(String address);

    public abstract String getDialogMessage();

    public void showAddressDialog(final Context context) {
        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        final EditText addressEdit = new EditText(context);
        dlgBuilder.setMessage(getDialogMessage());
        dlgBuilder.setView(addressEdit);
        addressEdit.setText(getDefaultAddress());
        dlgBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String address = addressEdit.getText().toString();
                        if (address.isEmpty()) {
                            Toast.makeText(context, "Can't use empty address))", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!address.endsWith("/")) address += "/";

                        onAddressEntered(address);
                    }
                });
        dlgBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Standard AlertDialog buttons dismiss the dialog after onClick, so pressing Default also
        // closes it.
        dlgBuilder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyDefaultAddress(addressEdit);
            }
        });
        // show() can throw, for example when the context's window is already gone; the exception
        // is printed and no dialog appears.
        try {
            dlgBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
