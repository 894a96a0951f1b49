/*
 * Forwards a click on its button to the dialog's listener as the US dev-integration choice. The
 * inherited onClick guards for nulls and dismisses afterwards.
 */
package com.renlario.juicebox.rewards;

class UsDevIntegrationButtonListener extends LinkChooserDialog.ServerButtonListener {
    final LinkChooserDialog owner;

    UsDevIntegrationButtonListener(LinkChooserDialog linkChooserDialog) {
        linkChooserDialog.super();
        this.owner = linkChooserDialog;
    }

    @Override
    public void performAction() {
        this.owner.listener.onUsDevIntegrationSelected();
    }
}
