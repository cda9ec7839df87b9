/*
 * Abstract CountDownTimer base; subclasses supply onTick and onFinish, and the constructor passes
 * duration and interval unchanged.
 */
package com.zc.molihealth.base.stepcounter.util;

import android.os.CountDownTimer;

/**
 * 倒计时器：每 countDownInterval 毫秒回调 onTick，到时回调 onFinish
 */
public abstract class CountTicker extends CountDownTimer {

    public CountTicker(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
