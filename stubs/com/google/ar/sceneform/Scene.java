// Stand-in for Sceneform (a renderer, not rebuilt): the node tree a SceneView shows.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera and the nodes put into the scene. Each node's renderable view is shown by the
 * owning SceneView.
 */
public class Scene {
    private final SceneView mView;
    private final Camera mCamera = new Camera();
    private final List<Node> mChildren = new ArrayList<>();

    Scene(SceneView view) {
        mView = view;
    }

    public Camera getCamera() {
        return mCamera;
    }

    SceneView getView() {
        return mView;
    }

    /**
     * Package-private here; in Sceneform addChild is public, comes from NodeParent, and also sets
     * the node's parent.
     */
    void addChild(Node node) {
        if (!mChildren.contains(node)) {
            mChildren.add(node);
        }
        mView.showNode(node);
    }

    void removeChild(Node node) {
        mChildren.remove(node);
        mView.hideNode(node);
    }
}
