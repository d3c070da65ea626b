/*
 * Overrides the one step TextPathView leaves open, drawPathSegments. The first pass over the
 * outline measures its total length. The second pass copies contours into the target path until
 * the share of that length set by the progress is used up, and leaves mPenPosition at the last
 * point copied.
 */
package com.jalvofen.wideo.textPathView;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

/**
 * Text outline view whose contours are drawn one after another in writing order, all in step
 * with one progress: at progress p the first p of the outline's total length is drawn, and the
 * pen sits at its end.
 */
public class SyncTextPathView extends TextPathView {

    public SyncTextPathView(Context context) {
        super(context);
    }

    public SyncTextPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawPathSegments(float progress, Path dst) {
        // forceClosed false measures each contour as it is, without closing it.
        PathMeasure measure = new PathMeasure(mFontPath, false);
        float total = 0;
        do {
            total += measure.getLength();
        } while (measure.nextContour());

        // For example, a total of 1000 at progress 0.25 gives 250. A first contour of 180 is
        // copied whole, then 70 of the second.
        float remaining = total * progress;
        measure.setPath(mFontPath, false);
        do {
            float length = measure.getLength();
            float end = Math.min(length, remaining);
            // Starting with a move keeps each contour a separate subpath instead of joining it to
            // the previous one.
            measure.getSegment(0, end, dst, true);
            measure.getPosTan(end, mPenPosition, null);
            // The loop stops once the length is used up, so later contours are not copied.
            remaining -= end;
        } while (remaining > 0 && measure.nextContour());
    }
}
