// Stand-in for Sceneform (a renderer, not rebuilt): the scene's camera.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

/**
 * The scene's camera. It only keeps its position: the stand-in SceneView always fits the
 * renderable's view into itself, whatever the camera distance.
 */
public class Camera {
    private Vector3 mWorldPosition = new Vector3();

    Camera() {
    }

    public void setWorldPosition(Vector3 position) {
        mWorldPosition = position;
    }
}
