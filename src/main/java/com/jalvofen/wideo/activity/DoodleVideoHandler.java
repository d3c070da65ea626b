/*
 * Runs the editing screen of a doodle-video editor for a MainActivity. It binds that activity's
 * toolbar, panel and dialog views by id, and it works on a DrawingBoard made of DrawingPage
 * objects, one of which is current at a time. Elements of several kinds are added to the current
 * page: text, SVG, animation JSON, or an image picked from the device or from the bundled raw
 * resources. Each one can be selected through enableElement, which points the shared settings and
 * font panels at that element and turns off board zoom and pan. playDrawing starts a preview, or a
 * recording when exporting, and hides the editing tools. stopPlaying and onPlayCompleted restore
 * the editor, so they must follow a play.
 */
package com.jalvofen.wideo.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.ar.sceneform.SceneView;
import com.jalvofen.wideo.Helpers.AdsBuilder.IntersHelper;
import com.jalvofen.wideo.R;
import com.jalvofen.wideo.adapter.AdapterGridHand;
import com.jalvofen.wideo.adapter.AdapterGridSectioned;
import com.jalvofen.wideo.adapter.AdapterListBasic;
import com.jalvofen.wideo.adapter.DragItemTouchHelper;
import com.jalvofen.wideo.adapter.DrawingPageAdapter;
import com.jalvofen.wideo.adapter.TypefaceAdapter;
import com.jalvofen.wideo.eventUtils.MultiTouchListener;
import com.jalvofen.wideo.seekarc.SeekArc;
import com.jalvofen.wideo.textPathView.TextPathView;
import com.jalvofen.wideo.view.AnimationElement;
import com.jalvofen.wideo.view.DrawingBoard;
import com.jalvofen.wideo.view.DrawingPage;
import com.jalvofen.wideo.view.IDrawingElement;
import com.jalvofen.wideo.view.ImageElement;
import com.jalvofen.wideo.view.SvgDrawingElement;
import com.jalvofen.wideo.view.TextDrawingElement;
import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the view references and dialogs of one editor session. The constructor must run before any
 * listener fires, because every handler reads the board, the current page and the views that
 * initComponent looks up.
 */
public class DoodleVideoHandler {

    ImageButton handChanger;

    ImageButton mAddClip;

    ImageButton mAddText;

    ImageButton mAddMusic;

    /**
     * The page that every add action writes to. It changes when a page is added or tapped in the
     * page list, and it is brought to the front again after playback.
     */
    public DrawingPage mCurrentDrawingPage;

    /**
     * The progress-bar animator made by startProgressBarAnimation. It stays null until the first
     * call. It is ended when the user starts seeking and when playback stops, so its text updates
     * do not run on.
     */
    ObjectAnimator animation = null;
    /**
     * Kept so that addAnimationFromURI can close the chooser after the document picker returns a
     * file.
     */
    AlertDialog lottieDialog = null;

    /**
     * Kept so that the list's item click can close the dialog after applying the chosen animation
     * type.
     */
    AlertDialog animationDialog = null;

    DrawingPageAdapter mAdapter;

    CardView mDrawingPagePanel;

    CardView mDrawingTools;

    RecyclerView mRecyclerView;

    private ImageButton mAddDrawingPage;

    public TextView mTextSize;

    public LinearLayout mTextColor;

    public TextView mTextTypeface;

    private SeekArc mseekArc;

    public TextView mAnimationProgressText;

    private TextView mAnimationDurationText;

    MainActivity mainActivity;

    /**
     * Closed by a bundled-asset pick and by addImageFromURI and addSVGFromURI once a picked file
     * comes back.
     */
    public AlertDialog assetDialog;

    private ImageView mPlayDrawingStopButton;

    /**
     * The board that holds all pages. It is either built fresh or passed in by the caller, and it
     * is the target of background, hand, play and stop calls.
     */
    public DrawingBoard board;

    /**
     * Scratch colours for the two colour pickers. The picker listeners overwrite them on every
     * change, and only the Ok button writes them into the board or the text element.
     */
    int backSelectedColor;
    int textSelectedColor;
    CardView progressParent;

    public AlertDialog handPickerDialog;
    /**
     * Shared by the text-colour picker and the background picker. Each Cancel handler dismisses
     * whichever dialog was created most recently through this field.
     */
    public AlertDialog colorPickerDialog;
    CardView settingsParent;
    TextView delayText;
    TextView durationText;
    SeekBar delaySeekBar;
    SeekBar elevationSeekBar;
    SeekBar durationSeekBar;

    private TextView mEditText;

    ImageButton backGroundChanger;
    ImageButton playButton;
    ImageButton exportMovieButton;
    ImageButton itemDeleteButton;
    private ImageButton animationAddButton;
    ImageButton mShowPageTool;
    private SeekBar sizeSeekBar;
    private LinearLayout sizeSeekParent;
    public TextView textAlignLeft;
    public TextView textAlignCenter;
    public TextView textAlignRight;
    /**
     * Looked up again on each playDrawing call, so it stays null until the first play.
     * startProgressBarAnimation animates this same bar.
     */
    public SeekBar playProgress;
    /**
     * Overlay shown while a movie is being recorded. stopPlaying hides it only when the recorder
     * was recording.
     */
    public FrameLayout movieRenderingDialog;
    /**
     * The element last passed to enableElement. Deselecting by a tap or by disableElement removes
     * its highlight and touch handling but keeps this reference, so the font-panel handlers can
     * still reach it.
     */
    public IDrawingElement selectedElement;
    /**
     * While an element is selected, zoom and pan are turned off here so that drag gestures reach
     * the element's MultiTouchListener, and a short tap turns them back on.
     */
    ZoomLayout topParent;
    /**
     * Default file name that is filled into the render dialog.
     */
    String movieName;

