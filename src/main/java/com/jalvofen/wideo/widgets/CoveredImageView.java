/*
 * getAnimator drives mReveal from 0 to 1 and redraws on every frame. onDraw turns mReveal into a
 * band index and a horizontal edge, lets ImageView draw only inside the revealed clip, and places
 * the activity's hand bitmap at the edge.
 */
package com.jalvofen.wideo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jalvofen.wideo.activity.MainActivity;

/**
 * An ImageView whose picture is uncovered by the board's hand: the view is split into horizontal
 * bands that are revealed one after another from left to right, the hand at the revealing edge.
 * The whole picture shows while no reveal has run.
 */
public class CoveredImageView extends ImageView {

    /**
     * Four bands, so every quarter of the reveal uncovers one band.
     */
    private static final int BANDS = 4;

    private int mStartDelay = 0;
    private int mDuration = 3000;
    /**
     * Revealed part, 0 to 1.
     */
    private float mReveal = 1;

    public CoveredImageView(Context context) {
        super(context);
    }

    public CoveredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartDelay(int startDelay) {
        mStartDelay = startDelay;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * The reveal animator with the set delay and duration. The view becomes visible, fully
     * covered, when it starts.
     */
    public Animator getAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setStartDelay(mStartDelay);
        animator.setDuration(mDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mReveal = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The reveal drops to 0 only when the delayed animator actually starts, so during
                // the start delay the view keeps its prior state.
                mReveal = 0;
                setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mReveal >= 1) {
            super.onDraw(canvas);
            return;
        }
        float bandHeight = getHeight() / (float) BANDS;
        // Example with mReveal 0.6 and height 400: position is 2.4, band is 2, band height is 100.
        // Rows 0 to 200 draw fully, and rows 200 to 300 draw up to 40% of the width.
        float position = mReveal * BANDS;
        int band = (int) position;
        float edge = (position - band) * getWidth();

        // Full bands above, then the current band up to the edge.
        canvas.save();
        // At mReveal 0 this clip and the next are empty, so nothing of the picture shows.
        canvas.clipRect(0, 0, getWidth(), band * bandHeight);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, band * bandHeight, edge, (band + 1) * bandHeight);
        super.onDraw(canvas);
        canvas.restore();

        // The hand is shown once anything is revealed, and only when the context is MainActivity.
        // It sits vertically in the middle of the current band.
        if (mReveal > 0 && getContext() instanceof MainActivity) {
            Bitmap hand = ((MainActivity) getContext()).getHandBitmap();
            if (hand != null) {
                // The pen tip is the top left corner of the hand picture.
                canvas.drawBitmap(hand, edge, band * bandHeight + bandHeight / 2, null);
            }
        }
    }
}
