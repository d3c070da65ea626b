/*
 * Holds one page of a drawing document: its own page size, an ordered list of elements and an
 * animation type string, all serialised with the enclosing DrawingDocument. The element list is
 * created lazily, so getElements returns null for a page with no elements, and elements keep the
 * order in which addElement was called.
 */
package com.jalvofen.wideo.model;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DrawingDocumentPage {
    @SerializedName("page_size")
    RectF m_pageSize;

    /**
     * The order of elements is kept in the JSON array and restored in the same order on load.
     */
    @SerializedName("page_elements")
    ArrayList<DrawingElement> m_drawingElements;

    @SerializedName("animation_type")
    String mAnimationType;

    public void addElement(DrawingElement drawingElement){
        // Creates the list lazily, so it stays null, and is left out of the JSON, until the first
        // element is added.
        if(m_drawingElements == null){
            m_drawingElements = new ArrayList<DrawingElement>();
        }

        m_drawingElements.add(drawingElement);
    }

    /**
     * Returns the live list, or null if nothing was added, and edits to it change the page
     * directly.
     */
    public ArrayList<DrawingElement> getElements() {
        return m_drawingElements;
    }

    public void setPageSize(RectF m_pageSize) {
        this.m_pageSize = m_pageSize;
    }

    public void setAnimationType(String animationType) {
        this.mAnimationType = animationType;
    }

    public String getAnimationType() {
        return mAnimationType;
    }
}
