/*
 * Provides a raster image element for a DrawingPage, shown in a CoveredImageView and loaded
 * through Glide from either a content Uri or a file. Timing is stored in seconds and converted to
 * milliseconds in getAnimator. That method uses the view's own animator for "Default Animation"
 * and a named AdapterListBasic animation for anything else. Clicks on the view are passed to
 * onClickListener when one is set, and getElementFile reopens whichever source the element was
 * built from.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;
import com.jalvofen.wideo.widgets.CoveredImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ImageElement implements IDrawingElement {

    Context context;
    CoveredImageView mElement;
    int mAnimationStartDelay = 0;
    /**
     * Duration in seconds; the default is 3, which becomes 3000 ms.
     */
    int mAnimationDuration = 3;
    Uri imageUri;
    File imageFile;
    /**
     * Last size given to setElementSize; the initial 500 matches the Uri constructor's 500x500
     * params.
     */
    int mElementSize = 500;
    /**
     * Returned by getElevation, but applied to the view only when setElevation is called.
     */
    int mElevation = 300;
    private String mAnimationType = "Default Animation";
    /**
     * Public, so it can be assigned directly as well as through setOnClickListener.
     */
    public OnClickListener onClickListener = null;

    public ImageElement(Uri uri, Context context) {
        this.context = context;
        imageUri = uri;

        CoveredImageView imageView = new CoveredImageView(context);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(500, 500);
        param.gravity = Gravity.CENTER;
        imageView.setLayoutParams(param);
        // Glide loads the image asynchronously, downscaled to fit 720x405.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(720, 405))
                .into(imageView);

        imageView.setImageURI(uri);
        mElement = imageView;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClick(ImageElement.this);

                }
            }
        });
    }

    /**
     * The rect's right and bottom are read as width and height, and left and top as position. This
     * matches the Rect that getBounds produces.
     */
    public ImageElement(final File file, final MainActivity mainActivity, Rect rect) {

        context = mainActivity;
        imageFile = file;
        final CoveredImageView coveredImageView = new CoveredImageView(mainActivity);
        coveredImageView.setLayoutParams(new FrameLayout.LayoutParams(rect.right, rect.bottom));
        coveredImageView.setX(rect.left);
        coveredImageView.setY(rect.top);
        // The Glide load is posted to the UI thread; runOnUiThread runs it at once when the
        // constructor is already on that thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Glide.with(mainActivity)
                            .load(file)
                            .apply(new RequestOptions().override(720, 405))
                            .into(coveredImageView);
                } catch (Exception ex) {
                    Log.d("ImageElement", ex.getMessage());

                }
            }
        });

        mElement = coveredImageView;
        coveredImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClick(ImageElement.this);

                }
            }
        });
    }

    @Override
    public Rect getBounds() {
        // right and bottom hold the width and height, not edges. For example, a 300x200 view at
        // (100,50) gives Rect(100,50,300,200), which the file constructor reads back the same way.
        return new Rect((int) mElement.getX(), (int) mElement.getY(), mElement.getWidth(), mElement.getHeight());
    }

    @Override
    public InputStream getElementFile() {
        // A Uri source takes priority over a file. An open failure is printed and null is
        // returned; the caller owns any stream it receives and must close it.
        try {
            if (imageUri != null)
                return context.getContentResolver().openInputStream(imageUri);
            else if (imageFile != null)
                return new FileInputStream(imageFile);
            else
                return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    public View getElement() {
        return mElement;
    }

    @Override
    public Animator getAnimator() {
        // A null type or "Default Animation" uses CoveredImageView's animator, with seconds turned
        // into milliseconds; for example, a delay of 2 becomes 2000 ms.
        if (mAnimationType == null || mAnimationType.equals("Default Animation")) {
            mElement.setStartDelay((int) TimeUnit.SECONDS.toMillis(mAnimationStartDelay));
            mElement.setDuration((int) TimeUnit.SECONDS.toMillis(mAnimationDuration));
            return mElement.getAnimator();
        } else {
            // Any other type is bound to this view with the same millisecond timing.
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
    public void setAnimationDuration(int durationSec) {
        mAnimationDuration = durationSec;
    }

    @Override
    public void setAnimationStartDelay(int durationSec) {
        mAnimationStartDelay = durationSec;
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
        // Changes the existing layout params in place, always as a square; requestLayout is needed
        // for the new size to apply. A value of 300 gives 300x300 whatever rect the element
        // started with.
        mElement.getLayoutParams().width = elementSize;
        mElement.getLayoutParams().height = elementSize;
        mElement.requestLayout();
    }

    @Override
    public int getElementSize() {
        return mElementSize;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setElevation(int elevation) {
        mElevation = elevation;
        mElement.setElevation(elevation);
    }

    @Override
    public int getElevation() {
        return mElevation;
    }

    @Override
    public void setAnimationType(String animationType) {
        // A null type is ignored and the previous type is kept.
        if (animationType != null)
            mAnimationType = animationType;
    }

    @Override
    public String getAnimationType() {
        return mAnimationType;
    }

    /**
     * Does nothing for images; they animate only through getAnimator.
     */
    @Override
    public void startAnimation() {

    }

    /**
     * Callback that receives the clicked element itself rather than its view.
     */
    public interface OnClickListener {
        void onItemClick(ImageElement element);
    }
}
