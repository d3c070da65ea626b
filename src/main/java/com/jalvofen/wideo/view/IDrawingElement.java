/*
 * Defines the contract for items placed on a DrawingPage. Each item exposes its view, its timing,
 * size, elevation and bounds, a named animation type, an animator and a stream of its source
 * content.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.View;

import java.io.InputStream;

public interface IDrawingElement {

     View getElement();
     /**
      * Both timing values are in whole seconds; implementations convert them to milliseconds when
      * they build animators.
      */
     void setAnimationStartDelay(int durationSec);
     void setAnimationDuration(int durationSec);
     int getAnimationStartDelay();
     int getAnimationDuration();
     void setElementSize(int elementSize);
     int getElementSize();
     Rect getBounds();
     Animator getAnimator();
     InputStream getElementFile();
     void startAnimation();
    void setElevation(int elevation);
    int getElevation();
    void setAnimationType(String animationType);
    String getAnimationType();
}
