/*
 * Turns accelerometer samples into step events. Each sample's three axes are scaled, offset and
 * averaged into one value whose rise or fall is tracked. At every change of direction the previous
 * value is stored as an upward or downward turn. A step counts when the gap between the latest
 * turns of both kinds is large, close in size to the previous gap, on the same kind of turn as the
 * last step, and more than 500 ms after it. The static count is shared with StepService.
 */
package com.zc.molihealth.base.stepcounter.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepDetector  implements SensorEventListener {

    /**
     * Static, so it is one total for all instances; StepService also overwrites it.
     */
    public static int stepCount = 0;
    public static float sensitivity = 10; // 敏感度
    private static long lastStepTime = 0;
    private static long previousStepTime = 0;
    StepListener listener;
    // 上次的三轴平均值
    private float[] xHistory = new float[6];
    private float[] thresholds = new float[2];
    // 上次的变化方向
    private float[] symbolHistory = new float[6];
    // 波峰值和波谷值
    private float[][] peakHistory = new float[2][6];
    // 上次波峰与波谷的差值
    private float[] deltaHistory = new float[6];
    private int lastPeak = -1;
    private float baseline = 480 * 0.5f;

    /**
     * 构造方法
     */
    public StepDetector(Context c) {
        // With baseline 240 these come to about -12.24 and -4; only the second is used, since
        // accelerometer events pick index 1.
        thresholds[0] = -(baseline * 0.05098581f);
        thresholds[1] = -(baseline * 0.016666668f);
    }

    public StepListener getListener() {
        return listener;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        int offset = 0;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {

            } else {
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1
                        : 0;
                if (j == 1) {
                    float vSum = 0;
                    // Find the sum of accelerometer values over all the axes
                    for (int i = 0; i < 3; i++) {
                        // Example: axis values (0, 0, 9.8) give 3 × 240 minus 4 × 9.8 = 680.8, so
                        // the average is about 226.9; larger accelerations give smaller values.
                        vSum += baseline + event.values[i + offset]
                                * thresholds[j];
                    }
                    vSum /= 3;
                    final float vel = vSum;
                    float v = 0;
                    if (vel > xHistory[0]) {
                        v = 1;
                    } else if (vel < xHistory[0]) {
                        v = -1;
                    }
                    // Direction changed: a peak or a valley was passed
                    if (v == -symbolHistory[0]) {
                        int whichPeak = (v > 0) ? 0 : 1;
                        peakHistory[whichPeak][0] = xHistory[0];
                        float pp = (peakHistory[whichPeak])[0];
                        float pv = peakHistory[1 - whichPeak][0];
                        float bottomDiff = Math.abs(pp - pv);
                        final float diff = bottomDiff;
                        if (diff > sensitivity) {
                            // Example: with a previous gap of 30, a gap of 25 passes both checks
                            // (25 > 20 and 30 > 8.3), while a gap of 100 fails because 30 is not
                            // above 33.3.
                            boolean isAlmostAsLargeAsPrevious = diff > (deltaHistory[0] * 2) / 3;
                            boolean isPreviousLargeEnough = deltaHistory[0] > (diff / 3);
                            // A lastPeak of -1 passes; otherwise only a turn of the same kind as
                            // the last counted step can count.
                            boolean isNotContra = (lastPeak != 1 - whichPeak);
                            if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough
                                    && isNotContra) {
                                lastStepTime = System.currentTimeMillis();
                                if (lastStepTime - previousStepTime > 500) {//算定步间隔
                                    stepCount++;
                                    lastPeak = whichPeak;
                                    previousStepTime = lastStepTime;
                                    if (listener != null) {
                                        listener.onStep();
                                    }

                                }
                            } else {
                                lastPeak = -1;
                            }
                        }
                        // store as old
                        deltaHistory[0] = diff;
                    }
                    symbolHistory[0] = v;
                    xHistory[0] = vel;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public interface StepListener {
        void onStep();
    }
}
