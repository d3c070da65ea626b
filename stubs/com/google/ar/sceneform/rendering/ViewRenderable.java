// Stand-in for Sceneform (a renderer, not rebuilt): an Android view put into a scene.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.CompletableFuture;

/**
 * Renderable made of an Android view. The SceneView that shows its node adds this view to itself,
 * so it is drawn, measured and touched as an ordinary child.
 */
public class ViewRenderable {

    /** Where the view sits on its node vertically; the stand-in scene centres it. */
    public enum VerticalAlignment {
        CENTER
    }

    /** Where the view sits on its node horizontally; the stand-in scene centres it. */
    public enum HorizontalAlignment {
        CENTER
    }

    private final View mView;
    private VerticalAlignment mVerticalAlignment = VerticalAlignment.CENTER;
    private HorizontalAlignment mHorizontalAlignment = HorizontalAlignment.CENTER;
    private ViewSizer mSizer;

    private ViewRenderable(View view) {
        mView = view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return mView;
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    /**
     * Kept here but never read; in Sceneform the sizer decides the view's size in the scene, and a
     * DpToMetersViewSizer is the default.
     */
    public void setSizer(ViewSizer sizer) {
        mSizer = sizer;
    }

    /**
     * Builds a ViewRenderable. As with the real renderer, the build completes later: the future is
     * completed on the main looper, after the calling task returns.
     */
    public static class Builder {
        private View mView;

        /**
         * The context is ignored here; Sceneform's builder also has a form that takes a layout
         * resource id.
         */
        public Builder setView(Context context, View view) {
            mView = view;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> future = new CompletableFuture<>();
            ViewRenderable renderable = new ViewRenderable(mView);
            new Handler(Looper.getMainLooper()).post(() -> future.complete(renderable));
            return future;
        }
    }
}
