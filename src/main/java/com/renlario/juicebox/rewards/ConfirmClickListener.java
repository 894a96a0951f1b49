/*
 * Handles the dialog's positive button. When both address fields hold text, it appends a trailing
 * slash to each where missing and passes the two to the listener.
 */
package com.renlario.juicebox.rewards;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LinkChooserDialog owner;

    ConfirmClickListener(LinkChooserDialog linkChooserDialog) {
        this.owner = linkChooserDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(owner.listener != null && dialogInterface != null) {

            // An empty field shows a toast and stops here. Because of short-circuit evaluation,
            // only the first empty field is reported.
            if(owner.validateNotEmpty(owner.apiLinkField) && owner.validateNotEmpty(owner.rewardsLinkField)) {
                String api = owner.normalizedUrl(owner.apiLinkField);
                String rewards = owner.normalizedUrl(owner.rewardsLinkField);
                owner.listener.onCustomLinksEntered(api, rewards);
            }

        }
    }
}
