// Stand-in for Sceneform (a renderer, not rebuilt): a plain view group in place of the GL scene
// view. It shows the view of each ViewRenderable node of its scene, fitted and centred, and can
// mirror what it shows to a Surface, as the recorder needs.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.ViewRenderable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scene. The view of an enabled node's ViewRenderable is added as a child, keeps its own
 * pixel size, and is scaled about its centre to fit inside this view, so it is drawn and touched
 * like any child. While resumed, every frame is also drawn into each mirroring surface.
 */
public class SceneView extends FrameLayout {
    private final Scene mScene;
    private final List<Mirror> mMirrors = new ArrayList<>();
    private boolean mResumed;
    private boolean mFrameScheduled;
    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            mFrameScheduled = false;
            for (Mirror mirror : new ArrayList<>(mMirrors)) {
                drawMirror(mirror);
            }
            scheduleFrame();
        }
    };

    public SceneView(Context context) {
        this(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScene = new Scene(this);
    }

    public Scene getScene() {
        return mScene;
    }

    /**
     * Adds the node's view when the node is enabled and has a renderable, removes it otherwise.
     */
    void showNode(Node node) {
        ViewRenderable renderable = node.getRenderable();
        if (renderable == null || renderable.getView() == null) {
            return;
        }
        View view = renderable.getView();
        if (!node.isEnabled()) {
            hideNode(node);
            return;
        }
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }

    void hideNode(Node node) {
        ViewRenderable renderable = node.getRenderable();
        if (renderable != null && renderable.getView() != null
                && renderable.getView().getParent() == this) {
            removeView(renderable.getView());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = (width - childWidth) / 2;
            int childTop = (height - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            if (childWidth > 0 && childHeight > 0) {
                float scale = Math.min(width / (float) childWidth, height / (float) childHeight);
                child.setPivotX(childWidth / 2f);
                child.setPivotY(childHeight / 2f);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    public void pause() {
        mResumed = false;
        if (mFrameScheduled) {
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            mFrameScheduled = false;
        }
    }

    public void resume() throws CameraNotAvailableException {
        mResumed = true;
        scheduleFrame();
    }

    public void destroy() {
        pause();
        mMirrors.clear();
    }

    /**
     * Draws this view, scaled, into the given rectangle of the surface on every frame until
     * stopMirroringToSurface. As in GL, the rectangle is given by its left and bottom edges.
     */
    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
        mMirrors.add(new Mirror(surface, left, bottom, width, height));
        scheduleFrame();
    }

    public void stopMirroringToSurface(Surface surface) {
        for (int i = mMirrors.size() - 1; i >= 0; i--) {
            if (mMirrors.get(i).surface == surface) {
                mMirrors.remove(i);
            }
        }
    }

    private void scheduleFrame() {
        if (mResumed && !mMirrors.isEmpty() && !mFrameScheduled) {
            mFrameScheduled = true;
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    }

    private void drawMirror(Mirror mirror) {
        if (getWidth() == 0 || getHeight() == 0 || !mirror.surface.isValid()) {
            return;
        }
        // The frame is drawn here with a software canvas; Sceneform renders mirrored frames into
        // the surface through its GL renderer.
        Canvas canvas = mirror.surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            canvas.translate(mirror.left, canvas.getHeight() - mirror.bottom - mirror.height);
            canvas.scale(mirror.width / (float) getWidth(), mirror.height / (float) getHeight());
            draw(canvas);
        } finally {
            mirror.surface.unlockCanvasAndPost(canvas);
        }
    }

    private static class Mirror {
        final Surface surface;
        final int left;
        final int bottom;
        final int width;
        final int height;

        Mirror(Surface surface, int left, int bottom, int width, int height) {
            this.surface = surface;
            this.left = left;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }
    }
}
