/*
 * Ordinals are the attribute's numbers, so the constants must stay in this order.
 */
package com.huawei.juad.android.anim;

/**
 * Transition between two ads; the order is that of the adAnimationType attribute (0..6).
 */
public enum AnimationType {
    ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA, ROTATE_VERTICAL_AXIS, TRANSLATE_LEFT, TRANSLATE_RIGHT, RANDOM
}
