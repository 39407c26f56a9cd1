package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), billing that no registry serves: the
 * environment switch. The stand-in PayTask answers the same in every environment, so it is taken
 * and not kept.
 */
public class EnvUtils {

    public enum EnvEnum {
        ONLINE
    }

    /**
     * Only ONLINE exists here, and setEnv ignores its argument; Alipay's switches between online
     * and sandbox.
     */
    public static void setEnv(EnvEnum env) {
    }
}
