// Stand-in for ARCore (a renderer, not rebuilt): the exception SceneView.resume() declares.
package com.google.ar.core.exceptions;

/**
 * Thrown when the camera cannot be acquired. The stand-in scene uses no camera, so it is never
 * thrown; callers still handle it.
 */
public class CameraNotAvailableException extends Exception {

    public CameraNotAvailableException() {
        super();
    }

    public CameraNotAvailableException(String message) {
        super(message);
    }
}
