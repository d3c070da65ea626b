/*
 * onTouch gathers up to two finger positions and maps them into parent space. With one finger it
 * uses the position itself; with two it uses their midpoint, spacing and angle. On a move it
 * applies the change since the previous event. Every event, down, pointer up or down, or move,
 * then stores the current values as the base for the next one, so adding or lifting a finger
 * causes no jump.
 */
package com.jalvofen.wideo.eventUtils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the selected element: one finger drags the view, two fingers move, pinch-scale
 * and rotate it. Finger positions are taken in the parent's coordinates, the space of the view's
 * translation, so the gestures follow the fingers whatever zoom the board is shown at.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Values from the previous event. They need no reset between gestures, because the down event
     * overwrites them before any move uses them.
     */
    private float mPrevX;
    private float mPrevY;
    private float mPrevSpan;
    private float mPrevAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A lifting finger no longer counts; at most the first two fingers down are used.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] points = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != lifted) {
                points[count * 2] = event.getX(i);
                points[count * 2 + 1] = event.getY(i);
                count++;
            }
        }
        // The view's matrix carries its translation, scale and rotation but not its left and top
        // offset. That offset is the same for every point, so it cancels out in the differences
        // used below.
        view.getMatrix().mapPoints(points);

        float x = points[0];
        float y = points[1];
        float span = 0;
        float angle = 0;
        // With one finger, span and angle stay 0, so only the translation changes.
        if (count == 2) {
            x = (points[0] + points[2]) / 2;
            y = (points[1] + points[3]) / 2;
            span = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
            angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - mPrevX);
            view.setTranslationY(view.getTranslationY() + y - mPrevY);
            // A span of 0 means the previous event had one finger. Skipping that case avoids
            // dividing by zero and a jump when the gesture changes.
            if (count == 2 && mPrevSpan > 0) {
                // The scale is the ratio of finger spacings: going from 200 px to 300 px apart
                // multiplies the scale by 1.5.
                float scale = span / mPrevSpan;
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
                view.setRotation(view.getRotation() + angle - mPrevAngle);
            }
        }
        // Down, a finger added or lifted: the gesture goes on from the fingers now down.
        mPrevX = x;
        mPrevY = y;
        mPrevSpan = span;
        mPrevAngle = angle;
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
