/*
 * A setter that affects the layout marks the outline dirty and asks for layout and a redraw.
 * onMeasure wraps the text to the available width to pick its size. onDraw rebuilds mFontPath at
 * the actual width when it is dirty or the width has changed. It then draws according to
 * mProgress: nothing or everything before any animation, the full outline at 1 or more, and in
 * between the part a subclass puts into a fresh path, with the hand bitmap from MainActivity at
 * the pen.
 */
package com.jalvofen.wideo.textPathView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jalvofen.wideo.activity.MainActivity;

import java.util.ArrayList;

/**
 * A view that writes its text as glyph outlines. The outlines come from the typeface
 * (Paint.getTextPath), one line per text line, words wrapped to the view width, each line placed
 * by the text alignment. A progress from 0 to 1 says how much of the outline is drawn; subclasses
 * decide which part that is and where the pen is. The board's hand is drawn at the pen while
 * shown, and the glyphs are filled once the drawing is complete when fill is on.
 */
public abstract class TextPathView extends View {

    /**
     * Saved projects store these by name.
     */
    public enum TextAlignment {
        Left,
        Center,
        Right
    }

    /**
     * Shows the whole text while no animation has run yet.
     */
    public boolean mShowInStart = false;

    /**
     * The text is never null; setText turns null into an empty string.
     */
    protected String mText = "";
    /**
     * This paint is never drawn with. It only measures the text and produces the glyph outlines,
     * so its size and typeface decide the layout.
     */
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mShowHand = false;
    protected boolean mFill = false;
    protected TextAlignment mTextAlignment = TextAlignment.Left;

    /**
     * The outline of the whole text, rebuilt for the current width when it is dirty.
     */
    protected Path mFontPath = new Path();
    /**
     * mPathDirty and mPathWidth together decide when onDraw rebuilds. A width of -1 forces a build
     * at the first draw.
     */
    protected boolean mPathDirty = true;
    private int mPathWidth = -1;

    /**
     * Drawing progress; below 0 while no animation has run.
     */
    protected float mProgress = -1;

    /**
     * The pen position of the last drawn progress, set by drawPathSegments.
     */
    protected float[] mPenPosition = new float[2];

    public TextPathView(Context context) {
        this(context, null);
    }