    /**
     * With no board passed in, it creates one at the given size with a single new page. Otherwise
     * it reuses the board and shows its first page, so a passed board must have at least one page.
     * progressParent is looked up first so that playback can show it later.
     */
    public DoodleVideoHandler(MainActivity mainActivity, String movieName, SizeF size, DrawingBoard drawingBoard) {
        this.mainActivity = mainActivity;
        this.movieName = movieName;
        progressParent = mainActivity.findViewById(R.id.maskview);
        if (drawingBoard == null) {
            board = new DrawingBoard(mainActivity, size);
            mCurrentDrawingPage = board.addPage();
        } else {
            board = drawingBoard;
            mCurrentDrawingPage = board.getPages().get(0);
            mCurrentDrawingPage.setVisible(true);
            mCurrentDrawingPage.bringToFront();
        }
        // Runs after board is set, because initializeDrawingBoard reads the board's background
        // colour.
        initComponent();
    }

    /**
     * Maximum press length in milliseconds that the two board touch handlers treat as a tap rather
     * than a gesture.
     */
    public int CLICK_ACTION_THRESHOLD = 100;

    /**
     * The handlers set up by the first step refer to panels that later steps look up. This works
     * only because those handlers run after all steps have finished, so every view field is bound
     * before any touch can arrive.
     */
    public void initComponent(){
        initializeDrawingBoard();
        initializePageToolBar();
        initializeSettings();
        initializeDrawingBoardToolBar();
        initializePlayBoard();
        initFontSettingPanel();
    }

    /**
     * Unlike a tap in the page list, this does not hide the previous page or make the new one
     * visible. It only raises the new page to the top.
     */
    public void setCurrentDrawingPage(DrawingPage mCurrentDrawingPage) {
        this.mCurrentDrawingPage = mCurrentDrawingPage;
        mCurrentDrawingPage.bringToFront();
    }

    public DrawingPage getCurrentDrawingPage() {
        return mCurrentDrawingPage;
    }

    private void initializeDrawingBoard() {
         mainActivity.getParentLayout().setBackgroundColor(board.getBackgroundColor());
        topParent = mainActivity.findViewById(R.id.sceneView);
        topParent.setHasClickableChildren(true);
        // A short tap on the board deselects the current element and restores zoom/pan
        topParent.setOnTouchListener((v, ev) -> {
            // Time from finger down to this event. For example, a down at 1000 ms and an up at
            // 1060 ms give 60, which is below 100, so the press counts as a tap.
            long clicDuration = ev.getEventTime() - ev.getDownTime();
            // Every touch event, not only taps, closes the page panel.
            mDrawingPagePanel.setVisibility(View.GONE);

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a short release deselects. A longer drag is left to the zoom layout for
                    // panning or zooming, and returning false lets it keep handling the event.
                    if(clicDuration < CLICK_ACTION_THRESHOLD){
                        topParent.setZoomEnabled(true);
                        topParent.setVerticalPanEnabled(true);
                        topParent.setHorizontalPanEnabled(true);
                        topParent.setHasClickableChildren(true);
                        if(selectedElement != null){
                            selectedElement.getElement().setOnTouchListener(null);
                            selectedElement.getElement().setBackground(null);
                        }
                        settingsParent.setVisibility(View.GONE);
                        mFontSettingPanel.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        });

        // The scene view needs the same tap-to-deselect handling as the zoom layout, because
        // touches that land on it do not reach that handler.
        SceneView arSceneView = mainActivity.findViewById(R.id.arSceneView);
        arSceneView.setOnTouchListener((view, motionEvent) -> {
            long clicDuration = motionEvent.getEventTime() - motionEvent.getDownTime();
            mDrawingPagePanel.setVisibility(View.GONE);
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if(clicDuration < CLICK_ACTION_THRESHOLD){
                        topParent.setZoomEnabled(true);
                        topParent.setVerticalPanEnabled(true);
                        topParent.setHorizontalPanEnabled(true);
                        topParent.setHasClickableChildren(true);
                        if(selectedElement != null){
                            selectedElement.getElement().setOnTouchListener(null);
                            selectedElement.getElement().setBackground(null);
                        }
                        settingsParent.setVisibility(View.GONE);
                        mFontSettingPanel.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        });
    }

    private void initializePageToolBar() {
        mAddDrawingPage = mainActivity.findViewById(R.id.addDrawingPage);
        // Hides the current page, then adds a new one and makes it current. The list is refreshed
        // and scrolled to the last item, so with three pages it scrolls to position 2. mAdapter is
        // assigned later in this method, before any click can happen.
        mAddDrawingPage.setOnClickListener(view -> {
            if(mCurrentDrawingPage != null){
                mCurrentDrawingPage.setVisible(false);
            }
            mCurrentDrawingPage = board.addPage();
            mAdapter.notifyDataSetChanged();
            mRecyclerView.getLayoutManager().scrollToPosition(mAdapter.getItemCount() - 1);
        });

        mRecyclerView = mainActivity.findViewById(R.id.scrollableView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new DrawingPageAdapter(mainActivity, board);
        // A page tap hides the old current page, then raises and shows the tapped page and makes
        // it the target for new elements.
        mAdapter.setOnClickListener(new DrawingPageAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, DrawingPage obj, int pos) {
                if(mCurrentDrawingPage != null){
                    mCurrentDrawingPage.setVisible(false);
                }
                obj.bringToFront();
                obj.setVisible(true);
                mCurrentDrawingPage = obj;
            }

            @Override
            public void onItemLongClick(View view, DrawingPage bookmark, int pos) {

            }

        });

        // The adapter's drag listener hands the pressed holder to this helper, and
        // DragItemTouchHelper does the reordering of mAdapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new DragItemTouchHelper(mAdapter));
        touchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.setDragListener(new DrawingPageAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only looks views up. Their listeners are attached again in enableElement for each selected
     * element, so that changes go to that element.
     */
    private void initializeSettings() {
        settingsParent = mainActivity.findViewById(R.id.settingView);

        delaySeekBar = mainActivity.findViewById(R.id.delaySeekBar);
        elevationSeekBar = mainActivity.findViewById(R.id.elevationSeekBar);
        durationSeekBar = mainActivity.findViewById(R.id.durationSeekBar);

        delayText = mainActivity.findViewById(R.id.delayText);
        durationText = mainActivity.findViewById(R.id.durationText);

        itemDeleteButton = mainActivity.findViewById(R.id.deleteButton);
        animationAddButton = mainActivity.findViewById(R.id.addAnimation);
        sizeSeekBar = mainActivity.findViewById(R.id.sizeSeekBar);
        sizeSeekParent = mainActivity.findViewById(R.id.sizeSeekParent);
    }

    private void initializePlayBoard() {
        mAnimationProgressText = mainActivity.findViewById(R.id.animationDurationText);
        mAnimationDurationText = mainActivity.findViewById(R.id.animationTotalDurationText);
        mPlayDrawingStopButton = mainActivity.findViewById(R.id.playStopButton);
        mPlayDrawingStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlaying();
            }
        });
    }

