/*
 * On a click of its button, tells the dialog's listener that beta was chosen. The inherited
 * onClick guards for nulls and closes the dialog afterwards.
 */
package com.renlario.juicebox.rewards;

class BetaButtonListener extends LinkChooserDialog.ServerButtonListener {
    final LinkChooserDialog owner;

    BetaButtonListener(LinkChooserDialog linkChooserDialog) {
        linkChooserDialog.super();
        this.owner = linkChooserDialog;
    }

    @Override
    public void performAction() {
        this.owner.listener.onBetaSelected();
    }
}
