/*
 * setSvgResource and setSvgInputStream normalise the SVG's size and mark the recorded paths stale.
 * onDraw re-records them whenever the view size differs from the recorded one. recordPaths renders
 * the SVG into a Canvas subclass that keeps a transformed copy of each path it is given. onDraw
 * then measures the total length, strokes the prefix chosen by the percentage, remembers where the
 * pen stopped, and adds the fill and the hand. AnimatorSetBuilder animates the "percentage"
 * property, which an ObjectAnimator reaches through setPercentage.
 */
package com.jalvofen.wideo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.jalvofen.wideo.activity.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Draws the paths of an SVG progressively, one after another, with the board's hand at the pen,
 * and fills them when asked. AndroidSVG parses the SVG and renders it, scaled into the view, onto
 * a canvas that only records the paths it is given. The property "percentage" (0 to 1) is the
 * drawn part of the paths' total length.
 */
public class PathView extends View {

    private SVG mSvg;
    private ArrayList<Path> mPaths = new ArrayList<>();
    /**
     * -1 never equals a real size, so the next onDraw records the paths.
     */
    private int mPathsWidth = -1;
    private int mPathsHeight = -1;

    private Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPercentage = 0;
    private boolean mFill = false;
    private boolean mFillAfter = false;
    private boolean mShowHand = false;
    /**
     * End point of the last drawn segment, written by onDraw and used to place the hand.
     */
    private float[] mPenPosition = new float[2];

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setColor(Color.BLACK);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Loads the SVG from a raw resource. A parse failure is printed and leaves the view empty.
     */
    public void setSvgResource(int resourceId) {
        try {
            setSvg(SVG.getFromResource(getResources(), resourceId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the SVG from a stream. A parse failure is printed and leaves the view empty.
     */
    public void setSvgInputStream(InputStream inputStream) {
        try {
            setSvg(SVG.getFromInputStream(inputStream));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setSvg(SVG svg) throws SVGParseException {
        // AndroidSVG scales the viewBox into the view only when the document's own size is 100%.
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0
                && svg.getDocumentHeight() > 0) {
            // Example: a document 200 wide and 100 high with no viewBox gets the viewBox 0 0 200
            // 100.
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        svg.setDocumentWidth("100%");
        svg.setDocumentHeight("100%");
        mSvg = svg;
        // Forces onDraw to record the paths of the new SVG.
        mPathsWidth = -1;
        invalidate();
    }

    /**
     * Fills the paths as soon as the percentage reaches 1.
     */
    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public void setFill(boolean fill) {
        mFill = fill;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setPathColor(int color) {
        mPathPaint.setColor(color);
        invalidate();
    }

    public void setPathWidth(float width) {
        mPathPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowHand(boolean showHand) {
        mShowHand = showHand;
        invalidate();
    }

    /**
     * Makes the view a size x size square.
     */
    public void setSize(int size) {
        // The view must already have layout params, meaning it has been added to a layout.
        getLayoutParams().width = size;
        getLayoutParams().height = size;
        requestLayout();
    }

    /**
     * ObjectAnimator calls this setter by the "percentage" property name. A fill switched on by
     * fillAfter stays on if the percentage later drops below 1.
     */
    public void setPercentage(float percentage) {
        mPercentage = percentage;
        if (percentage >= 1 && mFillAfter) {
            mFill = true;
        }
        invalidate();
    }

    public float getPercentage() {
        return mPercentage;
    }

    public AnimatorSetBuilder getSequentialPathAnimator() {
        return new AnimatorSetBuilder(this);
    }

    /**
     * Renders the SVG into the view's box and keeps the drawn paths in view coordinates.
     */
    private void recordPaths() {
        mPaths.clear();
        // The size is stored even when nothing can be recorded, so an empty or zero-size view does
        // not retry until its size changes.
        mPathsWidth = getWidth();
        mPathsHeight = getHeight();
        if (mSvg == null || mPathsWidth == 0 || mPathsHeight == 0) {
            return;
        }
        // AndroidSVG passes each shape's transform in the canvas matrix. Applying that matrix to a
        // copy of the path puts the path in view coordinates without changing the renderer's path.
        mSvg.renderToCanvas(new Canvas() {
            private Path mLastPath;

            @Override
            public void drawPath(Path path, Paint paint) {
                // A shape's fill and stroke come as two calls with the same path.
                if (path == mLastPath) {
                    return;
                }
                mLastPath = path;
                Path copy = new Path(path);
                copy.transform(getMatrix());
                mPaths.add(copy);
            }
        }, new RectF(0, 0, mPathsWidth, mPathsHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPathsWidth != getWidth() || mPathsHeight != getHeight()) {
            recordPaths();
        }

        // The total covers every contour of every path, not just the first contour of each.
        PathMeasure measure = new PathMeasure();
        float total = 0;
        for (Path path : mPaths) {
            measure.setPath(path, false);
            do {
                total += measure.getLength();
            } while (measure.nextContour());
        }

        // The percentage is clamped, so 1.2 draws everything and -0.1 draws nothing.
        float remaining = total * Math.min(1, Math.max(0, mPercentage));
        for (Path path : mPaths) {
            if (remaining <= 0) {
                break;
            }
            Path drawn = new Path();
            measure.setPath(path, false);
            do {
                // Example: contours of length 100 and 50 with remaining 120. The first draws in
                // full and leaves 20, the second draws 0 to 20 and the pen ends 20 along it.
                float end = Math.min(measure.getLength(), remaining);
                // Passing true starts every contour with its own moveTo, so separate contours are
                // not joined by lines.
                measure.getSegment(0, end, drawn, true);
                measure.getPosTan(end, mPenPosition, null);
                remaining -= end;
            } while (remaining > 0 && measure.nextContour());
            canvas.drawPath(drawn, mPathPaint);
        }

        // The fill covers the whole paths, whatever part has been stroked.
        if (mFill) {
            for (Path path : mPaths) {
                canvas.drawPath(path, mFillPaint);
            }
        }

        // The hand is hidden before drawing starts and once it is complete.
        if (mShowHand && mPercentage > 0 && mPercentage < 1
                && getContext() instanceof MainActivity) {
            Bitmap hand = ((MainActivity) getContext()).getHandBitmap();
            if (hand != null) {
                // The pen tip is the top left corner of the hand picture.
                canvas.drawBitmap(hand, mPenPosition[0], mPenPosition[1], null);
            }
        }
    }

    /**
     * Builds the animator that draws all paths in turn: "percentage" from 0 to 1.
     */
    public static class AnimatorSetBuilder {

        private final PathView mPathView;
        /**
         * The delay goes on this set, while duration and interpolator go on the single animator
         * inside it.
         */
        private final AnimatorSet mAnimatorSet = new AnimatorSet();
        private final ObjectAnimator mAnimator;
        private AnimatorBuilder.ListenerStart mListenerStart;
        private AnimatorBuilder.ListenerEnd mListenerEnd;

        public AnimatorSetBuilder(PathView pathView) {
            mPathView = pathView;
            mAnimator = ObjectAnimator.ofFloat(pathView, "percentage", 0, 1);
            mAnimatorSet.play(mAnimator);
        }

        public AnimatorSetBuilder delay(int delay) {
            mAnimatorSet.setStartDelay(delay);
            return this;
        }

        public AnimatorSetBuilder duration(int duration) {
            mAnimator.setDuration(duration);
            return this;
        }

        public AnimatorSetBuilder interpolator(TimeInterpolator interpolator) {
            mAnimator.setInterpolator(interpolator);
            return this;
        }

        public AnimatorSetBuilder listenerStart(AnimatorBuilder.ListenerStart listenerStart) {
            mListenerStart = listenerStart;
            return this;
        }

        public AnimatorSetBuilder listenerEnd(AnimatorBuilder.ListenerEnd listenerEnd) {
            mListenerEnd = listenerEnd;
            return this;
        }

        /**
         * Hooks the listeners to the set; the set is not started.
         */
        public AnimatorSetBuilder preStart() {
            // The listeners are looked up when the events fire, so they can still be set after
            // preStart. start() already calls preStart, and every call adds one more listener, so
            // call it yourself only when starting getAnimatorSet() directly.
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mListenerStart != null) {
                        mListenerStart.onAnimationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListenerEnd != null) {
                        mListenerEnd.onAnimationEnd();
                    }
                }
            });
            return this;
        }

        public AnimatorSet getAnimatorSet() {
            return mAnimatorSet;
        }

        public void start() {
            preStart();
            mAnimatorSet.start();
        }
    }

    /**
     * Listener types of the path animators.
     */
    public static class AnimatorBuilder {

        public interface ListenerStart {
            void onAnimationStart();
        }

        public interface ListenerEnd {
            void onAnimationEnd();
        }
    }
}
