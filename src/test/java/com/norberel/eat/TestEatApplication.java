/*
 * Adds one step to the normal application start: the stub app start, placed after super.onCreate()
 * so it comes last.
 */
package com.norberel.eat;

import com.norberel.stubserver.StubApp;

/**
 * Robolectric uses this in place of EatApplication in every test (its Test-prefixed name): the
 * application starts as usual, then a fresh stub server starts and the app's hosts point at it,
 * before anything can reach the network.
 */
public class TestEatApplication extends EatApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        StubApp.start();
    }
}
