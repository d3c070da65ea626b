/*
 * Holds the pages of an animated drawing project and drives three jobs over them: playing one
 * sequential animation, saving the project to a folder, and loading it back. The order of mpages
 * is the order in which pages play, are saved and are reloaded, and each page's layout is attached
 * to the activity's parent layout as it is added. Saving copies element and audio files into the
 * project folder under random names and records them in a DrawingDocument. Loading reads that
 * document on an AsyncTask and posts view changes to the UI thread.
 */
package com.jalvofen.wideo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SizeF;
import android.view.View;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.WideoSession;
import com.jalvofen.wideo.activity.MainActivity;
import com.jalvofen.wideo.model.DrawingDocument;
import com.jalvofen.wideo.model.DrawingDocumentPage;
import com.jalvofen.wideo.model.DrawingElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.UUID;

public class DrawingBoard {
    private String mSoundPath;
    private String mRecordPath;
    /**
     * Read only when playback ends: if true, the end of the animation is treated like auto-play,
     * so an active recording is stopped and merged instead of reporting completion.
     */
    public Boolean isSeekbar = false;
    ListIterator<DrawingPage> iterator;
    public MainActivity mainActivity;
    /**
     * Starts as white and is written into the saved document as the board color;
     * setBackgroundColor replaces it and also repaints the parent layout.
     */
    int mBackgroundColor = Color.WHITE;
    /**
     * Lazily built cache of the hand image scaled to the canvas; setHand clears it so the next
     * getHandBitmap call decodes the new resource.
     */
    private Bitmap handBitmap;
    int mHandResource = R.drawable.handpen;
    /**
     * Taken from the constructor, replaced by the document's size in LoadBoard, and written into
     * both the document and every page when saving.
     */
    private SizeF mPageSize;
    /**
     * Only the no-argument addPage sets this field; pages added with addPage(DrawingPage) or
     * removed with removePage leave it unchanged.
     */
    private DrawingPage mCurrentPage;
    /**
     * The set built by the latest play call; stop ends it, and play also publishes it through
     * WideoSession.
     */
    public AnimatorSet animatorSet;
    public ArrayList<DrawingPage> mpages = new ArrayList<>();

    public DrawingBoard(MainActivity activity, SizeF pagesize) {
        mainActivity = activity;
        this.mPageSize = pagesize;
    }

    /**
     * Creates a page for this board, attaches its layout to the parent layout, makes it the
     * current page and appends it, so the page plays and is saved last. This touches the view
     * tree, so it belongs on the UI thread.
     */
    public DrawingPage addPage() {
        DrawingPage drawingPage = new DrawingPage(this);
        getActivity().getParentLayout().addView(drawingPage.getmPageLayout());
        this.mCurrentPage = drawingPage;
        this.mpages.add(drawingPage);
        return drawingPage;
    }

    /**
     * Attaches and appends a page that already exists without making it current; the loader posts
     * this to the UI thread once for each page in the document.
     */
    public void addPage(DrawingPage drawingPage) {
        getActivity().getParentLayout().addView(drawingPage.getmPageLayout());
        this.mpages.add(drawingPage);
    }

