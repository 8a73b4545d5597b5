/*
 * Averages a fixed-size ring of float samples; reset starts a new fill without clearing the array.
 */
package com.calmelia.imocha;

/** The average of the last samples; addSample tells when the window is full. */
final class SampleWindow {
    private final float[] samples;
    private int count;

    SampleWindow(int size) {
        samples = new float[size];
    }

    boolean addSample(float sample) {
        // Once the ring is full, count % length overwrites the oldest entry: with size 3, the
        // fourth sample goes to slot 0.
        samples[count % samples.length] = sample;
        count++;
        return count >= samples.length;
    }

    float getAverage() {
        // Reads only the first min(count, length) slots, so values left from before reset are
        // ignored; with no sample n is 0, and 0f / 0 gives NaN.
        int n = Math.min(count, samples.length);
        float sum = 0;
        for (int i = 0; i < n; i++) {
            sum += samples[i];
        }
        return sum / n;
    }

    void reset() {
        count = 0;
    }
}