    public TextPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(100);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setColor(Color.BLACK);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.BLACK);
        // 10 px of padding on every side. Both measuring and the path layout leave it free.
        int padding = 10;
        setPadding(padding, padding, padding, padding);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        textChanged();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        textChanged();
    }

    public void setTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
        textChanged();
    }

    /**
     * Sets the width of the view; the text wraps and aligns inside it.
     */
    public void setSize(int size) {
        // Only the width is set. If there are no layout params yet, the view is just laid out
        // again. The new width reaches the outline through the width check in onDraw.
        if (getLayoutParams() != null) {
            getLayoutParams().width = size;
        }
        requestLayout();
        invalidate();
    }

    public void setTextStrokeColor(int color) {
        mStrokePaint.setColor(color);
        // The fill uses the same colour, so a filled glyph matches its outline. Colours do not
        // change the path, so a redraw is enough.
        mFillPaint.setColor(color);
        invalidate();
    }

    /**
     * Fills the glyphs with the stroke colour once the drawing is complete.
     */
    public void setFillColor(boolean fill) {
        mFill = fill;
        invalidate();
    }

    public void setShowHand(boolean showHand) {
        mShowHand = showHand;
        invalidate();
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        mTextAlignment = textAlignment;
        // Alignment moves the lines inside the outline, so the path has to be rebuilt.
        textChanged();
    }

    /**
     * The drawing animator: the progress runs from {@code from} to {@code to}. The view becomes
     * visible when the animator starts.
     */
    public Animator getAnimator(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new progress and redraws, and onDraw reads it.
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view may be hidden until its drawing starts; it is shown as the animator
                // starts.
                setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Puts the part of mFontPath that the progress covers into dst and the pen position into
     * mPenPosition.
     */
    protected abstract void drawPathSegments(float progress, Path dst);

    private void textChanged() {
        // Line breaks, width and height may all change, so the path is rebuilt at the next draw
        // and the view is measured again.
        mPathDirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * Splits the text into lines that fit maxWidth (explicit line breaks first, then words).
     */
    private ArrayList<String> getLines(float maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        // The limit -1 keeps trailing empty pieces, so "a\n" gives the lines "a" and "" and the
        // empty line counts toward the height.
        for (String paragraph : mText.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // A word starts a new line only when the line so far isn't empty. A single word
                // wider than maxWidth therefore stays on a line of its own and overflows.
                if (!line.isEmpty() && mTextPaint.measureText(candidate) > maxWidth) {
                    lines.add(line);
                    line = word;
                } else {
                    line = candidate;
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Font spacing is the paint's distance from one baseline to the next, for the current size and
     * typeface.
     */
    private float getLineHeight() {
        return mTextPaint.getFontSpacing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width means no limit, so only explicit line breaks split the text.
        float maxTextWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Float.MAX_VALUE : widthSize - horizontalPadding;
        ArrayList<String> lines = getLines(maxTextWidth);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            // An exact width is used as given, even for narrower text; the alignment then has room
            // to place the lines.
            width = widthSize;
        } else {
            float widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, mTextPaint.measureText(line));
            }
            // Otherwise the width is the widest line, rounded up, plus padding, and an at-most
            // spec caps it.
            width = (int) Math.ceil(widest) + horizontalPadding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // Height is the number of lines times the line spacing plus padding; resolveSize then
        // applies the height spec.
        int height = (int) Math.ceil(lines.size() * getLineHeight())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private void buildFontPath(int width) {
        mFontPath.reset();
        float contentWidth = width - getPaddingLeft() - getPaddingRight();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so the first baseline sits below the top padding by the font's
        // ascent. A padding of 10 and an ascent of -90 give a baseline of 100.
        float baseline = getPaddingTop() - metrics.ascent;
        for (String line : getLines(contentWidth)) {
            float lineWidth = mTextPaint.measureText(line);
            float x = getPaddingLeft();
            // Lines are aligned within the width inside the padding. With 380 px of content and a
            // 200 px line, centring adds 90 and right alignment adds 180 to the left padding.
            if (mTextAlignment == TextAlignment.Center) {
                x += (contentWidth - lineWidth) / 2;
            } else if (mTextAlignment == TextAlignment.Right) {
                x += contentWidth - lineWidth;
            }
            Path linePath = new Path();
            mTextPaint.getTextPath(line, 0, line.length(), x, baseline, linePath);
            mFontPath.addPath(linePath);
            // Each line's baseline moves down by one line spacing, the same spacing onMeasure used
            // for the height.
            baseline += getLineHeight();
        }
        mPathDirty = false;
        // Remembering the width lets onDraw notice a resize that came without a text change.
        mPathWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is built lazily here, at the width the view really got, so wrapping matches
        // what is drawn.
        if (mPathDirty || mPathWidth != getWidth()) {
            buildFontPath(getWidth());
        }
        if (mProgress < 0) {
            // Nothing animated yet.
            if (mShowInStart) {
                canvas.drawPath(mFontPath, mStrokePaint);
                if (mFill) {
                    canvas.drawPath(mFontPath, mFillPaint);
                }
            }
            return;
        }
        // At 1 or more the full outline is drawn, filled when fill is on, and no hand is shown.
        if (mProgress >= 1) {
            canvas.drawPath(mFontPath, mStrokePaint);
            if (mFill) {
                canvas.drawPath(mFontPath, mFillPaint);
            }
            return;
        }
        // A fresh path each frame receives just the part the subclass copies for this progress.
        // mPenPosition is set by the same call.
        Path drawn = new Path();
        drawPathSegments(mProgress, drawn);
        canvas.drawPath(drawn, mStrokePaint);
        // At exactly 0 no hand is drawn.
        if (mShowHand && mProgress > 0) {
            Bitmap hand = getHandBitmap();
            if (hand != null) {
                // The pen tip is the top left corner of the hand picture.
                canvas.drawBitmap(hand, mPenPosition[0], mPenPosition[1], null);
            }
        }
    }

    /**
     * Returns null when the context is not MainActivity, and then no hand is drawn.
     */
    private Bitmap getHandBitmap() {
        if (getContext() instanceof MainActivity) {
            return ((MainActivity) getContext()).getHandBitmap();
        }
        return null;
    }
}