    public void setBackgroundColor(int color) {
        // A value of 0 is fully transparent black; it is treated as no color, so neither the field
        // nor the layout changes.
        if (color != 0) {
            mBackgroundColor = color;
            getActivity().getParentLayout().setBackgroundColor(mBackgroundColor);
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setHand(int resource) {
        // Android resource ids are never 0, so 0 means keep the current hand; any other id drops
        // the cached bitmap so it is rebuilt from the new resource.
        if (resource != 0){
            handBitmap = null;
            mHandResource = resource;
        }
    }

    public int getHandResource() {
        return mHandResource;
    }

    /**
     * Hides the page at position, detaches its layout and drops it from the list, then picks a
     * neighbour to show. With pages [A, B, C], removing position 1 takes C, which has shifted into
     * that slot; removing position 2 finds nothing at 2 and steps back to B. A position at or past
     * the end does nothing. A negative position passes the first check, so it must not be passed
     * in.
     */
    public void removePage(int position) {
        DrawingPage page = null;
        DrawingPage nextPage = null;
        if (position < mpages.size()){
            page = mpages.get(position);
        }
        if (page != null){
            page.setVisible(false);
            mainActivity.getParentLayout().removeView(page.mPageLayout);
            if (mpages.size() > position) {
                mpages.remove(position);
            }

            // The list is already one shorter here, so the same index now points at the page that
            // followed the removed one.
            if (position < mpages.size()){
                nextPage = mpages.get(position);
            } else {
                position--;
                if (position >= 0 && position < mpages.size()){
                    nextPage = mpages.get(position);
                }
            }

            // The neighbour is shown only when the removed page was the handler's current page; if
            // it was the last remaining page, nextPage stays null and the handler is not updated.
            if (mainActivity.getDoodleVideoHandler().getCurrentDrawingPage() == page){
                if (nextPage != null){
                    nextPage.setVisible(true);
                    mainActivity.getDoodleVideoHandler().setCurrentDrawingPage(nextPage);
                }
            }
        }
    }

    public SizeF getPageSize()
    {
        return mPageSize;
    }

    public String getSoundPath() {
        return mSoundPath;
    }
    public String getRecordPath() {
        return mRecordPath;
    }

    public void setSoundPath(String destFullPath) {
        this.mSoundPath = destFullPath;
    }
    public void setRecordPath(String destFullPath) {
        this.mRecordPath = destFullPath;
    }

    public MainActivity getActivity() {
        return mainActivity;
    }

    public ArrayList<DrawingPage> getPages() {
        return mpages;
    }

    /**
     * Rebuilds the whole animation from scratch on every call, so edits to pages or elements since
     * the last play are picked up. A nonzero currentPlaytime seeks into the new set, which is how
     * playback resumes from a position.
     */
    public void play(final boolean autoPlay, long currentPlaytime) {
        if (animatorSet != null && animatorSet.isRunning()) {
            stop();
        }
        ArrayList<Animator> animatorArrayList = new ArrayList<>();

        for (DrawingPage drawingPage : mpages) {
            // Every page and element view starts hidden, so only the animators decide what appears
            // and when; without this, content from an earlier run would stay on screen.
            drawingPage.setVisible(false);
            ArrayList<IDrawingElement> drawingElementArrayList = drawingPage.getmElementCollection();
            for (IDrawingElement drawingElement : drawingElementArrayList) {
                View view = drawingElement.getElement();
                view.setVisibility(View.INVISIBLE);
            }
        }

        animatorSet = new AnimatorSet();
        // The chain order is each page's start animator, then its elements in collection order,
        // then the page's own animator. Elements with no animator are skipped, while the two page
        // animators are always added, so they must not be null.
        for (DrawingPage drawingPage : getPages()) {
            animatorArrayList.add(drawingPage.getStartAnimator());

            ArrayList<IDrawingElement> drawingElementArrayList = drawingPage.getmElementCollection();
            for (IDrawingElement drawingElement : drawingElementArrayList) {
                Animator itemAnimator = drawingElement.getAnimator();
                if (itemAnimator != null) {
                    animatorArrayList.add(itemAnimator);
                }
            }
            animatorArrayList.add(drawingPage.getAnimator());
        }

        animatorSet.playSequentially(animatorArrayList);
        // Seeking happens after start and only on API 26 (O) or later. On older versions the set
        // plays from zero, but the progress bar is still given currentPlaytime.
        animatorSet.start();
        WideoSession.setAnimatorSet(animatorSet);
        if (currentPlaytime != 0){
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    animatorSet.setCurrentPlayTime(currentPlaytime);
                }
            } catch (Exception ex) {
                Log.d("DrawingBoard", "exception", ex);
            }
        }

        // The progress bar is driven from the same total duration, so it runs in step with the
        // set.
        mainActivity.getDoodleVideoHandler().startProgressBarAnimation(animatorSet.getTotalDuration(), currentPlaytime);

        // The listener is added after start, so only its end callback does anything here; stop()
        // calls end(), which also leads to this callback.
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // In auto-play or seekbar mode, the end of the animation stops an active recording
                // and merges audio with the video. Failures are only logged. In any other mode,
                // completion is reported to the handler.
                if (autoPlay || isSeekbar) {
                    if (mainActivity.getVideoRecorder().isRecording()){
                        try {
                            mainActivity.getVideoRecorder().stopRecordingVideo();
                            mainActivity.MergeAudioVideo();
                        } catch (Exception ex) {
                            Log.d("DrawingBoard", "exception", ex);
                        }
                    }
                } else {
                    mainActivity.getDoodleVideoHandler().onPlayCompleted();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void stop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * Sums the durations in the same order play chains them. Because the set plays sequentially,
     * the total matches play's total. For example, a page with a 500 ms start, two elements of
     * 1000 ms and 2000 ms, and a 300 ms page animator gives 3800.
     */
    public long getTotalAnimationDuration(){
        long total = 0;
        for (DrawingPage drawingPage : getPages()) {
            total += drawingPage.getStartAnimator().getTotalDuration();

            ArrayList<IDrawingElement> drawingElementArrayList = drawingPage.getmElementCollection();
            for (IDrawingElement drawingElement : drawingElementArrayList) {
                Animator itemAnimator = drawingElement.getAnimator();
                if (itemAnimator != null) {
                    total += itemAnimator.getTotalDuration();
                }
            }
            total += drawingPage.getAnimator().getTotalDuration();
        }
        return total;
    }

    /**
     * Expects a project folder that holds a JSON file named after the folder; for a folder named
     * MyProj that is MyProj/MyProj.json. If the file is missing or cannot be parsed, the method
     * returns without showing progress or changing any page.
     */
    public void LoadBoard(File file) {
        String projectDetailsFilePath = String.valueOf(file);
        String projectName = file.getName();

        File projectInfoFile = new File(projectDetailsFilePath + "/" + projectName + ".json");
        if (projectInfoFile.exists()) {
            final DrawingDocument document = DrawingDocument.LoadDrawingBoard(projectInfoFile);
            if (document != null) {
                setBackgroundColor(document.getBoardColor());
                setHand(document.getHandResource());
            }

            if (document != null) {
                // The canvas is resized to the document's page size before any page is created, so
                // pages and elements are built against the saved size.
                mPageSize = new SizeF(document.getPageSize().width(), document.getPageSize().height());
                mainActivity.setCanvasSize(mPageSize);
                AsyncTask<File, Void, Boolean> loadFileTask = new AsyncTask<File, Void, Boolean>() {
                    @Override
                    public void onPreExecute() {
                        mainActivity.getLoadProgress().setVisibility(View.VISIBLE);
                    }

                    // Runs on the worker thread. Any exception is logged and true is still
                    // returned, so onPostExecute always runs and the board is set up even after a
                    // partial load.
                    @Override
                    public Boolean doInBackground(File... files) {
                        try {
                            loadPagesAndResources(document, file);
                        } catch (Exception ex) {
                            Log.e("DrawingBoard", "exception", ex);
                        }
                        return true;
                    }

                    // Back on the UI thread, every loaded page is hidden before the activity wires
                    // its components and sound handler to this board and resets the zoom.
                    @Override
                    public void onPostExecute(Boolean loadCompleted) {
                        mainActivity.getLoadProgress().setVisibility(View.INVISIBLE);

                        for (DrawingPage page : mpages) {
                            page.setVisible(false);
                        }

                        mainActivity.initComponent(DrawingBoard.this);
                        mainActivity.initSoundHandler(DrawingBoard.this);
                        mainActivity.resetZoomLayout();
                    }
                };
                // Called without arguments; the background step uses the captured file and
                // document rather than the varargs.
                loadFileTask.execute();
            }
        }
    }

    /**
     * Runs off the UI thread: it builds pages and elements here and posts each addPage or
     * addElement through runOnUiThread. Because these posts queue in order, a page is attached
     * before its elements are added to it. Each element is wrapped in its own try, so a missing
     * file or a failed copy skips that element and the rest still load.
     */
    public void loadPagesAndResources(DrawingDocument document, File file) throws Exception {
        for (DrawingDocumentPage page : document.getPages()) {
            final DrawingPage drawingPage = new DrawingPage(this);
            drawingPage.setAnimationType(page.getAnimationType());

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addPage(drawingPage);
                }
            });

            if (page.getElements() != null) {
                for (DrawingElement element : page.getElements()) {
                    try {
                        // The stream stays null when the element has no content path; a text
                        // element never uses it, while the file-backed types pass it on to
                        // copyResource.
                        InputStream inputStream = null;
                        if (element.getContentPath() != null) {
                            inputStream = new FileInputStream(new File(String.valueOf(file) + "/" + element.getContentPath()));
                        }

                        // The four type checks are independent ifs; an element whose type matches
                        // none of them is read but never created.
                        if (element.getElementType() == DrawingElement.DrawingElementType.SvgDrawingElement) {
                            // The asset is copied through the activity into a new file with a .svg
                            // extension, and the element is built from that copy rather than from
                            // the project folder.
                            final SvgDrawingElement svgElement = new SvgDrawingElement(mainActivity.copyResource(inputStream, ".svg"), mainActivity, element.getElementSize());
                            svgElement.setOnClickListener(new SvgDrawingElement.OnClickListener() {
                                @Override
                                public void onItemClick(SvgDrawingElement drawingElement) {
                                    if (drawingElement != null){
                                        if (mainActivity != null){
                                            if (mainActivity.getDoodleVideoHandler() != null){
                                                mainActivity.getDoodleVideoHandler().enableElement(drawingElement);
                                            }
                                        }
                                    }
                                }
                            });

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (svgElement != null) {
                                        drawingPage.addElement(svgElement);
                                        // The pre-animation starts only after the element has been
                                        // added to the page on the UI thread.
                                        svgElement.startPreAnimation();
                                    }
                                }
                            });

                            // An elevation of exactly 300 leaves the element's own elevation as
                            // constructed; any other stored value is applied. The same rule is
                            // used for every element type below.
                            if (element.getElevation() != 300) {
                                svgElement.setElevation(element.getElevation());
                            }
                            svgElement.setAnimationDuration(element.getAnimationDuration());
                            svgElement.setAnimationStartDelay(element.getAnimationStartDelay());
                            svgElement.setAnimationType(element.getAnimationType());
                        }

                        if (element.getElementType() == DrawingElement.DrawingElementType.AnimationDrawingElement) {
                            final AnimationElement animationElement = new AnimationElement(mainActivity.copyResource(inputStream, ".json"), mainActivity, element.getElementSize());
                            animationElement.setOnClickListener(new AnimationElement.OnClickListener() {
                                @Override
                                public void onItemClick(AnimationElement drawingElement) {
                                    if (mainActivity != null){
                                        if (mainActivity.getDoodleVideoHandler() != null){
                                            mainActivity.getDoodleVideoHandler().enableElement(drawingElement);
                                        }
                                    }
                                }
                            });

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingPage.addElement(animationElement);
                                }
                            });

                            if (element.getElevation() != 300) {
                                animationElement.setElevation(element.getElevation());
                            }
                            animationElement.setAnimationDuration(element.getAnimationDuration());
                            animationElement.setAnimationStartDelay(element.getAnimationStartDelay());
                            animationElement.setAnimationType(element.getAnimationType());
                        }

                        if (element.getElementType() == DrawingElement.DrawingElementType.ImageDrawingElement) {
                            final ImageElement imageElement = new ImageElement(mainActivity.copyResource(inputStream, ".png"), mainActivity, element.getElementSize());
                            imageElement.setOnClickListener(new ImageElement.OnClickListener() {
                                @Override
                                public void onItemClick(ImageElement drawingElement) {
                                    if (mainActivity != null){
                                        if (mainActivity.getDoodleVideoHandler() != null){
                                            mainActivity.getDoodleVideoHandler().enableElement(drawingElement);
                                        }
                                    }
                                }
                            });

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingPage.addElement(imageElement);
                                }
                            });

                            if (element.getElevation() != 300) {
                                imageElement.setElevation(element.getElevation());
                            }
                            imageElement.setAnimationDuration(element.getAnimationDuration());
                            imageElement.setAnimationStartDelay(element.getAnimationStartDelay());
                            imageElement.setAnimationType(element.getAnimationType());
                        }

                        if (element.getElementType() == DrawingElement.DrawingElementType.TextDrawingElement) {
                            // Text elements carry their content in the document instead of a file,
                            // so they are built from the stored text, size and style fields.
                            final TextDrawingElement textDrawingElement = new TextDrawingElement(element.getText(), mainActivity, element.getElementSize());

                            // A typeface of 0 keeps the element's default typeface; color, size
                            // and alignment are always applied.
                            if (element.getTextTypeface() != 0) {
                                textDrawingElement.setTextTypeFace(element.getTextTypeface());
                            }
                            textDrawingElement.setTxtColor(element.getTextColor());
                            textDrawingElement.setTextSize(element.getTextSize());
                            textDrawingElement.setTextAlignment(element.getTextAlignment());

                            textDrawingElement.setOnClickListener(new TextDrawingElement.OnClickListener() {
                                @Override
                                public void onItemClick(TextDrawingElement drawingElement) {
                                    if (mainActivity != null){
                                        if (mainActivity.getDoodleVideoHandler() != null){
                                            mainActivity.getDoodleVideoHandler().enableElement(drawingElement);
                                        }
                                    }
                                }
                            });

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingPage.addElement(textDrawingElement);
                                }
                            });

                            if (element.getElevation() != 300) {
                                textDrawingElement.setElevation(element.getElevation());
                            }
                            textDrawingElement.setAnimationDuration(element.getAnimationDuration());
                            textDrawingElement.setAnimationStartDelay(element.getAnimationStartDelay());
                            textDrawingElement.setAnimationType(element.getAnimationType());
                        }
                    } catch (Exception ex) {
                        Log.e("DrawingBoard", "exception_loadPageResources", ex);
                    }
                }
            }
        }

        // Audio files are restored only after all pages have been queued; failures there are
        // printed and do not stop loading.
        loadSoundFiles(document, file);

        // This pauses the worker thread for three seconds, which delays onPostExecute and the
        // component setup by the same amount.
        Thread.sleep(3000);
    }


    /**
     * All failures are logged rather than thrown; false tells the caller that the project was not
     * written.
     */
    public boolean Save(File file) {
        // Builds the DrawingDocument in memory, copies each referenced file into the folder as it
        // goes, and writes the document only at the end.
        try {
            DrawingDocument document = new DrawingDocument();

            // Audio is copied first so that its relative paths are already set on the document
            // when the document is written.
            saveSoundFiles(file, document);

            //  save page size.
            document.setPageSize(new RectF(0, 0, mPageSize.getWidth(), mPageSize.getHeight()));

            //  save canvas color
            document.setBoardColor(mBackgroundColor);
            // The hand is stored as a resource id, and the loader later passes it to setHand,
            // which ignores 0.
            document.setHandResource(mHandResource);

            for (DrawingPage drawingPage : mpages) {
                DrawingDocumentPage page = new DrawingDocumentPage();
                page.setPageSize(new RectF(0, 0, mPageSize.getWidth(), mPageSize.getHeight()));
                page.setAnimationType(drawingPage.getAnimationType());

                ArrayList<IDrawingElement> drawingElementArrayList = drawingPage.getmElementCollection();
                for (IDrawingElement drawingElement : drawingElementArrayList) {
                    DrawingElement element = new DrawingElement();

                    // The extension matches what the loader asks copyResource for when it reads
                    // the file back. Text elements keep an empty extension, as does any element
                    // whose type is none of the four, and such an element is also saved with no
                    // type.
                    String extension = "";
                    if (drawingElement instanceof SvgDrawingElement) {
                        // If drawingElement is a svg element:
                        element.setElementType(DrawingElement.DrawingElementType.SvgDrawingElement);
                        extension = ".svg";
                    } else if (drawingElement instanceof ImageElement) {
                        // If drawingElement is a image element:
                        element.setElementType(DrawingElement.DrawingElementType.ImageDrawingElement);
                        extension = ".png";
                    } else if (drawingElement instanceof AnimationElement) {
                        // If drawingElement is an animation element:
                        extension = ".json";
                        element.setElementType(DrawingElement.DrawingElementType.AnimationDrawingElement);
                    } else if (drawingElement instanceof TextDrawingElement) {
                        element.setElementType(DrawingElement.DrawingElementType.TextDrawingElement);
                        TextDrawingElement textDrawingElement = (TextDrawingElement) drawingElement;

                        element.setText(textDrawingElement.getText());
                        element.setTextTypeface(textDrawingElement.getTypeFaceResource());
                        element.setTextSize(textDrawingElement.getTextSize());
                        element.setTextColor(textDrawingElement.getTextColor());
                        element.setTextAlignment(textDrawingElement.getTextAlignment());
                    }

                    if (drawingElement.getElementFile() != null) {
                        // Each file gets a fresh random name, so saving twice into the same folder
                        // writes new copies rather than overwriting earlier ones. The path is
                        // recorded only when the copy succeeds, so a failed copy saves the element
                        // without content.
                        String fileName = UUID.randomUUID().toString() + extension;
                        if (copyResource(new File(String.valueOf(file) + "/" + fileName), drawingElement.getElementFile())) {
                            element.setContentPath("/" + fileName);
                        }
                    }
                    element.setAnimationType(drawingElement.getAnimationType());
                    element.setElevation(drawingElement.getElevation());
                    element.setAnimationStartDelay(drawingElement.getAnimationStartDelay());
                    element.setAnimationDuration(drawingElement.getAnimationDuration());
                    element.setElementSize(drawingElement.getBounds());

                    page.addElement(element);
                }
                document.addPage(page);
            }
            // If writing the document fails, the method returns false before any thumbnail is
            // written.
            if (!document.save(file)) {
                return false;
            }

            //  save the first page preview as thumbnail
            Bitmap pageThumbnail = mpages.get(0).getThumbnail();
            if (pageThumbnail != null) {
                String path = file + "/thumbnail.png";
                // A thumbnail that fails to write is only logged, so Save still returns true.
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    pageThumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception ex) {
                    Log.d("DrawingBoard", "exception_thumbnail", ex);
                }
            }
        } catch (Exception ex) {
            Log.d("DrawingBoard", "exception", ex);
            return false;
        }
        return true;
    }

    /**
     * Restores the music track and the voice recording by copying each stored relative path from
     * the project folder into a new .mp3 through the activity; a path that is missing from the
     * document leaves the current value unchanged.
     */
    private void loadSoundFiles(DrawingDocument document, File file) {
        try {
            if (document.getSoundPath() != null) {
                // If the sound copy throws, the shared catch also skips the recording below.
                File mSoundFile = mainActivity.copyResource(new FileInputStream(new File(String.valueOf(file) + "/" + document.getSoundPath())), ".mp3");
                setSoundPath(mSoundFile.getPath());
            }

            if (document.getRecordPath() != null) {
                File mRecordFile = mainActivity.copyResource(new FileInputStream(new File(String.valueOf(file) + "/" + document.getRecordPath())), ".mp3");
                setRecordPath(mRecordFile.getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each existing audio file from the audio handler is copied into the project folder under a
     * random .mp3 name, and its path is recorded only if the copy succeeds. A missing file or a
     * failed copy leaves that path unset in the document.
     */
    private void saveSoundFiles(File file, DrawingDocument document) {
        File mSoundFile = mainActivity.getDoodleAudioHandler().getSoundFile();
        File mRecordFile = mainActivity.getDoodleAudioHandler().getRecordFile();
        if (mSoundFile != null && mSoundFile.exists()) {
            String fileName = UUID.randomUUID().toString() + ".mp3";
            if (copyResource(new File(String.valueOf(file) + "/" + fileName), mSoundFile)) {
                document.setSoundPath("/" + fileName);
            }
        }

        if (mRecordFile != null && mRecordFile.exists()) {
            String fileName = UUID.randomUUID().toString() + ".mp3";
            if (copyResource(new File(String.valueOf(file) + "/" + fileName), mRecordFile)) {
                document.setRecordPath("/" + fileName);
            }
        }
    }

    /**
     * Copies the stream into destFile in 1024-byte chunks until read returns -1. The caller keeps
     * ownership of the stream, which this method does not close.
     */
    private boolean copyResource(File destFile, InputStream resource) {
        try (FileOutputStream mFileOutputStream = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;

            while ((len = resource.read(buf)) != -1) {
                mFileOutputStream.write(buf, 0, len);
            }
            mFileOutputStream.flush();
            mFileOutputStream.close();
        } catch (Exception ex) {
            Log.d("DrawingBoard", "exception_copyResource", ex);
            return false;
        }
        return true;
    }

    /**
     * Copies one file to another in 1024-byte chunks, and try-with-resources closes both streams.
     * Any I/O failure returns false, which can leave a partly written destination.
     */
    private boolean copyResource(File destFile, File resource) {
        try (FileOutputStream mFileOutputStream = new FileOutputStream(destFile);
             FileInputStream inputStream = new FileInputStream(resource)) {
            byte[] buf = new byte[1024];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                mFileOutputStream.write(buf, 0, len);
            }
            mFileOutputStream.flush();
            mFileOutputStream.close();
            inputStream.close();
        } catch (Exception ex) {
            Log.d("DrawingBoard", "exception_copyResource", ex);
            return false;
        }
        return true;
    }

    /**
     * Decodes the hand resource at most once per setHand call and falls back to the built-in hand
     * image if decoding yields null. The result is scaled to fit within the canvas size at the
     * time of this first call, and later calls return that cached bitmap.
     */
    public Bitmap getHandBitmap() {
        if (handBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), getHandResource());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.handpen);
            }
            SizeF canvasSize = mainActivity.getCanvasSize();
            handBitmap = resize(bitmap, (int) canvasSize.getWidth(), (int) canvasSize.getHeight());
        }
        return handBitmap;
    }

    /**
     * Scales the image to the largest size that fits inside maxWidth by maxHeight while keeping
     * its aspect ratio, enlarging it if needed. A 200x100 image in a 1080x1920 box has ratio 2.0
     * against 0.5625, so the width stays 1080 and the height becomes 540. A 100x200 image has
     * ratio 0.5, which is below 0.5625, so the height stays 1920 and the width becomes 960. If
     * either bound is zero or negative, the image is returned unchanged.
     */
    private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }


}
