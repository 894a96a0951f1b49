/*
 * Builds the dialog content as one inflated container holding the title and message text views
 * plus an optional custom view. Title and message calls fill those text views and hide each one
 * while it is empty. setView swaps the custom view inside the container rather than replacing the
 * dialog's whole view.
 */
package com.renlario.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An alert dialog builder with its own layout for the title, the message and a custom view.
 */
public class CleanAlertDialog extends ThemedDialogBuilder {

    private ViewGroup contentContainer;
    private View customView;

    public CleanAlertDialog(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        contentContainer = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(com.renlario.juicebox.R.layout.clean_alert_dialog, null);
        // Calls the parent's setView directly, because this class's own setView would try to add
        // the container into itself.
        super.setView(contentContainer);
        // Clearing both starts the title and message hidden until text is set.
        setTitle(null);
        setMessage(null);
    }

    @Override public AlertDialog.Builder setMessage(int resId) {
        return setDialogText(android.R.id.message, resId, null);
    }

    @Override public AlertDialog.Builder setTitle(int titleId) {
        return setDialogText(android.R.id.title, titleId, null);
    }

    @Override public AlertDialog.Builder setView(int resId) {
        // Inflating against the container gives the view its layout params without attaching it;
        // the View overload then adds it.
        View view = LayoutInflater.from(getContext()).inflate(resId, contentContainer, false);
        return setView(view);
    }

    @Override public AlertDialog.Builder setMessage(CharSequence message) {
        return setDialogText(android.R.id.message, 0, message);
    }

    @Override public AlertDialog.Builder setTitle(CharSequence title) {
        return setDialogText(android.R.id.title, 0, title);
    }

    @Override public AlertDialog.Builder setView(View view) {
        if (customView != null)
            contentContainer.removeView(customView);
        customView = view;
        if (customView != null)
            contentContainer.addView(customView);
        return this;
    }

    private AlertDialog.Builder setDialogText(int resId, int fromRes, CharSequence fromText) {
        TextView textView = (TextView) contentContainer.findViewById(resId);
        // A nonzero resource id wins over the text argument.
        if (fromRes != 0)
            textView.setText(fromRes);
        else
            textView.setText(fromText);
        textView.setVisibility((textView.getText().length() > 0) ? View.VISIBLE : View.GONE);
        return this;
    }

}
