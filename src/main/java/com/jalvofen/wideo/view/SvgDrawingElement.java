/*
 * Provides a vector drawing element for a DrawingPage, rendered by a PathView from a raw resource
 * or an SVG file. All three constructors give it the same styling: black 2-px strokes and red
 * fill. With "Default Animation", getAnimator builds a sequential path-tracing animator whose
 * percentage runs from 0 to 1 with the hand shown; any other type uses a named AdapterListBasic
 * animation. startAnimation and startPreAnimation play a trace immediately, outside the page's
 * animator. Timing is kept in seconds and converted to milliseconds when animators are built.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;
import com.jalvofen.wideo.widgets.PathView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class SvgDrawingElement implements IDrawingElement {

    Context context;
    PathView mElement;
    int mAnimationStartDelay = 0;
    /**
     * Duration in seconds; the default is 3, which becomes 3000 ms in getAnimator.
     */
    int mAnimationDuration = 3;
    int mElementSize = 500;
    /**
     * Returned by getElevation, but applied to the view only through setElevation.
     */
    int mElevation=300;
    /**
     * "Default Animation" selects PathView's path-tracing animator instead of a named one.
     */
    String mAnimationType="Default Animation";

    /**
     * Set only by the resource constructor; getElementFile uses it whenever svgFile is null.
     */
    private int svgResource;
    /**
     * Set by the file constructors and preferred by getElementFile when present.
     */
    private File svgFile;
    public OnClickListener onClickListener=null;

    /**
     * getElementFile reopens the raw resource through openRawResource.
     */
    public SvgDrawingElement(int svgResource, Context context) {

        // Centred at 500x500, like the file constructor without a rect.
        PathView imageView = new PathView(context);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(500, 500);
        param.gravity = Gravity.CENTER;
        imageView.setLayoutParams(param);

        imageView.setSvgResource(svgResource);
        imageView.setFillAfter(true);
        imageView.setPathColor(Color.BLACK);
        imageView.setPathWidth(2);
        imageView.setFillColor(Color.RED);
        imageView.setShowHand(false);

        mElement = imageView;

        this.svgResource = svgResource;
        this.context = context;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null) {
                    onClickListener.onItemClick(SvgDrawingElement.this);

                }
            }
        });
    }

    public SvgDrawingElement(File file, Context context) {
        PathView imageView = new PathView(context);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(500, 500);
        param.gravity = Gravity.CENTER;
        imageView.setLayoutParams(param);
        try {
            // If the file cannot be opened, the error is printed and the element is still created
            // with no SVG loaded.
            imageView.setSvgInputStream(new FileInputStream(file));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        imageView.setFillAfter(true);
        imageView.setPathColor(Color.BLACK);
        imageView.setPathWidth(2);
        imageView.setFillColor(Color.RED);
        imageView.setShowHand(false);
        mElement = imageView;
        this.svgFile = file;
        this.context = context;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null) {
                    onClickListener.onItemClick(SvgDrawingElement.this);

                }
            }
        });
    }

    public SvgDrawingElement(File file, Context context,Rect rect) {
        PathView imageView = new PathView(context);
        // The rect's right and bottom serve as width and height and left and top as position, the
        // same layout getBounds returns.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(rect.right,rect.bottom));
        try {
            imageView.setSvgInputStream(new FileInputStream(file));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        imageView.setX(rect.left);
        imageView.setY(rect.top);
        imageView.setFillAfter(true);
        imageView.setPathColor(Color.BLACK);
        imageView.setPathWidth(2);
        imageView.setFillColor(Color.RED);
        imageView.setShowHand(false);
        mElement = imageView;
        this.svgFile = file;
        this.context = context;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null) {
                    onClickListener.onItemClick(SvgDrawingElement.this);

                }
            }
        });
    }


    @Override
    public View getElement() {
        return mElement;
    }


    @Override
    public void setAnimationStartDelay(int durationSec) {
        mAnimationStartDelay = durationSec;
    }

    @Override
    public void setAnimationDuration(int durationSec) {
        mAnimationDuration = durationSec;
    }

    @Override
    public int getAnimationStartDelay() {
        return mAnimationStartDelay;
    }

    @Override
    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    @Override
    public void setElementSize(int elementSize) {
        mElementSize = elementSize;
        // Sizing goes through PathView.setSize rather than layout params, and the hand is hidden
        // again.
        mElement.setSize(elementSize);
        mElement.setShowHand(false);
    }

    @Override
    public int getElementSize() {
        return mElementSize;
    }

    @Override
    public Rect getBounds() {
        // right and bottom carry width and height, so this Rect can be passed back into the rect
        // constructor.
        return new Rect((int) mElement.getX(), (int) mElement.getY(), mElement.getWidth(), mElement.getHeight());
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public Animator getAnimator() {
        if (mAnimationType == null || mAnimationType.equals("Default Animation")) {
            // The hand is shown and fill turned off while the strokes are traced. The start
            // listener resets percentage to 0 and makes the view visible, and the end listener
            // pins it at 1 so the drawing ends fully drawn.
            mElement.setShowHand(true);
            mElement.setFill(false);
            PathView.AnimatorSetBuilder builder = mElement.getSequentialPathAnimator();
            // Seconds become milliseconds; a delay of 2 and a duration of 3 give 2000 ms and 3000
            // ms.
            builder.delay((int) TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            builder.duration((int) TimeUnit.SECONDS.toMillis(mAnimationDuration));
            builder.listenerEnd(new PathView.AnimatorBuilder.ListenerEnd() {
                @Override
                public void onAnimationEnd() {
                    mElement.setPercentage(1);
                }
            });
            builder.listenerStart(new PathView.AnimatorBuilder.ListenerStart() {
                @Override
                public void onAnimationStart() {
                    mElement.setVisibility(View.VISIBLE);
                    mElement.setPercentage(0);
                }
            });
            builder.interpolator(new AccelerateDecelerateInterpolator());
            // preStart prepares the set without starting it; the caller starts the returned
            // AnimatorSet.
            builder.preStart();
            return builder.getAnimatorSet();
        } else {
            // Any non-default type is bound to this view with the same millisecond timing.
            BaseViewAnimator baseViewAnimator = AdapterListBasic.GetAnimation(mAnimationType);
            baseViewAnimator.setTarget(mElement);
            baseViewAnimator.setStartDelay((int) TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            baseViewAnimator.getAnimatorAgent().setDuration((int) TimeUnit.SECONDS.toMillis(mAnimationDuration));
            AnimatorSet animator = baseViewAnimator.getAnimatorAgent();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shows the view when its animation begins, even if it was hidden before.
                    mElement.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return animator;
        }
    }

    @Override
    public InputStream getElementFile() {
        // svgFile is null only for elements built from a resource.
        if (svgFile == null)
            return context.getResources().openRawResource(svgResource);
        else
            try {
                return new FileInputStream(svgFile);
            } catch (FileNotFoundException e) {
                // A missing file is printed and null is returned.
                e.printStackTrace();
            }
        return null;
    }

    @Override
    public void startAnimation() {

        mElement.setShowHand(true);
        mElement.setFill(false);
        PathView.AnimatorSetBuilder builder = mElement.getSequentialPathAnimator();
        builder.delay((int) TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
        // The duration is fixed at 1 second regardless of mAnimationDuration, while the delay
        // still follows mAnimationStartDelay. A delay of 2 starts tracing after 2000 ms, and the
        // trace lasts 1000 ms.
        builder.duration((int) TimeUnit.SECONDS.toMillis(1));
        builder.listenerEnd(new PathView.AnimatorBuilder.ListenerEnd() {
            @Override
            public void onAnimationEnd() {
                mElement.setPercentage(1);
            }
        });
        builder.listenerStart(new PathView.AnimatorBuilder.ListenerStart() {
            @Override
            public void onAnimationStart() {
                mElement.setPercentage(0);
            }
        });
        builder.interpolator(new AccelerateDecelerateInterpolator());
        // Starts immediately, unlike getAnimator, which leaves starting to the caller.
        builder.start();
    }

    public void startPreAnimation(){
        // ObjectAnimator drives the "percentage" property through setPercentage, linearly from 0
        // to 1 over 500 ms, without changing the hand or the fill.
        ObjectAnimator myAnim = ObjectAnimator.ofFloat(mElement,"percentage",0, 1);
        myAnim.setDuration(500);
        myAnim.setInterpolator(new LinearInterpolator());
        myAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins percentage at exactly 1 so the drawing finishes fully drawn.
                mElement.setPercentage(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        myAnim.start();
    }

    @Override
    public void setElevation(int elevation) {
        mElevation=elevation;
        mElement.setElevation(elevation);
    }

    @Override
    public int getElevation() {
        return mElevation;
    }

    @Override
    public void setAnimationType(String animationType) {
        // A null type is ignored and the previous type is kept.
        if(animationType!=null)
            mAnimationType=animationType;
    }

    @Override
    public String getAnimationType() {
        return mAnimationType;
    }

    /**
     * Callback that receives the clicked element itself rather than its view.
     */
    public interface OnClickListener {
        void onItemClick(SvgDrawingElement element);
    }
}
