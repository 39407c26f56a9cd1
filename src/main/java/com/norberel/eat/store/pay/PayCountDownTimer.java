/*
 * Counts down the time left to pay and shows it in a text view as minutes and seconds on each
 * tick. When time runs out it shows 00:00, disables the action view and sets the finished flag.
 * The public constructor passes the duration to SecondsCountDownTimer through the private one,
 * then stores the views. Either view may be null.
 */
package com.norberel.eat.store.pay;

import android.view.View;
import android.widget.TextView;

import com.norberel.common.SecondsCountDownTimer;
import com.norberel.common.log.Logger;
import com.norberel.common.util.DateUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Payment page timer
 *
 */
public final class PayCountDownTimer extends SecondsCountDownTimer {

    /**
     * The latest millisUntilFinished, updated on each tick.
     */
    private long remainingMillis;

    private TextView timeText;

    private View actionView;

    public PayCountDownTimer(long remainingMillis,TextView timeText,View actionView) {
        this(remainingMillis);
        this.timeText = timeText;
        this.actionView = actionView;
        finished.set(false);
        
        
    }

    private PayCountDownTimer(long millisInFuture) {
        super(millisInFuture);
    }

    /**
     * Only onFinish sets this to true; the public constructor sets it back to false.
     */
    AtomicBoolean finished = new AtomicBoolean(false);

    @Override
    public void onTick(long millisUntilFinished) {
        this.remainingMillis = millisUntilFinished;
        String countDownText=DateUtils.formatDate(millisUntilFinished,"mm:ss");
        if (timeText != null){
            timeText.setText(countDownText);
        }
    }

    @Override
    public void onFinish() {
              Logger.info(getClass().getSimpleName(), " onFinish ");
        finished.set(true);
        if (timeText != null){
            timeText.setText("00:00");
        }
        if (actionView != null){
            actionView.setEnabled(false);
        }
        
    }
    
    
}
