/*
 * Models a whole drawing project for Gson: its name, pages, page size, board colour, sound and
 * record paths, and hand resource. LoadDrawingBoard reads a JSON file back into an instance, and
 * save writes pretty-printed JSON inside the project folder. The JSON keys come from the
 * @SerializedName values, so fields can be renamed freely, but changing a key string stops
 * existing files from loading that value.
 */
package com.jalvofen.wideo.model;

import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DrawingDocument {
    @SerializedName("document_name")
    String m_documentName;

    /**
     * Null until addPage or a load creates it, so getPages may return null.
     */
    @SerializedName("pages")
    ArrayList<DrawingDocumentPage> m_pages;

    /**
     * Gson stores the RectF through its left, top, right and bottom fields.
     */
    @SerializedName("page_size")
    RectF m_pageSize = null;

    public void setPageSize(RectF mPageSize) {
        m_pageSize = mPageSize;
    }

    /**
     * Defaults to 0 when it was never set or is missing from the loaded JSON.
     */
    @SerializedName("board_color")
    int mBoardColor;

    public void setBoardColor(int mBoardColor) {
        this.mBoardColor = mBoardColor;
    }

    public int getBoardColor() {
        return mBoardColor;
    }

    public void setDocumentName(String documentName) {
        m_documentName = documentName;
    }

    @SerializedName("sound_path")
    String mSoundPath;

    @SerializedName("hand_resource")
    int mHandResource;

    @SerializedName("record_path")
    String mRecordPath;

    public RectF getPageSize() {
        return m_pageSize;
    }

    public int getHandResource() {
        return mHandResource;
    }

    public String getSoundPath() {
        return mSoundPath;
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    public void setSoundPath(String mSoundPath) {
        this.mSoundPath = mSoundPath;
    }

    public void setRecordPath(String mRecordPath) {
        this.mRecordPath = mRecordPath;
    }

    public void setHandResource(int mHandResource) {
        this.mHandResource = mHandResource;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove pages change this
     * document.
     */
    public ArrayList<DrawingDocumentPage> getPages() {
        return m_pages;
    }

    //utility to load a drawing board from disk
    public static DrawingDocument LoadDrawingBoard(File jsonFile) {
        try {
            FileReader reader = new FileReader(jsonFile);
            BufferedReader buffreader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            // Reads line by line and adds "\n" after each line, which changes line endings but not
            // the JSON it holds.
            String current_line = buffreader.readLine();
            while (current_line != null) {
                builder.append(current_line);
                builder.append("\n");
                current_line = buffreader.readLine();
            }
            buffreader.close();

            Gson gson = new GsonBuilder().create();
            String json_text = builder.toString();
            // Gson uses the implicit no-arg constructor, so keys missing from the file leave
            // m_pageSize null and the ints at 0. Empty input yields null.
            return gson.fromJson(json_text, DrawingDocument.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void addPage(DrawingDocumentPage page) {
        // The list is created lazily, so a document without pages serialises without a pages key.
        if (m_pages == null)
            m_pages = new ArrayList<DrawingDocumentPage>();

        m_pages.add(page);
    }

    /**
     * jsonPath is the project folder. The file goes inside it, named after the folder: for a
     * folder demo, that is demo/demo.json. The folder must already exist; false tells that the
     * write failed.
     */
    public boolean save(File jsonPath) {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        // Gson skips null fields by default, so unset paths or a missing page size are left out of
        // the file.
        String jsonDoc = gson.toJson(this);

        return writeToFile(jsonDoc, new File(jsonPath + "/" + jsonPath.getName() + ".json"));
    }

    /**
     * FileOutputStream truncates an existing file, so each save fully replaces the previous JSON.
     * Any exception, including a missing folder, becomes false.
     */
    private Boolean writeToFile(String data, File file) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    new FileOutputStream(file))) {
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
