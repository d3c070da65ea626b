// Stand-in for Sceneform (a renderer, not rebuilt): a 3D vector in scene units.
package com.google.ar.sceneform.math;

/**
 * A position or direction in scene units.
 */
public class Vector3 {
    /**
     * Only the fields exist here; Sceneform's Vector3 also has arithmetic such as add and
     * normalized.
     */
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
