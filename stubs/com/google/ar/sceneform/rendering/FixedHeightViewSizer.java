// Stand-in for Sceneform (a renderer, not rebuilt): sizes a view to a fixed height in scene units.
package com.google.ar.sceneform.rendering;

/**
 * Keeps the view's height at a fixed number of scene units, its width following the view's aspect
 * ratio. The stand-in SceneView fits the view into itself, which is what a two-unit height seen
 * from one unit away amounts to.
 */
public class FixedHeightViewSizer implements ViewSizer {
    private final float mHeight;

    public FixedHeightViewSizer(float heightMeters) {
        mHeight = heightMeters;
    }
}
