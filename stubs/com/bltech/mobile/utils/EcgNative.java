// Stand-in for com.bltech.mobile.utils.EcgNative (an ECG algorithm in a native library that can't be had):
// the same calls in Java. Samples (250 Hz) are gathered until the caller's output block is full; the
// block is smoothed over one mains period (which removes the mains hum named in EcgIni) with its
// baseline taken off, and the heart rate is counted from its R peaks.
package com.bltech.mobile.utils;

public class EcgNative {
    private static final int SAMPLE_RATE = 250;
    private static short[] samples = new short[SAMPLE_RATE * 4];
    private static int count;
    private static int window = SAMPLE_RATE / 50;

    public static void EcgIni(int mainsHz) {
        window = Math.max(1, SAMPLE_RATE / Math.max(1, mainsHz));
        count = 0;
    }

    public static void EcgInserData(short sample) {
        if (count == samples.length) {
            short[] more = new short[samples.length * 2];
            System.arraycopy(samples, 0, more, 0, count);
            samples = more;
        }
        samples[count++] = sample;
    }

    /** Returns 1 and fills out (the filtered block) and result ({heart rate, R peaks}) once a block is full, else 0. */
    public static int EcgProcessData(short[] out, short[] result) {
        int n = out.length;
        if (count < n) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += samples[i];
        }
        int mean = (int) (sum / n), max = 0;
        for (int i = 0; i < n; i++) {
            int acc = 0, k = 0;
            for (int j = Math.max(0, i - window + 1); j <= i; j++, k++) {
                acc += samples[j];
            }
            out[i] = (short) (acc / k - mean);
            max = Math.max(max, out[i]);
        }
        int peaks = 0, first = -1, last = -1, refractory = SAMPLE_RATE / 4;
        for (int i = 1; i < n - 1; i++) {
            if (max > 0 && out[i] >= max * 6 / 10 && out[i] >= out[i - 1] && out[i] > out[i + 1]
                    && (last < 0 || i - last >= refractory)) {
                if (first < 0) {
                    first = i;
                }
                last = i;
                peaks++;
            }
        }
        result[0] = (short) (peaks > 1 ? 60 * (peaks - 1) * SAMPLE_RATE / (last - first) : 0);
        if (result.length > 1) {
            result[1] = (short) peaks;
        }
        count -= n;
        System.arraycopy(samples, n, samples, 0, count);
        return 1;
    }
}
