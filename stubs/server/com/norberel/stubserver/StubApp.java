/*
 * Drives a Robolectric app against the local HTTP server. start() launches the server, turns on
 * debug hosts aimed at its base URL and posts DevConfigChangedEvent. newSession and login store
 * the session id, and the token for login, in preferences before posting their events. await,
 * settle and run pump the main looper, optionally advancing its clock, while the server's threads
 * answer.
 */
package com.norberel.stubserver;

import android.content.Context;
import android.os.Looper;

import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.DevConfigChangedEvent;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.imgcofig.ImageConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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

    /** A new visitor session of the server, taken by the app as the start takes the one it fetches. */
    public static StubServer.Session newSession() {
        StubServer.Session session = StubServer.current.newSession();
        PrefsUtils.setSessionId(RuntimeEnvironment.getApplication(), session.id);
        EventBus.getDefault().post(new SessionIdUpdatedEvent());
        return session;
    }

    /** The member logged in on a new session of the server, as the login screen leaves it; returns the session. */
    public static StubServer.Session login(String memberId) {
        StubServer.Session session = StubServer.current.newSession();
        loggedIn(session.id, StubServer.current.login(session, memberId));
        return session;
    }

    /** The app holds the session and the token as the login screen leaves them. */
    public static void loggedIn(String sessionId, String token) {
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtils.setSessionId(app, sessionId);
        PrefsUtils.putValue(PrefsUtils.getPreferences(app, "app_login"), "token", token);
        User.getInstance().setToken(token);
        EventBus.getDefault().post(new LoginEvent());
    }

    /** Idles the main looper until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        await(done, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Runs the main looper, its clock too (for animations and timers), until done holds (10 s at most). */
    public static void await(BooleanSupplier done, Duration clockStep) {
        await(done, () -> shadowOf(Looper.getMainLooper()).idleFor(clockStep));
    }

    private static void await(BooleanSupplier done, Runnable step) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            step.run();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for the given time, so that the requests under way come back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper (its clock too) and the network run for about the given time. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
