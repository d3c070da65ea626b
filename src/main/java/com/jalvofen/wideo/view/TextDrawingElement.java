package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;
import com.jalvofen.wideo.textPathView.SyncTextPathView;
import com.jalvofen.wideo.textPathView.TextPathView;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TextDrawingElement implements IDrawingElement {

    /**
     * Duration and start delay are in seconds and are converted to milliseconds in getAnimator.
     */
    int mAnimationDuration = 2;
    int mAnimationStartDelay = 0;
    private String mAnimationType = "Default Animation";
    private int mElementSize = 500;
    int mElevation = 300;
    int mTextColor = Color.BLACK;
    int mTextSize = 100;
    /**
     * Stays 0 while the default font set in the constructor is in use. Only setTextTypeFace
     * records a resource id.
     */
    private int mTypeFaceResource = 0;
    Typeface mTextTypeFace;

    private Context context;


    // Store the text
    private String mText;

    public OnClickListener onClickListener = null;

    private TextPathView.TextAlignment textAlignment = TextPathView.TextAlignment.Left;

    // SyncTextPathView
    SyncTextPathView mElement ;

    public interface OnClickListener {
        void onItemClick(TextDrawingElement element);
    }
    /**
     *
     * Text element constructor
     *
     * @param text The text to draw
     * @param context The context
     */
    public TextDrawingElement(String text, Context context) {

        SyncTextPathView svgTextView = new SyncTextPathView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(30,30,30,30);
        svgTextView.setLayoutParams(layoutParams);

        svgTextView.setTypeface(ResourcesCompat.getFont(context, R.font.cabin_sketch));
        // Keeps the same font as the view, so getTextTypeFace matches what is drawn before any
        // setTextTypeFace call.
        mTextTypeFace  = ResourcesCompat.getFont(context, R.font.cabin_sketch);

        svgTextView.setText(text);
        svgTextView.setShowHand(false);
        svgTextView.setFillColor(true);
        svgTextView.mShowInStart = true;

          svgTextView.setTextStrokeColor(mTextColor);

        this.context = context;

        this.mText = text;

         mElement = svgTextView;

        // The listener field is read at click time, so a listener set after construction still
        // receives clicks. While it is null, clicks are ignored.
        mElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClick(TextDrawingElement.this);
                }
            }
        });

    }

    /**
     * Text element constructor placing the view at the given position.
     *
     * @param text The text to draw
     * @param context The context
     * @param bounds Left and top give the position, right gives the width
     */
    public TextDrawingElement(String text, Context context, Rect bounds) {

        SyncTextPathView svgTextView = new SyncTextPathView(context);

        // Width comes from bounds.right, and the position comes from setX/setY below rather than
        // from gravity or margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bounds.right,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,30,0);
        svgTextView.setLayoutParams(layoutParams);

        svgTextView.setTypeface(ResourcesCompat.getFont(context, R.font.cabin_sketch));
        mTextTypeFace  = ResourcesCompat.getFont(context, R.font.cabin_sketch);
        svgTextView.setX(bounds.left);
        svgTextView.setY(bounds.top);

        svgTextView.setText(text);
        svgTextView.setShowHand(false);
        svgTextView.setFillColor(true);
        svgTextView.setTextStrokeColor(mTextColor);
        svgTextView.mShowInStart = true;

        this.context = context;

        this.mText = text;

        this.mElement = svgTextView;

        mElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClick(TextDrawingElement.this);
                }
            }
        });

    }


    public String getText() {
        return mText;
    }

    /**
     * Updates both the stored text and the view so getText stays in step with what is drawn.
     */
    public void setText(String text) {
        this.mText = text;
        mElement.setText(text);
    }

    public void setTextAlignment(TextPathView.TextAlignment textAlignment)
    {
        this.textAlignment = textAlignment;
        mElement.setTextAlignment(textAlignment);
    }

    public TextPathView.TextAlignment getTextAlignment() {
        return textAlignment;
    }

    @Override
    public Rect getBounds() {
        // The returned Rect holds the view's width and height in right and bottom, not edge
        // coordinates. This matches the second constructor, which reads bounds.right as a width.
        return new Rect((int) mElement.getX(), (int)mElement.getY(),mElement.getWidth(),mElement.getHeight());
    }

    /**
     * Returns the element
     *
     * @return The visual element.
     */
    @Override
    public View getElement() {
        return mElement;
    }

    /**
     * Returns the element animator.
     *
     * @return The animator depending on the animation type
     */
    @Override
    public Animator getAnimator() {
        // Any type other than "Default Animation" is looked up by name. An unknown name makes this
        // return null, so callers must handle a missing animator.
        if (mAnimationType != null && !mAnimationType.equals("Default Animation")) {
            BaseViewAnimator animator = AdapterListBasic.GetAnimation(mAnimationType);

            if (animator == null)
                return null;

            animator.setTarget(mElement);
            // Delay and duration are stored in whole seconds and converted here. For example, a 2
            // s duration becomes 2000 ms.
            animator.setStartDelay((int)TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            animator.getAnimatorAgent().setDuration((int)(TimeUnit.SECONDS.toMillis(mAnimationDuration)));

            AnimatorSet animatorSet = animator.getAnimatorAgent();

            // Shows the view as soon as the set starts, so an element that was hidden before its
            // turn appears when its animation begins.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mElement.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            return animatorSet ;
        } else {
            // The default path draws the text along its path from progress 0 to 1 with the hand
            // shown. Size and color changes turn the hand off again.
            mElement.setShowHand(true);
            Animator animator = mElement.getAnimator(0,1);

            animator.setStartDelay((int)(TimeUnit.SECONDS.toMillis(mAnimationStartDelay)));
            animator.setDuration((int)(TimeUnit.SECONDS.toMillis(mAnimationDuration)));

            return animator;
        }
    }

    /**
     * Sets the duration of the animation
     *
     * @param duration The animation duration
     */
    @Override
    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    /**
     * Sets the delay of the element animation(in seconds)
     *
     * @param mAnimationStartDelay The delay of the animation
     */
    @Override
    public void setAnimationStartDelay(int mAnimationStartDelay) {
        this.mAnimationStartDelay = mAnimationStartDelay;
    }

    /**
     *  Returns the delay of the animation
     * @return The delay time of the animation
     */
    @Override
    public int getAnimationStartDelay() {
        return mAnimationStartDelay;
    }

    /**
     * Returns the animation duration
     *
     * @return The duration time of the animation
     */
    @Override
    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    /**
     * Sets the size of the element
     *
     * @param size The new element size.
     */
    @Override
    public void setElementSize(int size) {
        // Turns the hand off so a resize does not leave it showing outside an animation.
        mElementSize = size;
        mElement.setSize(size);
        mElement.setShowHand(false);
    }

    /**
     * Sets the elevation of the element
     *
     * @param elevation The elevation of the element
     */
    @Override
    public void setElevation(int elevation) {
        mElevation = elevation;
        mElement.setElevation(elevation);
    }

    @Override
    public int getElevation() {
        return mElevation;
    }

    /**
     * Returns the elemnt size,
     *
     * @return The size of the element
     */
    @Override
    public int getElementSize() {
        return mElementSize;
    }

    /**
     * Sets item click listener
     * @param listener item click listener
     */
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Sets ths text color
     * @param color Color of the text
     */
    public void setTxtColor(int color)
    {
        // The stored color is kept for getTextColor. invalidate redraws the view with the new
        // stroke color.
        mTextColor = color;
        mElement.setTextStrokeColor(color);
        mElement.setShowHand(false);
        mElement.invalidate();
    }

    /**
     * Returns the color of the text
     *
     * @return The color of the text
     */
    public int getTextColor()
    {
        return mTextColor;
    }


    public void setTextTypeFace(int resource)
    {
        mTypeFaceResource = resource;

        // Uses the context kept from construction. The resource id is saved above so it can be
        // read back later.
        mTextTypeFace  = ResourcesCompat.getFont(context, resource);
        mElement.setTypeface(mTextTypeFace);
    }

    public int getTypeFaceResource()
    {
        return mTypeFaceResource;
    }

    public Typeface getTextTypeFace()
    {
        return mTextTypeFace;
    }

    public int getTextSize()
    {
        return mTextSize ;
    }

    public void setTextSize(int textSize)
    {
        mTextSize = textSize;
        mElement.setTextSize(textSize);

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void setAnimationType(String type) {
        // A null type is ignored, and the previous type stays in effect.
        if (type != null)
            mAnimationType = type;
    }

    @Override
    public String getAnimationType() {
        return mAnimationType;
    }

    @Override
    public InputStream getElementFile() {
        // Always null for this element type.
        return null;
    }
}
