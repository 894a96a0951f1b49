/*
 * Forwards a click on its button to the dialog's listener as the CN choice. The inherited onClick
 * skips this when the listener or dialog is null, then dismisses.
 */
package com.renlario.juicebox.rewards;

class CnButtonListener extends LinkChooserDialog.ServerButtonListener {
    final LinkChooserDialog owner;

    CnButtonListener(LinkChooserDialog linkChooserDialog) {
        linkChooserDialog.super();
        this.owner = linkChooserDialog;
    }

    @Override
    public void performAction() {
        this.owner.listener.onCnSelected();
    }
}
