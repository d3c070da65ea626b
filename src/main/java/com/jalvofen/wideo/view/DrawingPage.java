/*
 * Manages one page of a drawing board. The page is a FrameLayout, sized to the board's page size,
 * that holds drawing elements, produces thumbnails of itself and supplies enter and exit
 * animators. addElement and removeElement keep mElementCollection and the layout's children in
 * step. A thumbnail is made by drawing the measured layout into an ARGB bitmap and scaling it to
 * 320x320; the result is cached in thumbnail and reused while the page is hidden. getStartAnimator
 * reveals the page and brings it to the front, and getAnimator plays the named exit animation,
 * then resets every transform and hides the page.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.animationlib.BaseViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class DrawingPage {

    SizeF mPageSize;
    FrameLayout mPageLayout;
    DrawingBoard mDrawingBoard;
    /**
     * Name of the exit animation, resolved through AdapterListBasic.GetAnimation each time
     * getAnimator runs.
     */
    String mAnimationType = "Fade Out Right";
    /**
     * Last captured 320x320 snapshot, shared by setBackground, getThumbnail and assignBackground,
     * and shown as-is whenever the page is not visible.
     */
    Bitmap thumbnail;
    /**
     * Kept in insertion order, mirroring the views that addElement put into the layout.
     */
    ArrayList<IDrawingElement> mElementCollection = new ArrayList<>();

    public DrawingPage(DrawingBoard drawingBoard) {
        mDrawingBoard = drawingBoard;
        // Read once here; initLayout sizes the layout from this value.
        mPageSize = drawingBoard.getPageSize();
        // A failure in initLayout is printed and swallowed, so the page still gets built; every
        // later method depends on mPageLayout having been created.
        try {
            initLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimationType(String animationType) {
        mAnimationType = animationType;
    }

    public String getAnimationType() {
        return mAnimationType;
    }


    public void addElement(IDrawingElement drawingElement) {
        // Elements without a view are dropped, so the collection never holds an entry that has no
        // child in the layout.
        if (drawingElement == null || drawingElement.getElement() == null)
            return;
        mElementCollection.add(drawingElement);
        mPageLayout.addView(drawingElement.getElement());
    }


    public void removeElement(IDrawingElement drawingElement) {
        mElementCollection.remove(drawingElement);
        mPageLayout.removeView(drawingElement.getElement());
    }

    public FrameLayout getmPageLayout() {
        return mPageLayout;
    }

    private void initLayout() {
        mPageLayout = new FrameLayout(mDrawingBoard.getActivity());
        // Turning clipping off lets elements, and element animations, draw past the page's edges
        // instead of being cut off.
        mPageLayout.setClipToPadding(false);
        mPageLayout.setClipChildren(false);

        // The casts truncate the size, so a width of 1280.7 becomes 1280 px.
        mPageLayout.setLayoutParams(new FrameLayout.LayoutParams((int) mPageSize.getWidth(), (int) mPageSize.getHeight()));
    }

    public void setVisible(boolean visible) {
        // GONE also removes the page from layout, and thumbnail code then falls back to the cached
        // bitmap rather than redrawing.
        if (visible)
            mPageLayout.setVisibility(View.VISIBLE);
        else mPageLayout.setVisibility(View.GONE);
    }

    public ArrayList<IDrawingElement> getmElementCollection() {
        return mElementCollection;
    }

    public void bringToFront() {
        mPageLayout.setVisibility(View.VISIBLE);
        // Reorders the page within its parent so it draws above sibling pages.
        mPageLayout.bringToFront();
    }

    public void setOnHierarchyChangeListener(ImageView imageView) {

        // Each child added or removed, such as through addElement or removeElement, schedules a
        // thumbnail refresh into imageView. This replaces any listener set earlier on the layout.
        mPageLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                setBackground(imageView);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                setBackground(imageView);
            }
        });
    }

    public void setBackground(final ImageView imageView) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one, normally the main thread.
        Handler handler = new Handler();
        // Capture runs 2500 ms after the call, once layout passes have measured the change. Each
        // call posts its own runnable, so several quick changes each trigger a capture.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPageLayout.getVisibility() == View.VISIBLE) {
                        // A layout that has not been measured reports 0 width and height, and
                        // createBitmap rejects a 0 size, so the capture is skipped until a later
                        // call.
                        if (mPageLayout.getMeasuredWidth() > 0 && mPageLayout.getMeasuredHeight() > 0) {
                            Bitmap b = Bitmap.createBitmap(mPageLayout.getMeasuredWidth(),
                                    mPageLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(b);
                            mPageLayout.draw(c);
                            // Scales and centre-crops to 320x320 and recycles b. For example, a
                            // 1280x720 page is scaled to about 569x320 and its middle 320 columns
                            // are kept.
                            thumbnail = ThumbnailUtils.extractThumbnail(b, 320, 320,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            imageView.setImageBitmap(thumbnail);
                        }
                    } else {
                        // A hidden page is not captured again; the last snapshot is shown, or
                        // nothing changes if none exists yet.
                        if (thumbnail != null)
                            imageView.setImageBitmap(thumbnail);
                    }
                } catch (Exception ex) {
                    // Any failure is only logged, and the image view keeps whatever it showed
                    // before.
                    Log.d("DrawingPage", "exception", ex);
                }
            }
        }, 2500);
    }

    public Bitmap getThumbnail() {
        // Captures lazily once and returns the same bitmap afterwards; later element changes show
        // up only after setBackground or assignBackground capture again.
        if (thumbnail == null) {
            Bitmap b = Bitmap.createBitmap(mPageLayout.getMeasuredWidth(),
                    mPageLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            mPageLayout.draw(c);
            thumbnail = ThumbnailUtils.extractThumbnail(b, 320, 320,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return thumbnail;
    }

    /**
     * Same decision as setBackground, but runs immediately on the calling thread.
     */
    public void assignBackground(ImageView imageView) {
        // Recaptures when the page is visible or when nothing is cached yet. A hidden page that
        // already has a cache reuses it, and a hidden page with no measured size sets nothing.
        if (mPageLayout.getVisibility() == View.VISIBLE || thumbnail == null) {

            if (mPageLayout.getMeasuredWidth() > 0 && mPageLayout.getMeasuredHeight() > 0) {
                Bitmap b = Bitmap.createBitmap(mPageLayout.getMeasuredWidth(),
                        mPageLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                mPageLayout.draw(c);
                thumbnail = ThumbnailUtils.extractThumbnail(b, 320, 320,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                imageView.setImageBitmap(thumbnail);
            }
        } else {
            if (thumbnail != null)
                imageView.setImageBitmap(thumbnail);
        }

    }

    public Animator getAnimator() {
        // A null type falls back to "Fade Out", not to the field's initial "Fade Out Right".
        if (mAnimationType == null)
            mAnimationType = "Fade Out";
        BaseViewAnimator baseViewAnimator = AdapterListBasic.GetAnimation(mAnimationType);
        // Names that GetAnimation does not recognise give no exit animation, and callers receive
        // null.
        if (baseViewAnimator == null)
            return null;
        baseViewAnimator.setTarget(mPageLayout);
        // The exit waits 500 ms and then runs for 1000 ms.
        baseViewAnimator.setStartDelay(500);
        baseViewAnimator.getAnimatorAgent().setDuration(1000);
        AnimatorSet animator = baseViewAnimator.getAnimatorAgent();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Undoes every transform the exit animation may have changed, so the page looks
                // normal the next time bringToFront shows it; it is then hidden.
                getmPageLayout().setAlpha(1);
                getmPageLayout().setScaleX(1);
                getmPageLayout().setScaleY(1);
                getmPageLayout().setTranslationX(0);
                getmPageLayout().setTranslationY(0);
                getmPageLayout().setRotation(0);
                getmPageLayout().setRotationY(0);
                getmPageLayout().setRotationX(0);
                getmPageLayout().setVisibility(View.GONE);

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


    public Animator getStartAnimator() {
        // With a single value, the animator runs from the current alpha to 1. Setting alpha to 0
        // first makes it 0→1, and the page stays transparent from this call until the animator
        // plays.
        final ObjectAnimator startAnimator = ObjectAnimator.ofFloat(
                getmPageLayout(), "alpha", 1f);
        getmPageLayout().setAlpha(0);
        startAnimator.setStartDelay(0);
        // 10 ms makes the reveal practically instant.
        startAnimator.setDuration(10);

        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the page visible and topmost at the moment the fade-in begins.
                bringToFront();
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
        return startAnimator;
    }
}
