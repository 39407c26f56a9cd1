package com.norberel.eat.store.detail;

import com.norberel.common.CountDownTimer2;
import com.norberel.common.util.Duration;
import com.norberel.eat.store.detail.ProductDetailContract.ProductDetailPresenter;

/**
 * 商品详情倒计时
 */
public final class DetailCountDownTimer extends CountDownTimer2 {
    ProductDetailPresenter callback;
    public DetailCountDownTimer(long millisInFuture) {
        super(millisInFuture);
    }

    @Override
    public void onTick(long millis) {
        // Ticks arriving before a presenter is set are dropped.
        if (callback == null) {
            return;
        }

        final Duration dura = new Duration();
        // Whole days are split off first and then added back as 24 hours each. For example, 2 days
        // and 3 h show as 51 hours.
        long allHour = 1000l * 60 * 60;
        long allDay = allHour * 24;
        dura.days = millis / allDay;
        if (dura.days > 0l) {
            millis -= allDay * dura.days;
            dura.setDuration(millis);
        } else {
            dura.setDuration(millis);
        }

        long hours = dura.hours + dura.days * 24;
        // Capped at 99 so the hour field stays two digits.
        hours = hours > 99l ? 99l : hours;
        long minutes = dura.minutes;
        long seconds = dura.seconds;
        callback.showCountdown(com.norberel.common.util.Duration.format2Digits(hours), com.norberel.common.util.Duration.format2Digits(minutes),
                com.norberel.common.util.Duration.format2Digits(seconds));
    }

    @Override
    public void onFinish() {
        callback.onCountdownFinish();
    }
}
