/*
 * A pair of callbacks that a slide's driver calls with its direction, length and final state.
 */
package com.calmelia.imocha;

/** Told when a slide of the browser's side panel starts (1 opens, 0 closes) and ends. */
interface SlideAnimationListener {
    void onAnimationStart(int direction, long duration);

    void onAnimationEnd(int state);
}
