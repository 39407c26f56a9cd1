package com.norberel.base;

public abstract class BaseApplication extends android.support.multidex.MultiDexApplication {
	
	protected static BaseApplication instance;
	
	/**
	 * 
	 * @return the application instance
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// initApp runs after the superclass onCreate has completed.
		initApp();
	}

	/**
	 * Called from onCreate to initialize the application.
	 */
	public abstract void initApp();
}
