/*
 * Builds a matching pair of out and in animations for the chosen transition, stores both on the
 * JuAdView and starts only the first. The listener passed in is attached to the first half alone,
 * so whatever happens between the halves, such as swapping the web view and starting the second
 * half, is its job. Rotations use a private Animation that turns the view with a Camera about its
 * centre.
 */
package com.huawei.juad.android;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.huawei.juad.android.anim.AnimationType;

/**
 * Plays the change of ad on a JuAdView in two halves: the first takes the banner out and the
 * view's listener starts the second, which brings it back in.
 */
public class AnimationController {
    /**
     * Each half lasts 400 ms, so a full change takes 800 ms.
     */
    private static final long HALF_DURATION = 400;

    private JuAdView view;

    private Animation.AnimationListener listener;

    public AnimationController(JuAdView view, Animation.AnimationListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void animateAndSwapWebView(AnimationType type) {
        Animation firstHalf;
        Animation secHalf;
        switch (type) {
        case ROTATE_HORIZONTAL_AXIS:
        case ROTATE_VERTICAL_AXIS:
            boolean horizontal = type == AnimationType.ROTATE_HORIZONTAL_AXIS;
            // The out half turns from 0 to 90 degrees, where the view is edge-on; the in half
            // starts at -90, so the new ad comes in from the other edge and the swap is never seen
            // face-on.
            firstHalf = new Rotate3dAnimation(0, 90, horizontal);
            secHalf = new Rotate3dAnimation(-90, 0, horizontal);
            break;
        case ANIMATION_ALPHA:
            firstHalf = new AlphaAnimation(1, 0);
            secHalf = new AlphaAnimation(0, 1);
            break;
        case TRANSLATE_LEFT:
            // Values are fractions of the view's own width: the old banner leaves to -1 width and
            // the new one enters from +1.
            firstHalf = slide(0, -1);
            secHalf = slide(1, 0);
            break;
        case TRANSLATE_RIGHT:
            firstHalf = slide(0, 1);
            secHalf = slide(-1, 0);
            break;
        // ANIMATION_OFF and RANDOM end up here and start nothing, so RANDOM must be turned into a
        // concrete type before this call.
        default:
            return;
        }
        firstHalf.setDuration(HALF_DURATION);
        secHalf.setDuration(HALF_DURATION);
        firstHalf.setAnimationListener(listener);
        view.setAnimFirstHalf(firstHalf);
        view.setAnimSecHalf(secHalf);
        view.startAnimation(firstHalf);
    }

    private static Animation slide(float fromX, float toX) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
    }

    /**
     * Turns the view about its horizontal or vertical centre line.
     */
    private static class Rotate3dAnimation extends Animation {
        private final float fromDegrees;

        private final float toDegrees;

        private final boolean horizontalAxis;

        private final Camera camera = new Camera();

        private float centerX;

        private float centerY;

        Rotate3dAnimation(float fromDegrees, float toDegrees, boolean horizontalAxis) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.horizontalAxis = horizontalAxis;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Width and height are set here before the animation runs, so the pivot is ready when
            // applyTransformation is called.
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear between the two ends: from -90 to 0 at time 0.5, degrees is -45.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            // save and restore keep the Camera's rotation from adding up across frames.
            camera.save();
            if (horizontalAxis) {
                camera.rotateX(degrees);
            } else {
                camera.rotateY(degrees);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the centre to the origin before the rotation and back after it makes the view
            // turn about its centre, not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
