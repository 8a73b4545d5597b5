/*
 * Animates the activity's side panel through start and end callbacks from a slide animation. At
 * start it slides the title bar and the web layout by their own widths, in opposite directions,
 * for the given duration. When the animation ends with state 0, it hides the side panel. Direction
 * 1 makes the panel visible first, so it shows while the other views slide back.
 */
package com.calmelia.imocha;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlidePanelController implements SlideAnimationListener {
    private IMochaBrowserActivity activity;

    SlidePanelController(IMochaBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(int state) {
        // Only state 0 hides the panel; any other state leaves its visibility as it is.
        if (state == 0) {
            activity.sidePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationStart(int direction, long duration) {
        // Direction 0 moves the title bar right and the web layout left, both for duration
        // milliseconds.
        if (direction == 0) {
            // Widths are read at animation start, so a view that has not been laid out has width 0
            // and does not move.
            Animation titleBarAnib = new TranslateAnimation(0, activity.titleBar
                    .getWidth(), 0, 0);
            titleBarAnib.setDuration(duration);
            activity.titleBar.startAnimation(titleBarAnib);
            Animation webAnib = new TranslateAnimation(0,
                    -activity.webLayout.getWidth(), 0, 0);
            webAnib.setDuration(duration);
            activity.webLayout.startAnimation(webAnib);
        } else {
            // Directions other than 0 and 1 start no animation.
            if (direction == 1) {
                activity.sidePanel.setVisibility(View.VISIBLE);

                // Reverses direction 0, with each view starting at its offset and ending at 0; for
                // example, a 480-pixel title bar moves from 480 to 0.
                Animation titleBarAnib = new TranslateAnimation(activity.titleBar
                        .getWidth(), 0, 0, 0);
                titleBarAnib.setDuration(duration);
                activity.titleBar.startAnimation(titleBarAnib);

                Animation webAnib = new TranslateAnimation(
                        -activity.webLayout.getWidth(), 0, 0, 0);
                webAnib.setDuration(duration);
                activity.webLayout.startAnimation(webAnib);
            }
        }
    }

}
