package com.norberel.eat.personal.gift;

public final class NoviceGiftDialog$3 implements Runnable {

    final NoviceGiftDialog dialog;

    public NoviceGiftDialog$3(NoviceGiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissDialog();
    }
}
