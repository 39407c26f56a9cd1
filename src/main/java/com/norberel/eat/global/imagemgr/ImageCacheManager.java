/*
 * Clears Glide's disk and memory caches at most once every duration days unless forced, keeping
 * the time of the last clean in shared preferences. refreshCache reads or seeds that time and
 * starts a background task that wipes the disk cache. The task then clears memory on the main
 * thread, and only after that is the new time saved and the caller's callback run. cancel stops a
 * pending task.
 */
package com.norberel.eat.global.imagemgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.norberel.eat.EatApplication;
import com.norberel.eat.personal.dialog.PrefsUtils;

import java.util.Calendar;

public final class ImageCacheManager {
	/**
	 * Interval, in calendar days, between automatic cleanings.
	 */
	private int duration = 3;
	/**
	 * Glide requires clearDiskCache off the main thread and clearMemory on it, hence the split
	 * between doInBackground and onPostExecute.
	 */
	abstract static class CacheCleanTask extends AsyncTask<Void, Integer, Boolean> {
		Context context = EatApplication.getInstance();
		@Override
		protected Boolean doInBackground(Void... empty) {
			Glide.get(context).clearDiskCache();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Glide.get(context).clearMemory();
			this.onFinished();
		}
		public abstract void onFinished();
	}
	
	private CacheCleanTask cacheTask;
	public final void refreshCache(final Runnable callback, boolean force) {
		long now = System.currentTimeMillis();
		// On first use no time is stored; seeding it with now puts the first automatic clean
		// duration days later.
		if (getPrefs().getLong("img_cache_time", 0) <= 0) {
			saveCacheTime(now);
		}
		long cacheTime = getPrefs().getLong("img_cache_time", 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(cacheTime);
		// Example: a stored time on day 1 plus 3 days gives day 4, and any call after that instant
		// starts a clean.
		cal.add(Calendar.DATE, duration);
		long endTime = cal.getTimeInMillis();
		if (force || endTime < now) {
			cacheTask = new CacheCleanTask() {
				@Override
				public void onFinished() {
					// The time is saved only here, so a cancelled task never reaches onFinished
					// and the next call tries again.
					saveCacheTime(now);
					if (callback != null) {
						callback.run();
					}
				}
			};
			cacheTask.execute();
		}
	}
	
	public final void cancel() {
		if (cacheTask != null && !cacheTask.isCancelled()) {
			// cancel(false) does not interrupt a clean already running; it only prevents
			// onPostExecute, so memory is not cleared and no time is saved.
			cacheTask.cancel(false);
			cacheTask = null;
		}
	}
	
	private static SharedPreferences getPrefs() {
		return PrefsUtils.getPreferences(EatApplication.getInstance(), "img_cache");
	}
	
	static void saveCacheTime(long d) {
		PrefsUtils.putValue(getPrefs(), "img_cache_time", d);
	}
}
