/*
 * Turns each countdown tick into two-digit hours, minutes and seconds for the product detail
 * presenter, folding whole days into the hour count. It also tells the presenter when the
 * countdown ends; the callback field is set by its owner.
 */
package com.norberel.eat.store.detail;

import com.norberel.common.SecondsCountDownTimer;
import com.norberel.common.util.Duration;
import com.norberel.eat.store.detail.ProductDetailContract.ProductDetailPresenter;

/**
 * 商品详情倒计时
 */
public final class DetailCountDownTimer extends SecondsCountDownTimer {
    ProductDetailPresenter callback;
    public DetailCountDownTimer(long millisInFuture) {
        super(millisInFuture);
    }

    @Override
    public void onTick(long millis) {
        if (callback == null) {
            return;
        }

        final Duration duration = new Duration();
        long allHour = 1000l * 60 * 60;
        long allDay = allHour * 24;
        // Whole days are split off first: 90,061,000 ms gives days 1 and a remainder of 3,661,000
        // ms for setDuration.
        duration.days = millis / allDay;
        if (duration.days > 0l) {
            millis -= allDay * duration.days;
            duration.setDuration(millis);
        } else {
            duration.setDuration(millis);
        }

        // Days fold back into hours, capped at 99 so the field stays two digits; 5 days gives 120
        // hours, shown as 99.
        long hours = duration.hours + duration.days * 24;
        hours = hours > 99l ? 99l : hours;
        long minutes = duration.minutes;
        long seconds = duration.seconds;
        callback.showCountdown(com.norberel.common.util.Duration.format2Digits(hours), com.norberel.common.util.Duration.format2Digits(minutes),
                com.norberel.common.util.Duration.format2Digits(seconds));
    }

    @Override
    public void onFinish() {
        callback.onCountdownFinish();
    }
}
