/*
 * Runnable whose run() simply delegates to the subclass's execute() method.
 */
package com.norberel.common.threading;

public abstract class ExecutableTask implements Runnable {

    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
