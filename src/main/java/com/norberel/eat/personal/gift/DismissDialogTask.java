/*
 * Runnable that closes the given NoviceGiftDialog by calling its dismissDialog when it runs, so
 * the close can be posted or scheduled.
 */
package com.norberel.eat.personal.gift;

public final class DismissDialogTask implements Runnable {

    final NoviceGiftDialog dialog;

    public DismissDialogTask(NoviceGiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissDialog();
    }
}
