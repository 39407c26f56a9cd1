package com.norberel.stubserver;

import android.os.Looper;

import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.DevConfigChangedEvent;
import com.norberel.imgcofig.ImageConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the stub server (see StubServer), for tests and the start: starts a server and points
 * the app at it the way a developer points it at a test server (HostConfig.DEBUG on and the dev
 * hosts set), then lets the application rebuild its request parameters as after a host switch.
 */
public final class StubApp {

    public static StubServer start() {
        StubServer.start();
        String base = StubServer.current.baseUrl();
        HostConfig.DEBUG = true;
        HostConfig.setDevHost(base);
        HostConfig.setDevWebHost(base);
        HostConfig.setImgHost(base);
        ImageConfig.setImgHost(HostConfig.getImgHost());
        EventBus.getDefault().post(new DevConfigChangedEvent());
        return StubServer.current;
    }

    /** Idles the main looper until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
