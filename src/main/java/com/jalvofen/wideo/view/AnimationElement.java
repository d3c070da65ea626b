/*
 * Wraps a Lottie animation view as a drawing element for a frame layout, loaded from either a raw
 * resource or a JSON file on disk. Each constructor builds the view, loads the composition
 * asynchronously, plays it once loaded, and routes view clicks to the optional element listener.
 * Timing, entrance style, size and elevation are kept in fields that the setters update.
 * getAnimator reads these fields to build the entrance animator and switches the Lottie playback
 * to loop. getElementFile reopens the source as a fresh stream: from the file when one was given,
 * otherwise from the raw resource.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class AnimationElement implements IDrawingElement {
    LottieAnimationView mElement;
    /**
     * Used only when animationFile is null, as in the raw-resource constructor; getElementFile
     * relies on that to pick its source.
     */
    int resourceId;
    Context context;
    File animationFile;

    /**
     * Duration and start delay are whole seconds, converted to milliseconds only in getAnimator;
     * for example, 3 becomes 3000 ms.
     */
    int mAnimationDuration = 3;
    int mAnimationStartDelay = 0;
    /**
     * This exact string selects the built-in fade in getAnimator; any other value is looked up by
     * name in AdapterListBasic.
     */
    String mAnimationType = "Default Animation";
    int mElementSize = 500;
    int mElevation = 300;

    public interface OnClickListener {
        void onItemClick(AnimationElement animationElement);
    }

    /**
     * Loads the composition from a raw resource by id and shows it as a centred 500 by 500 view.
     */
    public AnimationElement(int resourceId, final Context context) {
        final LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(500,500);
        layoutParams.gravity = Gravity.CENTER;
        lottieAnimationView.setLayoutParams(layoutParams);

        LottieTask<LottieComposition> compositionTask = LottieCompositionFactory.fromRawRes(context, resourceId);

        compositionTask.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                // The composition arrives later through this listener, so the view is empty until
                // loading finishes and playback starts here.
                lottieAnimationView.setComposition(result);
                lottieAnimationView.playAnimation();
            }
        });
        compositionTask.addFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                Toast.makeText(context, "Unexpected error occurs while adding Animation", Toast.LENGTH_LONG).show();
            }
        });
        // A repeat count of 1 means one repeat after the first run, so the animation plays twice
        // until getAnimator switches it to infinite.
        lottieAnimationView.setRepeatCount(1);
        lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
        this.mElement = lottieAnimationView;
        this.mElement.playAnimation();
        this.context = context;
        this.resourceId = resourceId;

        // The listener field is read at click time, so one set after construction still takes
        // effect; with none set, clicks do nothing.
        lottieAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onItemClick(AnimationElement.this);
                }
            }
        });
    }

    /**
     * Reads Lottie JSON from a file; any images it refers to are resolved under the "images"
     * assets folder.
     */
    public AnimationElement(File animationFile, final MainActivity context) {
        try {
            InputStream inputStream = new FileInputStream(animationFile);
            final LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
            lottieAnimationView.setImageAssetsFolder("images");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(500,500);
            layoutParams.gravity = Gravity.CENTER;
            lottieAnimationView.setLayoutParams(layoutParams);
            // The stream is handed to Lottie for parsing; later reads of this element's data
            // reopen the file through getElementFile.
            LottieTask<LottieComposition> compositionTask = LottieCompositionFactory.fromJsonInputStream(inputStream, null);

            compositionTask.addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    lottieAnimationView.setComposition(result);
                    lottieAnimationView.playAnimation();
                }
            });
            compositionTask.addFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                    Toast.makeText(context, "Unexpected error occurs while adding Animation", Toast.LENGTH_LONG).show();
                }
            });
            lottieAnimationView.setRepeatCount(1);
            lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
            this.mElement = lottieAnimationView;
            this.context = context;
            this.animationFile = animationFile;
            lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onItemClick(AnimationElement.this);
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Without its file there is no view, so the caller gets the failure, not an element.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Restores an element at a saved place: the rect holds x and y in left and top, and width and
     * height in right and bottom, the same layout that getBounds produces.
     */
    public AnimationElement(File animationFile, final MainActivity context, Rect rect) {
        try {
            InputStream inputStream = new FileInputStream(animationFile);
            final LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
            lottieAnimationView.setImageAssetsFolder("images");

            // No gravity is set here, so the view is placed only by the X and Y set below, not
            // centred.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.right, rect.bottom);
            lottieAnimationView.setLayoutParams(layoutParams);
            lottieAnimationView.setX(rect.left);
            lottieAnimationView.setY(rect.top);

            LottieTask<LottieComposition> compositionTask = LottieCompositionFactory.fromJsonInputStream(inputStream, null);

            compositionTask.addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    lottieAnimationView.setComposition(result);
                    lottieAnimationView.playAnimation();
                }
            });
            compositionTask.addFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                }
            });
            lottieAnimationView.setRepeatCount(1);
            lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
            this.mElement = lottieAnimationView;
            this.context = context;
            this.animationFile = animationFile;
            lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onItemClick(AnimationElement.this);
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Without its file there is no view, so the caller gets the failure, not an element.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public View getElement() {
        return this.mElement;
    }

    @Override
    public Rect getBounds() {
        // Not a corner-based Rect: the last two values are width and height, matching what the
        // rect constructor expects. Both are 0 until the view has been laid out.
        return new Rect((int)mElement.getX(), (int)mElement.getY(),
                                mElement.getWidth(), mElement.getHeight());
    }

    @Override
    public InputStream getElementFile() {
        // With no file, the raw resource is the source, so resourceId must be valid here.
        if(this.animationFile == null) {
            return this.context.getResources().openRawResource(resourceId);
        }

        try {
            // Each call opens a new stream that the caller must close; on failure the error is
            // printed and null is returned.
            return new FileInputStream(this.animationFile);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Animator getAnimator() {
        Animator animator;

        // Fade branch: alpha is set to 0 at once, so the view stays hidden through the start delay
        // until the animator raises alpha to 1. With the defaults, that is no delay and a 3000 ms
        // fade.
        if(mAnimationType == null || mAnimationType.equals("Default Animation")) {
            mElement.setAlpha(0f);
            mElement.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(mElement, "alpha", 1f);

            animator.setStartDelay((int)TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            animator.setDuration((int)TimeUnit.SECONDS.toMillis(mAnimationDuration));
        }
        else {
            // Named branch: the animator comes from the adapter's lookup by type name, and its
            // agent carries the duration.
            BaseViewAnimator baseViewAnimator = AdapterListBasic.GetAnimation(mAnimationType);
            baseViewAnimator.setTarget(mElement);
            baseViewAnimator.setStartDelay((int)TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            baseViewAnimator.getAnimatorAgent().setDuration((int)TimeUnit.SECONDS.toMillis(mAnimationDuration));
            animator = baseViewAnimator.getAnimatorAgent();

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is restored only when the animation really starts, after any
                    // start delay.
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
        }

        // Whichever branch ran, the Lottie content then loops forever and starts playing now,
        // apart from the returned entrance animator.
        mElement.setRepeatMode(ValueAnimator.RESTART);
        mElement.setRepeatCount(ValueAnimator.INFINITE);
        mElement.playAnimation();

        return animator;
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void setAnimationDuration(int animationDuration) {
        this.mAnimationDuration = animationDuration;
    }

    @Override
    public void setAnimationStartDelay(int animationStartDelay) {
        this.mAnimationStartDelay = animationStartDelay;
    }

    @Override
    public int getAnimationStartDelay() {
        return this.mAnimationStartDelay;
    }

    @Override
    public int getAnimationDuration() {
        return this.mAnimationDuration;
    }

    @Override
    public void setElementSize(int size) {
        this.mElementSize = size;
        // The existing layout params are changed in place and requestLayout applies them; the
        // element stays square. Only the view changes here; the stored 500 default is not read
        // back from the view.
        this.mElement.getLayoutParams().width = size;
        this.mElement.getLayoutParams().height = size;
        this.mElement.requestLayout();
    }

    @Override
    public int getElementSize() {
        return this.mElementSize;
    }

    /**
     * Stays null until set; each constructor's click handler checks it before calling.
     */
    public AnimationElement.OnClickListener onClickListener = null;
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void setElevation(int elevation) {
        this.mElevation = elevation;
        // Stored in the field and applied to the view at once, so getElevation matches the view
        // only after this has been called.
        this.mElement.setElevation(elevation);
    }

    @Override
    public void setAnimationType(String animationType) {
        // A null type is ignored, so the field keeps its previous value and getAnimator never
        // falls through to a lookup with null.
        if(animationType != null)
            this.mAnimationType = animationType;
    }

    @Override
    public String getAnimationType() {
        return this.mAnimationType;
    }

    @Override
    public int getElevation() {
        return this.mElevation;
    }
}
