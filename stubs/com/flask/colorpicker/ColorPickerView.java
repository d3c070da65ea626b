// Stand-in for the colorpicker library (no registry serves it): a small working replacement.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of colour swatches, one column per hue (light at the top, dark at the bottom) and a grey
 * column, above a strip showing the selected colour. Touching a swatch selects its colour: each
 * swatch the finger passes reports a change, lifting the finger reports the selection.
 */
public class ColorPickerView extends View {
    /**
     * The colours are a fixed 13 by 7 grid here, while the library's picker draws a wheel of
     * colour dots whose density can be set.
     */
    private static final int COLUMNS = 13;
    private static final int ROWS = 7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedColor = Color.WHITE;
    private final List<OnColorSelectedListener> mSelectedListeners = new ArrayList<>();
    private final List<OnColorChangedListener> mChangedListeners = new ArrayList<>();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the given colour as the selected one. No listener is told. The flag is accepted for the
     * callers' signature and changes nothing here.
     */
    public void setColor(int color, boolean update) {
        mSelectedColor = color;
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        mSelectedListeners.add(listener);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        mChangedListeners.add(listener);
    }

    /**
     * The swatch colour at a grid cell: hues around the circle, rising saturation in the upper
     * rows, falling brightness in the lower rows; the last column runs from white to black.
     */
    static int swatchColor(int column, int row) {
        float half = (ROWS - 1) / 2f;
        if (column == COLUMNS - 1) {
            float value = 1f - row / (float) (ROWS - 1);
            return Color.HSVToColor(new float[]{0f, 0f, value});
        }
        float hue = column * 360f / (COLUMNS - 1);
        float saturation = row <= half ? 0.25f + 0.75f * row / half : 1f;
        float value = row <= half ? 1f : 1f - 0.7f * (row - half) / half;
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    private float cellWidth() {
        return getWidth() / (float) COLUMNS;
    }

    private float cellHeight() {
        // One more row's height is left for the selected-colour strip.
        return getHeight() / (float) (ROWS + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth();
        float h = cellHeight();
        for (int column = 0; column < COLUMNS; column++) {
            for (int row = 0; row < ROWS; row++) {
                int color = swatchColor(column, row);
                mPaint.setColor(color);
                canvas.drawRect(column * w, row * h, (column + 1) * w, (row + 1) * h, mPaint);
                if (color == mSelectedColor) {
                    mMarkPaint.setColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                    float inset = mMarkPaint.getStrokeWidth();
                    canvas.drawRect(column * w + inset, row * h + inset,
                            (column + 1) * w - inset, (row + 1) * h - inset, mMarkPaint);
                }
            }
        }
        mPaint.setColor(mSelectedColor);
        canvas.drawRect(0, ROWS * h, getWidth(), getHeight(), mPaint);
        mMarkPaint.setColor(Color.GRAY);
        canvas.drawRect(0, ROWS * h, getWidth(), getHeight(), mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int column = (int) (event.getX() / cellWidth());
                int row = (int) (event.getY() / cellHeight());
                if (column >= 0 && column < COLUMNS && row >= 0 && row < ROWS
                        && swatchColor(column, row) != mSelectedColor) {
                    mSelectedColor = swatchColor(column, row);
                    invalidate();
                    for (OnColorChangedListener listener : mChangedListeners) {
                        listener.onColorChanged(mSelectedColor);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                for (OnColorSelectedListener listener : mSelectedListeners) {
                    listener.onColorSelected(mSelectedColor);
                }
                return true;
            default:
                return true;
        }
    }
}
