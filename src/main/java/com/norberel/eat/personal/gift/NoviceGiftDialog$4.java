package com.norberel.eat.personal.gift;

public final class NoviceGiftDialog$4 implements Runnable {

    final NoviceGiftDialog dialog;

    public NoviceGiftDialog$4(NoviceGiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissDialog();
    }
}
