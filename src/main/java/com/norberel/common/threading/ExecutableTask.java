package com.norberel.common.threading;

public abstract class ExecutableTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
