// Stand-in for Sceneform (a renderer, not rebuilt): how a ViewRenderable is sized in the scene.
package com.google.ar.sceneform.rendering;

/**
 * Sizes a ViewRenderable in scene units.
 */
public interface ViewSizer {
}
