/*
 * Reports the US QA castle choice to the dialog's listener when its button is clicked.
 * ServerButtonListener.onClick checks for nulls and closes the dialog afterwards.
 */
package com.renlario.juicebox.rewards;

class UsQaCastleButtonListener extends LinkChooserDialog.ServerButtonListener {
    final LinkChooserDialog owner;

    UsQaCastleButtonListener(LinkChooserDialog linkChooserDialog) {
        linkChooserDialog.super();
        this.owner = linkChooserDialog;
    }

    @Override
    public void performAction() {
        this.owner.listener.onUsQaCastleSelected();
    }
}
