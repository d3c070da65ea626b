// Stand-in for Sceneform (a renderer, not rebuilt): a node that carries a renderable into a scene.
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ViewRenderable;

/**
 * A node of the scene. Once it has both a parent scene and a renderable, the renderable's view is
 * shown by the scene's SceneView; setEnabled(false) hides it.
 */
public class Node {
    private Scene mScene;
    private ViewRenderable mRenderable;
    private String mName;
    private boolean mEnabled = true;

    /**
     * Only a Scene can be a parent here; Sceneform's Node takes any NodeParent, so nodes can also
     * nest under nodes.
     */
    public void setParent(Scene scene) {
        if (mScene != null && mScene != scene) {
            mScene.removeChild(this);
        }
        mScene = scene;
        if (scene != null) {
            scene.addChild(this);
        }
    }

    Scene getScene() {
        return mScene;
    }

    public void setRenderable(ViewRenderable renderable) {
        if (mScene != null) {
            mScene.getView().hideNode(this);
        }
        mRenderable = renderable;
        if (mScene != null) {
            mScene.getView().showNode(this);
        }
    }

    ViewRenderable getRenderable() {
        return mRenderable;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mScene != null) {
            mScene.getView().showNode(this);
        }
    }

    boolean isEnabled() {
        return mEnabled;
    }
}
