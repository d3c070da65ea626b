/*
 * Describes a single element on a page for Gson. Its type, text styling, size, content path,
 * elevation and animation timing are stored as flat fields, and each setter simply stores its
 * value with no checks. The start delay, elevation and duration start at 0, 300 and 3. Because
 * Gson builds instances through the implicit no-arg constructor, these defaults also survive a
 * load from JSON that lacks those keys.
 */
package com.jalvofen.wideo.model;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.jalvofen.wideo.textPathView.TextPathView;

public class DrawingElement {

    /**
     * Gson stores these constants by name. Renaming one makes saved files with the old name load
     * with a null type.
     */
    public  enum DrawingElementType{
        SvgDrawingElement,
        TextDrawingElement,
        ImageDrawingElement,
        AnimationDrawingElement,
    }

    /**
     * Null until setElementType is called, or after a load whose name doesn't match a constant.
     */
    @SerializedName("element_type")
    private DrawingElementType m_ElementType;

    @SerializedName("animation_type")
    String mAnimationType;

    /**
     * Uses integer android.graphics.Rect coordinates, while pages use float RectF.
     */
    @SerializedName("element_size")
    Rect mElementSize;

    @SerializedName("text")
    String mText; //Text drawing element

    @SerializedName("text_size")
    int mTextSize;

    @SerializedName("text_typeface")
    int mTypeFace;

    @SerializedName("text_color")
    int mTextColor;

    /**
     * This enum is also stored by constant name, so the same renaming rule applies to it.
     */
    @SerializedName("text_alignment")
    TextPathView.TextAlignment mtextAlignment;

    @SerializedName("element_start_delay")
    int mAnimationStartDelay = 0;

    /**
     * The 300 default is kept when a saved file has no element_elevation key.
     */
    @SerializedName("element_elevation")
    int mElevation = 300;

    @SerializedName("content_path")
    String mContentPath;

    /**
     * Starts at 3 and stays 3 when a loaded file lacks the key.
     */
    @SerializedName("element_animation_duration")
    int mAnimationDuration = 3;

    public void setElementType(DrawingElementType m_elementType) {
        this.m_ElementType = m_elementType;
    }

    public DrawingElementType getElementType() {
        return m_ElementType;
    }

    public void setElementSize(Rect mElementSize) {
        this.mElementSize = mElementSize;
    }

    /**
     * Returns the stored Rect itself, so changing it changes this element.
     */
    public Rect getElementSize() {
        return mElementSize;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextTypeface(int textTypeface) {
        this.mTypeFace = textTypeface;
    }

    public int getTextTypeface() {
        return mTypeFace;
    }

    public void setTextColor(int m_textColor) {
        this.mTextColor = m_textColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextAlignment(TextPathView.TextAlignment m_textAlignment) {
        this.mtextAlignment = m_textAlignment;
    }

    public TextPathView.TextAlignment getTextAlignment() {
        return mtextAlignment;
    }

    public void setAnimationStartDelay(int animationStartDelay) {
        this.mAnimationStartDelay = animationStartDelay;
    }

    public int getAnimationStartDelay() {
        return mAnimationStartDelay;
    }

    public void setElevation(int mElevation) {
        this.mElevation = mElevation;
    }

    public int getElevation() {
        return mElevation;
    }

    public void setContentPath(String mContentPath) {
        this.mContentPath = mContentPath;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public void setAnimationDuration(int mAnimationDuration) {
        this.mAnimationDuration = mAnimationDuration;
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public void setAnimationType(String animationType) {
        this.mAnimationType = animationType;
    }

    public String getAnimationType() {
        return mAnimationType;
    }
}
