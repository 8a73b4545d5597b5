/*
 * Bundles a volume and a label set in the constructor; both fields stay package-accessible and can
 * be changed later.
 */
package com.calmelia.imocha;

final class ScoreParams {
    private IMochaBrowserActivity activity;

    public ScoreParams(IMochaBrowserActivity activity,
                                 float volume, String label) {
        this.activity = activity;
        this.volume = volume;
        this.label = label;
    }

    float volume;
    String label;
}
