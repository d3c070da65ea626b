/*
 * The thumb and progress sweep are drawn from mProgress inside a square fitted in onSizeChanged.
 * Touches turn the finger's angle around the square's centre into a progress. updateProgress
 * clamps that progress, stores it, redraws and notifies the listener only when the value really
 * changes. The listener also gets start and stop calls around each touch.
 */
package com.jalvofen.wideo.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalvofen.wideo.R;

/**
 * A seek bar bent into a 270 degree arc open at the bottom, from 0 at the lower left, clockwise
 * over the top, to the maximum at the lower right. Touches along the arc set the progress.
 */
public class SeekArc extends View {

    /**
     * Canvas angles run clockwise from the positive x axis because y grows downwards. 135 degrees
     * is therefore the lower left, and 135 plus 270 lands on 45 degrees, the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    /**
     * Progress always stays in 0 to mMax.
     */
    private int mMax = 300;
    private int mProgress = 0;
    /**
     * Both sizes are in pixels. The thumb radius also sets the inset of the arc in onSizeChanged.
     */
    private float mArcWidth = 12;
    private float mThumbRadius = 18;

    private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcRect = new RectF();

    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public interface OnSeekArcChangeListener {

        /**
         * @param fromUser true when the progress comes from a touch
         */
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.iconGray));
        // This copies the arc paint's stroke style, width and cap, so it must come after those are
        // set; only the colour is then changed.
        mProgressPaint.set(mArcPaint);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mOnSeekArcChangeListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * setProgress and touches both pass through here. A value outside the range is clamped, e.g.
     * 350 becomes 300. A value equal to the current one returns early, so the listener hears only
     * real changes.
     */
    private void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(mMax, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset of the thumb radius plus 2 px keeps the thumb circle, drawn centred on the arc
        // line, inside the view.
        float inset = mThumbRadius + 2;
        // Fits the largest square into the padded area and then shrinks it by the inset on each
        // side. With a 400 by 300 view and no padding, the side is 300 - 40 = 260, at left 70 and
        // top 20.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcRect.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, progress 150 of 300 sweeps 135 degrees.
        float progressSweep = SWEEP_ANGLE * mProgress / mMax;
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        canvas.drawArc(mArcRect, START_ANGLE, progressSweep, false, mProgressPaint);
        // At progress 150 the thumb angle is 270 degrees: cos is 0 and sin is -1, which puts the
        // thumb at the top of the circle.
        double thumbAngle = Math.toRadians(START_ANGLE + progressSweep);
        float radius = mArcRect.width() / 2;
        canvas.drawCircle(mArcRect.centerX() + (float) (radius * Math.cos(thumbAngle)),
                mArcRect.centerY() + (float) (radius * Math.sin(thumbAngle)), mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateProgress(getProgressForTouch(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(getProgressForTouch(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Other actions go to the base View.
        return super.onTouchEvent(event);
    }

    /**
     * The progress of the arc point in the direction of (x, y) from the centre. In the gap at
     * the bottom the nearer end counts.
     */
    private int getProgressForTouch(float x, float y) {
        // atan2 on screen coordinates gives -180 to 180 degrees, clockwise from the positive x
        // axis, the same frame as the drawing angles.
        double angle = Math.toDegrees(Math.atan2(y - mArcRect.centerY(), x - mArcRect.centerX()));
        // Turns the angle into 0 to 360 degrees measured from the arc start. A touch straight
        // above the centre is -90 degrees, which becomes 135 and gives progress 150.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap covers 270 to 360 degrees, and 315 is its middle. Below 315 is nearer the
            // arc's end and gives the maximum; 315 and above, including a touch straight below the
            // centre, gives 0.
            fromStart = fromStart < (SWEEP_ANGLE + 360) / 2 ? SWEEP_ANGLE : 0;
        }
        return (int) Math.round(fromStart / SWEEP_ANGLE * mMax);
    }
}
