/*
 * Reports the alpha choice to the dialog's listener when its button is clicked.
 * ServerButtonListener.onClick checks for nulls first and dismisses the dialog afterwards.
 */
package com.renlario.juicebox.rewards;

class AlphaButtonListener extends LinkChooserDialog.ServerButtonListener {
    final LinkChooserDialog owner;

    AlphaButtonListener(LinkChooserDialog linkChooserDialog) {
        linkChooserDialog.super();
        this.owner = linkChooserDialog;
    }

    @Override
    public void performAction() {
        this.owner.listener.onAlphaSelected();
    }
}
