/*
 * Stand-in for the Sharp SVG library (com.pixplicity.sharp), which no registry serves: only the
 * calls the app makes, written from its callers. The SVG is parsed and rendered by AndroidSVG.
 */
package com.pixplicity.sharp;

import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Loads an SVG as a drawable.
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
     * Parses the SVG on the calling thread into a picture. A view shows it on a software layer.
     */
    public PictureDrawable getDrawable() {
        try {
            return new PictureDrawable(SVG.getFromResource(mResources, mResourceId).renderToPicture());
        } catch (SVGParseException ex) {
            throw new RuntimeException(ex);
        }
    }
}
