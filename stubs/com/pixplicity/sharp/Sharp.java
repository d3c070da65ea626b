/*
 * Stand-in for the Sharp SVG library (com.pixplicity.sharp), which no registry serves: only the
 * calls the app makes, written from its callers. The SVG is parsed and rendered by AndroidSVG.
 */
package com.pixplicity.sharp;

import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Loads an SVG and shows it in an ImageView.
 */
public class Sharp {

    private final Resources mResources;
    private final int mResourceId;

    private Sharp(Resources resources, int resourceId) {
        mResources = resources;
        mResourceId = resourceId;
    }

    public static Sharp loadResource(Resources resources, int resourceId) {
        return new Sharp(resources, resourceId);
    }

    /**
     * Parses the SVG on the calling thread (callers use a background thread) and sets it on the
     * view from the main thread. A picture needs a software layer to be drawn.
     */
    public void into(final ImageView imageView) {
        final PictureDrawable drawable;
        try {
            drawable = new PictureDrawable(SVG.getFromResource(mResources, mResourceId).renderToPicture());
        } catch (SVGParseException ex) {
            throw new RuntimeException(ex);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setImageDrawable(drawable);
            }
        });
    }
}
