/*
 * Counts down a fixed duration on the thread that built the timer. start() computes a deadline on
 * the elapsed-realtime clock and posts one message. Each time the private handler gets that
 * message, it recomputes the time left. It then calls onTick and reposts aligned to the next whole
 * second, or waits out a final partial second, or calls onFinish. The cancelled flag and
 * stopTimeMillis are shared between the timer and its handler. cancel() both sets the flag and
 * drops pending messages.
 */
package com.norberel.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Schedule a count down until a time in the future, with regular notifications
 * on intervals along the way.
*/
public abstract class SecondsCountDownTimer {

    /**
     * The interval in millis that the user receives callbacks
     */
    final long countDownInterval = 1000l;

    /**
     * Boolean representing if the timer was cancelled
     */
    boolean cancelled = false;

    /**
     * The system elapsed time to stop at
     */
    long stopTimeMillis;

    /**
     * Fixed at construction and reused by every start(), so a restarted timer always runs the full
     * duration again.
     */
    private final long millisInFuture;

    /**
     * Created with the constructing thread's Looper, so callbacks run on that thread. Only a weak
     * reference is held: a collected timer stops without onFinish.
     */
    private CountDownHandler handler = new CountDownHandler(this);

    /**
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     *   until the countdown is done and {@link #onFinish()} is called.
     */
    public SecondsCountDownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        // The flag also stops a message already being handled from rescheduling.
        cancelled = true;
        handler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public final synchronized SecondsCountDownTimer start() {
        // Resetting the flag lets a cancelled timer be started again.
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // Deadline uses elapsedRealtime, unaffected by wall-clock changes; the first message is
        // immediate, so the first tick comes at once.
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    /**
     * The only message code used. cancel() removes every pending message with it.
     */
    private static final int MSG = 1;


    // handles counting down
    private static final class CountDownHandler extends Handler {
    	private final WeakReference<SecondsCountDownTimer> timerRef;
    	public CountDownHandler(SecondsCountDownTimer timer) {
    		timerRef = new WeakReference<SecondsCountDownTimer>(timer);
    	}

        @Override
        public final void handleMessage(Message msg) {

        	final SecondsCountDownTimer timer = timerRef.get();
        	if (timer == null) {
        		return;
        	}
            if (timer.cancelled) {
                return;
            }

            // Measured from the deadline on every message, so a late message shortens the wait
            // rather than pushing the finish time back.
            final long millisLeft = timer.stopTimeMillis - SystemClock.elapsedRealtime();

            // E.g. 2500 ms left: tick, about 1000 ms later tick at 1500, then at 500 no tick, wait
            // 500, finish.
            if (millisLeft <= 0) {
                timer.onFinish();
            } else if (millisLeft < timer.countDownInterval) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(MSG), millisLeft);
            } else {
            	
                // Taken before onTick runs, so the delay below subtracts onTick's own run time.
                // For example, a 300 ms onTick gives a 700 ms delay.
                long lastTickStart = SystemClock.elapsedRealtime();
                timer.onTick(millisLeft);

                // take into account user's onTick taking time to execute
                long delay = lastTickStart + timer.countDownInterval - SystemClock.elapsedRealtime();

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0) delay += timer.countDownInterval;

                // Example: an onTick taking 2300 ms gives a delay of -1300, raised by 1000 twice
                // to 700, so the skipped seconds get no tick.
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    }
}