    private void initializeDrawingBoardToolBar() {
        movieRenderingDialog = mainActivity.findViewById(R.id.movieRenderingDialog);
        playButton = mainActivity.findViewById(R.id.playMovie);
        exportMovieButton = mainActivity.findViewById(R.id.exportMovie);

        mDrawingTools = mainActivity.findViewById(R.id.drawingTool);
        mDrawingPagePanel = mainActivity.findViewById(R.id.drawingPagePanel);

        mAddClip = mainActivity.findViewById(R.id.addClip);
        mAddText = mainActivity.findViewById(R.id.addText);
        mAddMusic = mainActivity.findViewById(R.id.addMusic);
        backGroundChanger = mainActivity.findViewById(R.id.backgroundChanger);

        handChanger = mainActivity.findViewById(R.id.handChanger);

        // Shows the audio handler's settings view and drops the element selection so the element
        // panels do not overlap it.
        mAddMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                mainActivity.getDoodleAudioHandler().getAudioSettingsView().setVisibility(View.VISIBLE);
                disableElement();
            }
        });

        mShowPageTool = mainActivity.findViewById(R.id.showDrawingPage);
        // Drops any selection, then toggles the page panel between shown and gone.
        mShowPageTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableElement();
                if(mDrawingPagePanel.getVisibility() == View.VISIBLE){
                    mDrawingPagePanel.setVisibility(View.GONE);
                }else{
                    mDrawingPagePanel.setVisibility(View.VISIBLE);
                }
            }
        });

        mAddClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                ShowAssetDialog();
                disableElement();
            }
        });

        mAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                showTextEnterDialog();
                disableElement();

            }
        });

        exportMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMovieRenderDialog();
            }
        });

        // Starts a preview: playDrawing with rendering set to false, which also plays the audio.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                playDrawing(null,false);
            }
        });

        backGroundChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                showColorPickerDialog("Select Background Color");
            }
        });

        handChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntersHelper.getInstance().show(mainActivity);
                showHandChangerDialog();
            }
        });
    }

    CardView mFontSettingPanel;

    private void initFontSettingPanel(){
        mFontSettingPanel = mainActivity.findViewById(R.id.fontSettingPanel);
        mTextTypeface = mainActivity.findViewById(R.id.textTypeface);
        mseekArc = mainActivity.findViewById(R.id.seekarc);
        mTextSize = mainActivity.findViewById(R.id.fontSizeText);
        mTextColor = mainActivity.findViewById(R.id.textColor);
        textAlignCenter = mainActivity.findViewById(R.id.alignCenter);
        textAlignLeft = mainActivity.findViewById(R.id.alignLeft);
        textAlignRight = mainActivity.findViewById(R.id.alignRight);

        // Relies on the selected element being a TextDrawingElement. The font panel that holds
        // this button is shown by enableElement only for text elements. The picker starts from the
        // element's current colour.
        mTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextDrawingElement textDrawingElement = null;
                if (selectedElement != null && selectedElement instanceof TextDrawingElement) {
                    textDrawingElement = (TextDrawingElement) selectedElement;
                }
                textSelectedColor = textDrawingElement.getTextColor();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
                LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
                View myView = layoutInflater.inflate(R.layout.color_picker, null);
                ColorPickerView colorPickerView = myView.findViewById(R.id.color_picker_view);
                colorPickerView.setColor(textSelectedColor, true);
                // Both listeners update the scratch colour, so a colour that is only dragged to
                // and one that is confirmed are both kept until Ok.
                colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int i) {
                        textSelectedColor = i;
                    }
                });

                colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(@ColorInt int i) {
                        textSelectedColor = i;
                    }
                });
                TextDrawingElement finalTextDrawingElement = textDrawingElement;
                // Ok writes the colour into the element and into the swatch. Cancel only closes
                // the dialog, and the element keeps its old colour.
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finalTextDrawingElement.setTxtColor(textSelectedColor);
                        mTextColor.setBackgroundColor(textSelectedColor);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        colorPickerDialog.dismiss();
                    }
                });
                alertDialog.setView(myView);
                colorPickerDialog = alertDialog.create();
                colorPickerDialog.show();
            }
        });

        mTextTypeface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initBottomSheetDialog();
            }
        });

        // Sizes below 50 are not applied. The arc is pushed back to 50, so dragging to 30 leaves
        // the element at its last size of 50 or more and moves the arc to 50.
        mseekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if (progress >= 50) {
                    mTextSize.setText(String.valueOf(progress));
                    if (selectedElement != null && selectedElement instanceof TextDrawingElement) {
                        TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                        textDrawingElement.setTextSize(progress);
                    }
                } else {
                    seekArc.setProgress(50);
                    seekArc.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        mEditText = mainActivity.findViewById(R.id.editText);
        // Opens the edit dialog filled with the selected text element's current text. With no text
        // element selected, it does nothing.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedElement != null && selectedElement instanceof TextDrawingElement) {
                    TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                    showTextEditDialog(textDrawingElement.getText(), textDrawingElement);
                }
            }
        });

        // Each of the three alignment buttons sets the alignment on a selected text element and
        // tints itself with the accent colour and the other two grey, so exactly one button looks
        // active.
        textAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedElement != null && selectedElement instanceof TextDrawingElement){
                    TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                    textDrawingElement.setTextAlignment(TextPathView.TextAlignment.Right);
                    textAlignRight.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));
                    textAlignLeft.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));
                    textAlignCenter.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));
                }
            }
        });

        textAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedElement != null && selectedElement instanceof TextDrawingElement){
                    TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                    textDrawingElement.setTextAlignment(TextPathView.TextAlignment.Center);
                    textAlignRight.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));
                    textAlignLeft.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));
                    textAlignCenter.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));

                }
            }
        });

        textAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedElement != null && selectedElement instanceof TextDrawingElement){
                    TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                    textDrawingElement.setTextAlignment(TextPathView.TextAlignment.Left);
                    textAlignRight.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));
                    textAlignLeft.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));
                    textAlignCenter.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.iconGray));

                }
            }
        });
    }

    /**
     * A new sheet is built on each click. The tapped row's font resource becomes the element's
     * typeface. The sheet closes itself only when a text element is selected.
     */
    public void initBottomSheetDialog(){
        // A new view, adapter and sheet are built on each call. The typeface names come from
        // R.array.typefaces, and the adapter reports the font resource for the tapped row.
        View view = mainActivity.getLayoutInflater().inflate(R.layout.typeface_bottomsheet, null);
        RecyclerView mTypefaceList = view.findViewById(R.id.recyclerView);
        mTypefaceList.setLayoutManager(new LinearLayoutManager(mainActivity));
        mTypefaceList.addItemDecoration(new DividerItemDecoration(mTypefaceList.getContext(), DividerItemDecoration.VERTICAL));
        TypefaceAdapter adapter = new TypefaceAdapter(mainActivity, mainActivity.getResources().getStringArray(R.array.typefaces));
        mTypefaceList.setAdapter(adapter);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mainActivity);
        bottomSheetDialog.setContentView(view);
        adapter.setOnClickListener(new TypefaceAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int fontResource, int stringResource) {
                if(selectedElement != null && selectedElement instanceof TextDrawingElement){
                    TextDrawingElement textDrawingElement = (TextDrawingElement) selectedElement;
                    textDrawingElement.setTextTypeFace(fontResource);
                    // The typeface label is drawn in the chosen font itself, as read back from the
                    // element.
                    mTextTypeface.setTypeface(textDrawingElement.getTextTypeFace());
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Builds the add dialog: three buttons for animation JSON, image and SVG sources, above a
     * four-column grid of the bundled raw assets. Picked files come back to mainActivity under the
     * matching request code, and the grid adds its picks directly.
     */
    private void ShowAssetDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View myView = layoutInflater.inflate(R.layout.asset_dialog, null);
        myView.findViewById(R.id.add_lottie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLottieSelectDialog();
                // The asset dialog is closed once the animation chooser opens, so after a file
                // comes back only lottieDialog is left open.
                assetDialog.dismiss();
            }
        });

        myView.findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is image/jpeg, and the EXTRA_MIME_TYPES extra widens the accepted types
                // to JPEG and PNG.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                mainActivity.startActivityForResult(intent, MainActivity.READ_IMAGE);
            }
        });

        myView.findViewById(R.id.add_svg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/svg+xml");
                mainActivity.startActivityForResult(intent, MainActivity.READ_SVG);
            }
        });


        RecyclerView resList = myView.findViewById(R.id.assetScrollView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL);
        resList.setLayoutManager(layoutManager);
        resList.setHasFixedSize(true);
        // Collect the bundled raw resources that are SVG or Lottie JSON files
        ArrayList<Integer> fields = new ArrayList<>();
        // Each public static field of R.raw holds a resource id. The object passed to getInt is
        // ignored for static fields.
        Field[] declaredFields = R.raw.class.getFields();
        for (int count = 0; count < declaredFields.length; count++) {
            try {
                int resourceId = declaredFields[count].getInt(declaredFields[count]);
                TypedValue value = new TypedValue();
                // Resolving references fills value.string with the resource's file path. The
                // format is everything from the first dot onward, so a path like res/raw/wave.json
                // gives .json, and only exact .svg or .json matches are kept.
                mainActivity.getResources().getValue(resourceId, value, true);
                String name = value.string.toString();
                String format = name.substring(name.indexOf("."));
                if(format.equals(".svg") ||  format.equals(".json")){
                    fields.add(resourceId);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The grid receives only resource ids. On a click the file extension is resolved again to
        // choose the element type, and a pick with any other extension adds nothing and leaves the
        // dialog open.
        AdapterGridSectioned mAdapter = new AdapterGridSectioned(mainActivity, fields);
        mAdapter.setOnItemClickListener(new AdapterGridSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Integer obj, int position) {
                TypedValue value = new TypedValue();
                mainActivity.getResources().getValue(obj, value, true);
                String name = value.string.toString();
                String format = name.substring(name.indexOf("."));
                if(format.equals(".svg")){
                    // A new SVG is added to the current page, starts its pre-animation and is
                    // selected at once. Its click listener lets a later tap select it again
                    // through enableElement.
                    SvgDrawingElement svgDrawingElement = new SvgDrawingElement(obj, mainActivity);
                    mCurrentDrawingPage.addElement(svgDrawingElement);
                    svgDrawingElement.startPreAnimation();
                    enableElement(svgDrawingElement);
                    svgDrawingElement.setOnClickListener(new SvgDrawingElement.OnClickListener() {
                        @Override
                        public void onItemClick(SvgDrawingElement obj) {
                            enableElement(obj);
                        }
                    });
                    assetDialog.dismiss();
                }
                else if(format.equals(".json")){
                    // Animation JSON is added and selected in the same way, but without the
                    // pre-animation call.
                    AnimationElement animationElement = new AnimationElement(obj, mainActivity);
                    mCurrentDrawingPage.addElement(animationElement);
                    enableElement(animationElement);
                    animationElement.setOnClickListener(new AnimationElement.OnClickListener() {
                        @Override
                        public void onItemClick(AnimationElement obj) {
                            enableElement(obj);
                        }
                    });
                    assetDialog.dismiss();
                }
            }
        });
        resList.setAdapter(mAdapter);
        alertDialog.setView(myView);
        assetDialog = alertDialog.create();
        assetDialog.show();
    }

    /**
     * Called with a document the user picked. The stream is copied through
     * mainActivity.copyResource with a .json suffix, and the element is built from the copy.
     * openInputStream throws FileNotFoundException if the uri cannot be opened, and then nothing
     * is added.
     */
    public void addAnimationFromURI(Uri uri) throws FileNotFoundException {
        if(lottieDialog != null){
            lottieDialog.dismiss();
        }
        InputStream inputStream = mainActivity.getContentResolver().openInputStream(uri);
        AnimationElement animationElement = new AnimationElement(mainActivity.copyResource(inputStream, ".json"), mainActivity);
        mCurrentDrawingPage.addElement(animationElement);
        enableElement(animationElement);
        animationElement.setOnClickListener(new AnimationElement.OnClickListener() {
            @Override
            public void onItemClick(AnimationElement obj) {
                enableElement(obj);
            }
        });
    }

    /**
     * Unlike the SVG and animation paths, the image element is built straight from the uri,
     * without copying it through copyResource.
     */
    public void addImageFromURI(Uri uri) throws FileNotFoundException {
        if(assetDialog != null){
            assetDialog.dismiss();
        }
        ImageElement imageElement = new ImageElement(uri, mainActivity);
        mCurrentDrawingPage.addElement(imageElement);
        enableElement(imageElement);
        imageElement.setOnClickListener(new ImageElement.OnClickListener() {
            @Override
            public void onItemClick(ImageElement obj) {
                enableElement(obj);
            }
        });
    }

    /**
     * Copies the picked SVG with a .svg suffix, then adds it, starts its pre-animation and selects
     * it, in the same order as a bundled SVG.
     */
    public void addSVGFromURI(Uri uri) throws FileNotFoundException {
        if(assetDialog != null){
            assetDialog.dismiss();
        }
        InputStream inputStream = mainActivity.getContentResolver().openInputStream(uri);
        SvgDrawingElement svgDrawingElement = new SvgDrawingElement(mainActivity.copyResource(inputStream, ".svg"), mainActivity);
        mCurrentDrawingPage.addElement(svgDrawingElement);
        svgDrawingElement.startPreAnimation();
        enableElement(svgDrawingElement);
        svgDrawingElement.setOnClickListener(new SvgDrawingElement.OnClickListener() {
            @Override
            public void onItemClick(SvgDrawingElement obj) {
                enableElement(obj);
            }
        });
    }

    private void showLottieSelectDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View myView = layoutInflater.inflate(R.layout.lottie_dialog_layout, null);
        Button button = myView.findViewById(R.id.browse_lottie);
        // Opens the document picker for JSON files, and the result goes to mainActivity under
        // READ_LOTTIE.
        button.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/json");
            mainActivity.startActivityForResult(intent, MainActivity.READ_LOTTIE);
        });

        Button link = myView.findViewById(R.id.navigate_link);
        // Opens a web page in any app that handles ACTION_VIEW. No chooser or handler check is
        // made here.
        link.setOnClickListener(view -> {
            mainActivity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://www.lottiefiles.com")));
        });

        alertDialog.setView(myView);
        lottieDialog = alertDialog.create();
        lottieDialog.show();

    }

    /**
     * The dialog cannot be cancelled, and its window background is transparent so the layout's own
     * shape shows. Ok with empty text hides the keyboard but keeps the dialog open and adds
     * nothing.
     */
    private void showTextEnterDialog() {
        Dialog textInsertDialog = new Dialog(mainActivity);
        textInsertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textInsertDialog.setCancelable(false);
        textInsertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textInsertDialog.setContentView(R.layout.textenter_layout);
        EditText textInputField = textInsertDialog.findViewById(R.id.textInsert);
        textInsertDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(mainActivity);
                if(!textInputField.getText().toString().isEmpty()){
                    // A non-empty entry becomes a text element on the current page and is selected
                    // at once, so the font panel opens for it.
                    TextDrawingElement textDrawingElement = new TextDrawingElement(textInputField.getText().toString(), mainActivity);
                    mCurrentDrawingPage.addElement(textDrawingElement);
                    enableElement(textDrawingElement);
                    textDrawingElement.setOnClickListener(new TextDrawingElement.OnClickListener() {
                        @Override
                        public void onItemClick(TextDrawingElement obj) {
                            enableElement(obj);
                        }
                    });
                    textInsertDialog.dismiss();
                }
            }
        });
        textInsertDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInsertDialog.dismiss();
            }
        });
        textInsertDialog.show();
    }

    /**
     * Uses the window token of the focused view. When no view has focus there is no token to pass,
     * so nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reuses the text-entry layout, filled with the current text. Ok writes the new text into the
     * element that was passed in only when it is not empty. Cancel leaves the element unchanged.
     */
    private void showTextEditDialog(String name,  TextDrawingElement textDrawingElement) {
        Dialog textInsertDialog = new Dialog(mainActivity);
        textInsertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textInsertDialog.setCancelable(false);
        textInsertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textInsertDialog.setContentView(R.layout.textenter_layout);
        EditText textInputField = textInsertDialog.findViewById(R.id.textInsert);
        textInputField.setText(name);
        textInsertDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(mainActivity);
                if(!textInputField.getText().toString().isEmpty()){
                    textDrawingElement.setText(textInputField.getText().toString());
                    textInsertDialog.dismiss();
                }
            }
        });
        textInsertDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInsertDialog.dismiss();
            }
        });
        textInsertDialog.show();
    }

    public void showHandChangerDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View myView = layoutInflater.inflate(R.layout.hand_dialog_layout, null);
        RecyclerView resList = myView.findViewById(R.id.recyclerViewHand);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL);
        resList.setLayoutManager(layoutManager);
        resList.setHasFixedSize(true);
        // The adapter receives the hand names from R.array.hands and the board's current hand
        // resource. A tap sets the board's hand to the reported Integer and closes the picker.
        AdapterGridHand mAdapter = new AdapterGridHand(mainActivity, mainActivity.getResources().getStringArray(R.array.hands), board.getHandResource());
        resList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AdapterGridSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Integer obj, int position) {
                board.setHand(obj);
                handPickerDialog.dismiss();
            }
        });
        alertDialog.setView(myView);
        handPickerDialog = alertDialog.create();
        handPickerDialog.show();

    }

    private void showColorPickerDialog(String title) {
        // The picker starts from the board's current background. Only Ok calls
        // board.setBackgroundColor with the last picked value, and Cancel only closes the dialog.
        backSelectedColor = board.getBackgroundColor();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View myView = layoutInflater.inflate(R.layout.color_picker, null);
        ColorPickerView colorPickerView = myView.findViewById(R.id.color_picker_view);
        colorPickerView.setColor(backSelectedColor, true);
        colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int i) {
                backSelectedColor = i;
            }
        });

        colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(@ColorInt int i) {
                backSelectedColor = i;
            }
        });

        alertDialog.setPositiveButton("Ok", (dialogInterface, i) -> board.setBackgroundColor(backSelectedColor));
        alertDialog.setNegativeButton("Cancel", (dialogInterface, i) -> colorPickerDialog.dismiss());
        alertDialog.setView(myView);
        colorPickerDialog = alertDialog.create();
        colorPickerDialog.show();
    }

    /**
     * The name field is filled from movieName. An empty name shows a toast and keeps the dialog
     * open. Otherwise the output becomes <cache dir>/<name>.mp4, so the name trip writes trip.mp4
     * in the app cache directory.
     */
    public void showMovieRenderDialog() {
        Dialog renderingMovieDialog = new Dialog(mainActivity);
        renderingMovieDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renderingMovieDialog.setCancelable(false);
        renderingMovieDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        renderingMovieDialog.setContentView(R.layout.movie_render_dialog);
        EditText textInputField = renderingMovieDialog.findViewById(R.id.movieName);
        textInputField.setText(movieName);
        renderingMovieDialog.findViewById(R.id.btnRender).setOnClickListener(view -> {
            if(textInputField.getText().toString().length() > 0){
                renderingMovieDialog.dismiss();
                mainActivity.getDoodleAudioHandler().getAudioSettingsView().setVisibility(View.GONE);
                String path = mainActivity.getCacheDir().getAbsolutePath();
                String name = textInputField.getText().toString();
                mainActivity.getVideoRecorder().setVideoPath(new File(path + "/" +name +".mp4"));
                movieRenderingDialog.setVisibility(View.VISIBLE);
                mainActivity.movieRenderingProgress.setVisibility(View.VISIBLE);
                mainActivity.audioMixingProgress.setVisibility(View.GONE);
                // The recorder is started only if it is not already recording. Then the board
                // plays in rendering mode, which leaves the audio silent and locks the seek bar.
                if(!mainActivity.getVideoRecorder().isRecording()){
                    mainActivity.getVideoRecorder().startRecordingVideo();
                }
                playDrawing(null,true);
            }else{
                Toast.makeText(mainActivity, "Enter valid Movie name", Toast.LENGTH_LONG).show();
            }
        });
        renderingMovieDialog.findViewById(R.id.btnCancel).setOnClickListener(view -> {
            renderingMovieDialog.dismiss();

        });
        renderingMovieDialog.show();
    }

    public void showRenderCompletedDialog(String path) {
        // Skipped while the activity is finishing, because a dialog cannot be shown for an
        // activity that is going away.
        if (!mainActivity.isFinishing()) {
            Dialog renderMovieCompletedDialog = new Dialog(mainActivity);
            renderMovieCompletedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            renderMovieCompletedDialog.setCancelable(true);
            renderMovieCompletedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            renderMovieCompletedDialog.setContentView(R.layout.render_completed_layout);
            TextView moviePath = renderMovieCompletedDialog.findViewById(R.id.moviePathText);
            moviePath.setText(path);
            renderMovieCompletedDialog.findViewById(R.id.playMovie).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(path);
                    // The file is shared through a FileProvider uri whose authority is the package
                    // name plus .provider, with read permission granted. If no app can open it,
                    // the exception is swallowed, and the dialog closes in both cases.
                    Uri movieUri = FileProvider.getUriForFile(mainActivity.getApplicationContext(), mainActivity.getApplicationContext().getPackageName() + ".provider", file);
                    intent.setDataAndType(movieUri, "video/mp4");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        Intent chooser = Intent.createChooser(intent, "Open Movie");
                        mainActivity.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {

                    }
                    renderMovieCompletedDialog.dismiss();
                }
            });
            renderMovieCompletedDialog.findViewById(R.id.shareMovie).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the video as EXTRA_STREAM. It starts an activity only when
                    // resolveActivity finds a handler, and it closes the dialog either way.
                    Intent shareIntent = ShareCompat.IntentBuilder.from(mainActivity).getIntent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    File file = new File(path);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(mainActivity.getApplicationContext(), mainActivity.getApplicationContext().getPackageName() + ".provider", file));
                    shareIntent.setType("video/mp4");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (shareIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                        mainActivity.startActivity(shareIntent);
                    }
                    renderMovieCompletedDialog.dismiss();
                }
            });
            renderMovieCompletedDialog.show();
        }
    }

    /**
     * A null argument changes nothing. The previous element loses its highlight and touch
     * listener, and the new one gets the shapelay outline and a MultiTouchListener. Board zoom and
     * pan are turned off so its gestures move the element. The settings bars are filled from the
     * element before new listeners are attached.
     */
    public void enableElement(IDrawingElement drawingItem){
        if(drawingItem != null) {
            if (selectedElement != null) {
                selectedElement.getElement().setOnTouchListener(null);
                selectedElement.getElement().setBackground(null);
            }
            mDrawingPagePanel.setVisibility(View.GONE);
            selectedElement = drawingItem;
            selectedElement.getElement().setBackground(mainActivity.getDrawable(R.drawable.shapelay));
            selectedElement.getElement().setOnTouchListener(new MultiTouchListener());
            topParent.setZoomEnabled(false);
            topParent.setVerticalPanEnabled(false);
            topParent.setHorizontalPanEnabled(false);
            topParent.setHasClickableChildren(true);
            settingsParent.setVisibility(View.VISIBLE);
            delaySeekBar.setProgress(drawingItem.getAnimationStartDelay());
            elevationSeekBar.setProgress(drawingItem.getElevation());
            durationSeekBar.setProgress(drawingItem.getAnimationDuration());
            sizeSeekBar.setProgress(drawingItem.getElementSize());
            durationText.setText(String.valueOf(drawingItem.getAnimationDuration()) + "s");
            delayText.setText(String.valueOf(drawingItem.getAnimationStartDelay()) + "s");
            mFontSettingPanel.setVisibility(View.GONE);
            // Listeners are replaced on each selection and capture drawingItem, so edits reach
            // this element even if the selection changes later. The label follows the bar live,
            // and the delay is written only when the finger lifts.
            delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progressChangedValue = 0;

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressChangedValue = progress;
                    delayText.setText(String.valueOf(progressChangedValue) + "s");
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    drawingItem.setAnimationStartDelay(progressChangedValue);
                }
            });

            // Same pattern as the delay bar: the label shows seconds live, and the duration is
            // committed on release.
            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progressChangedValue = 0;

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressChangedValue = progress;
                    durationText.setText(String.valueOf(progressChangedValue) + "s");
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    drawingItem.setAnimationDuration(progressChangedValue);
                }
            });

            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes not made by the user, such as the setProgress call above or the snap
                    // below, are ignored. For example, a drag to 250 resets the bar to 300, and
                    // the element keeps its last size of 300 or more.
                    if (!fromUser) {
                        return;
                    }
                    if (progress >= 300) {
                        drawingItem.setElementSize(progress);
                    } else {
                        seekBar.setProgress(300);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Elevation is applied live on every change the user makes.
            elevationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        drawingItem.setElevation(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            itemDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the captured element from the page that is current at the moment of
                    // the click, then hides both element panels.
                    mCurrentDrawingPage.removeElement(drawingItem);
                    settingsParent.setVisibility(View.GONE);
                    mFontSettingPanel.setVisibility(View.GONE);
                }
            });

            animationAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnimationDialog();
                }
            });

            // The size bar is shown for every element kind. The font panel is shown only for text.
            sizeSeekParent.setVisibility(View.VISIBLE);
            if (drawingItem instanceof TextDrawingElement) {
                TextDrawingElement textDrawingElement = (TextDrawingElement) drawingItem;
                mTextColor.setBackgroundColor(textDrawingElement.getTextColor());
                mTextTypeface.setTypeface(textDrawingElement.getTextTypeFace());
                mFontSettingPanel.setVisibility(View.VISIBLE);
                mseekArc.setProgress(textDrawingElement.getTextSize());
                // All three alignment buttons are reset to grey first, so a button left
                // highlighted by a previous element does not stay lit. Then only the one that
                // matches the element is tinted with the accent colour.
                for (View align : new View[]{textAlignLeft, textAlignCenter, textAlignRight}) {
                    align.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity, R.color.iconGray));
                }
                if (textDrawingElement.getTextAlignment() == TextPathView.TextAlignment.Center) {
                    textAlignCenter.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));
                }
                if (textDrawingElement.getTextAlignment() == TextPathView.TextAlignment.Left) {
                    textAlignLeft.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));
                }
                if (textDrawingElement.getTextAlignment() == TextPathView.TextAlignment.Right) {
                    textAlignRight.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity,
                            R.color.colorAccent));
                }
            }
        }
    }

    /**
     * Hides both element panels and removes the highlight and gesture handling of the selected
     * element. Board zoom and pan stay off until a short tap turns them back on.
     */
    private void disableElement() {
        mFontSettingPanel.setVisibility(View.GONE);
        settingsParent.setVisibility(View.GONE);
        if(selectedElement != null){
            selectedElement.getElement().setOnTouchListener(null);
            selectedElement.getElement().setBackground(null);
        }
    }

    private void playDrawing(View view, final Boolean rendering) {
        disableElement();
        playProgress = mainActivity.findViewById(R.id.playProgress);
        // While rendering, touches on the progress bar are consumed so the user cannot seek
        playProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rendering;
            }
        });
        // Raises the zoom layout's Z so the board is drawn above the surrounding panels during
        // playback. onPlayCompleted sets it back to 0.
        topParent.setTranslationZ(500f);
        settingsParent.setVisibility(View.GONE);
        mDrawingTools.setVisibility(View.GONE);
        mDrawingPagePanel.setVisibility(View.GONE);
        progressParent.setVisibility(View.VISIBLE);
        playProgress.setMax(100);
        playProgress.setProgress(0);
        // Plays from offset 0. The rendering flag decides the audio: a render hides the audio
        // settings, and a preview starts the audio.
        board.play(rendering, 0);
        mainActivity.getDoodleAudioHandler().setVisibilityAudioControls(View.INVISIBLE);
        if(rendering){
            mainActivity.getDoodleAudioHandler().getAudioSettingsView().setVisibility(View.GONE);
        }else{
            mainActivity.getDoodleAudioHandler().playAudio();
        }
        long totalDuration = board.getTotalAnimationDuration();
        // Formats the total as mm:ss. For example, 125000 ms gives 2 minutes mod 60 and 125
        // seconds mod 60, shown as 02:05. The minutes wrap past 59.
        mAnimationDurationText.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(totalDuration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(totalDuration) % TimeUnit.MINUTES.toSeconds(1)));

        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            long seekProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress = progress;
                // Converts a 0 to 100 bar position to milliseconds using integer division. A 12345
                // ms total gives 123 ms per step, so position 50 maps to 6150 ms, shown as 00:06,
                // and position 100 maps to 12300.
                long value = (totalDuration / 100) * progress;
                mAnimationProgressText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(value) % TimeUnit.MINUTES.toSeconds(1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                board.animatorSet.getCurrentPlayTime();
                // Ends the progress animation so that it does not move the bar while the user
                // drags it.
                if (animation != null) {
                    animation.end();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking ends the board's animator set and restarts it at the chosen offset in
                // preview mode. board.isSeekbar is true only around the end and restart calls. The
                // audio, if there is a handler, jumps to the same millisecond.
                long value = (totalDuration / 100) * seekProgress;
                board.isSeekbar = true;
                board.animatorSet.end();
                board.play(false, value);
                if(mainActivity.getDoodleAudioHandler() != null){
                    mainActivity.getDoodleAudioHandler().seekTo((int) value);
                }
                board.isSeekbar = false;
            }
        });
    }

    public void stopPlaying() {
        // Stops recording only when a recorder exists and is recording. A failure while stopping
        // is logged, and the rest of the teardown still runs.
        if (mainActivity.getVideoRecorder() != null && mainActivity.getVideoRecorder().isRecording()) {
            try{
                mainActivity.getVideoRecorder().stopRecordingVideo();
            }catch(Exception e){
                e.printStackTrace();
            }
            movieRenderingDialog.setVisibility(View.GONE);
        }
        // The board, the progress animation and the screen layout are restored in that order, and
        // onPlayCompleted shows the editing tools again.
        board.stop();
        if (animation != null) {
            animation.end();
        }
        onPlayCompleted();

    }

    /**
     * Needs playProgress, which is set by playDrawing. It animates the bar from 0 to 100 linearly
     * over the given duration, and each step writes the elapsed mm:ss label using the same
     * per-step conversion as the seek bar. A non-zero playTime jumps ahead, so a duration of 10000
     * with a playTime of 4000 starts the bar at 40.
     */
    public void startProgressBarAnimation(long duration, long playTime) {
        animation = ObjectAnimator.ofInt(playProgress, "progress", 0, 100);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                long value = (duration / 100) * progress;
                mAnimationProgressText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(value) % TimeUnit.MINUTES.toSeconds(1)));
            }
        });
        animation.start();
        if(playTime != 0){
           animation.setCurrentPlayTime(playTime);
        }
    }

    public void showAnimationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View myView = layoutInflater.inflate(R.layout.animation_layout, null);
        alertDialog.setTitle("Select Animation");

        RecyclerView recyclerView = myView.findViewById(R.id.animationList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Reached from the button that enableElement wires, so an element is selected. The adapter
        // receives that element's current animation type, and a tapped entry becomes its new type.
        AdapterListBasic mAdapter = new AdapterListBasic(mainActivity, selectedElement.getAnimationType());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AdapterListBasic.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String obj, int pos) {
                selectedElement.setAnimationType(obj);
                animationDialog.dismiss();
            }
        });

        alertDialog.setView(myView);
        animationDialog = alertDialog.create();
        animationDialog.show();
    }

    public void onPlayCompleted() {
        // Reverses what playDrawing changed: the Z is set back to 0, the progress bar is hidden,
        // and the current page is raised again. The page panel and the tools are shown, the music
        // stops and the audio controls come back.
        topParent.setTranslationZ(0f);
        progressParent.setVisibility(View.GONE);
        mCurrentDrawingPage.bringToFront();
        mDrawingPagePanel.setVisibility(View.VISIBLE);
        mDrawingTools.setVisibility(View.VISIBLE);
        mainActivity.getDoodleAudioHandler().stopMusic();
        mainActivity.getDoodleAudioHandler().setVisibilityAudioControls(View.VISIBLE);
    }
}
