/*
 * Hosts the doodle editor: it reads a canvas preset and project name from the launching intent,
 * derives the canvas size plus the recording quality and orientation, and wraps a code-built
 * FrameLayout as a Sceneform ViewRenderable shown in a SceneView that the video recorder is
 * attached to. The video and audio handlers are created here and reached through getters, and
 * picker results are routed to them in onActivityResult. Lifecycle callbacks pause, resume and
 * tear down the session, the scene and the music player, and onDestroy removes the cache folder
 * that copyResource fills. Going back offers to save the board into a uniquely named project
 * folder before finishing.
 */
package com.jalvofen.wideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SizeF;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.FixedHeightViewSizer;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.jalvofen.wideo.Helpers.AdsBuilder.BannerHelper;
import com.jalvofen.wideo.R;
import com.jalvofen.wideo.WideoSession;
import com.jalvofen.wideo.utility.AudioVideoMerge;
import com.jalvofen.wideo.utility.VideoRecorder;
import com.jalvofen.wideo.view.DrawingBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_ID_PERMISSIONS = 1;
    /**
     * Project name from the intent; passed to DoodleVideoHandler and used as the folder name when
     * the project is saved on back press.
     */
    String mMovieName = "";
    public ProgressBar loadProgress;
    /**
     * Set in onCreate by getCanvasSize(String), which returns a size on every path, or replaced
     * later through setCanvasSize.
     */
    SizeF canvasSize;
    /**
     * Built in code rather than inflated; it becomes the view inside the scene's renderable, so
     * what is added to it is what the SceneView draws.
     */
    FrameLayout parentLayout;
    public SceneView sceneView;
    DoodleVideoHandler doodleVideoHandler;
    DoodleAudioHandler doodleAudioHandler;
    public LinearLayout movieRenderingProgress, audioMixingProgress;
    /**
     * Request codes matched in onActivityResult to route a picked Lottie file, image or SVG to the
     * video handler.
     */
    public static final int READ_LOTTIE = 24;
    public static final int READ_IMAGE = 25;
    public static final int READ_SVG = 26;
    /**
     * Written as a side effect of getCanvasSize or setCanvasSize and handed to the recorder in
     * onCreate.
     */
    int videoQuality, videoOrientation;
    private VideoRecorder videoRecorder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //for hiding notification bar
        setContentView(R.layout.activity_main);


        // The check does not wait for an answer; loading continues whether or not the permission
        // is granted.
        CheckStoragePermission();

        loadProgress = findViewById(R.id.loadProgress);


        parentLayout = new FrameLayout(this);
        // Name of a saved project file, looked up under the app's files directory in the
        // doodly_project folder.
        String fileName = getIntent().getStringExtra("FileName");
        mMovieName = getIntent().getStringExtra(DoodleMainActivity.moiveName);

        canvasSize = getCanvasSize(getIntent().getStringExtra(DoodleMainActivity.canvasSize));
        String appFolderPath = getFilesDir() + "";
        File file = new File(appFolderPath + "/doodly_project/" + fileName);

        // Handlers are created here only when the file is missing or loading throws; in both cases
        // initComponent gets null as the board.
        if (file.exists()) {
            DrawingBoard drawingBoard;

            try {
                drawingBoard = new DrawingBoard(MainActivity.this, canvasSize);
                drawingBoard.LoadBoard(file);
            } catch (Exception e) {
                e.printStackTrace();
                initComponent(null);
                doodleAudioHandler = new DoodleAudioHandler(this);
            }
        } else {
            initComponent(null);

            doodleAudioHandler = new DoodleAudioHandler(this);
        }
        // Gives the parent layout the canvas size in pixels, for example 1920 by 1080 for the
        // landscape presets.
        if (canvasSize != null) {
            parentLayout.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            (int) canvasSize.getWidth(),
                            (int) canvasSize.getHeight()
                    )
            );
        }
        sceneView = findViewById(R.id.arSceneView);

        // The scene view gets a fixed pixel size chosen by aspect: a 1080 by 1920 TikTok canvas is
        // taller than wide, so it gets 720 by 1280.
        if (canvasSize != null) {
            if (canvasSize.getWidth() > canvasSize.getHeight()) {
                sceneView.setLayoutParams(new FrameLayout.LayoutParams(1280, 720));
            } else {
                sceneView.setLayoutParams(new FrameLayout.LayoutParams(720, 1280));
            }
        }
        // The renderable is built asynchronously; the node is added to the scene only when the
        // build completes, so the layout may appear a moment after onCreate returns.
        ViewRenderable.builder()
                .setView(this, getParentLayout())
                .build()
                .thenAccept(
                        (renderable) -> {
                            Node node = new Node();
                            node.setParent(sceneView.getScene());
                            node.setRenderable(renderable);
                            node.setName("Helloworld");
                            renderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER);
                            renderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER);
                            // Fixes the rendered height at 2.0 world units and scales the width by
                            // the layout's aspect ratio.
                            renderable.setSizer(new FixedHeightViewSizer(2.0f));
                            node.setEnabled(true);
                            sceneView.requestLayout();
                        });

        // Places the camera one unit in front of the origin, where the node with the centred
        // renderable sits.
        sceneView.getScene().getCamera().setWorldPosition(new Vector3(0f, 0f, 1.0f));

        videoRecorder = new VideoRecorder();
        // Must follow getCanvasSize in onCreate, because that call is what fills videoQuality and
        // videoOrientation.
        videoRecorder.setVideoQuality(videoQuality, videoOrientation);
        videoRecorder.setSceneView(sceneView);

        movieRenderingProgress = findViewById(R.id.movieRenderingProgress);
        audioMixingProgress = findViewById(R.id.soundMixingProgress);
        RelativeLayout bannerLayout= findViewById(R.id.banner);
        BannerHelper.instance().show(this,bannerLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces any existing video handler; null is passed when there is no loaded board.
     */
    public void initComponent(DrawingBoard drawingBoard) {

        doodleVideoHandler = new DoodleVideoHandler(this, mMovieName, canvasSize
                , drawingBoard);
    }

    /**
     * Needs a non-null board, since the sound and recording paths are read from it before the
     * audio files are loaded.
     */
    public void initSoundHandler(DrawingBoard drawingBoard) {
        doodleAudioHandler = new DoodleAudioHandler(this);
        doodleAudioHandler.loadAudioFiles(drawingBoard.getSoundPath(), drawingBoard.getRecordPath());
    }

    public VideoRecorder getVideoRecorder() {
        return videoRecorder;
    }

    /**
     * Toggling visibility from gone back to visible makes the view request a fresh layout while
     * leaving it visible.
     */
    public void resetZoomLayout() {
        View v = findViewById(R.id.sceneView);
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a preset label to a canvas size and, as a side effect, sets videoOrientation and
     * videoQuality; a null or unknown label falls back to a 1920 by 1080 landscape canvas at
     * 1080p.
     */
    public SizeF getCanvasSize(String canvasType) {
        if (canvasType == null) {
            videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
            videoQuality = CamcorderProfile.QUALITY_1080P;
            return new SizeF(1920f, 1080f);
        } else {
            switch (canvasType) {
                case "TikTok (1080p)":
                    videoOrientation = Configuration.ORIENTATION_PORTRAIT;
                    videoQuality = CamcorderProfile.QUALITY_1080P;
                    return new SizeF(1080f, 1920f);

                // The 720p TikTok preset keeps the 1080 by 1920 canvas and lowers only the
                // recording quality to 720p.
                case "TikTok (720p)":
                    videoOrientation = Configuration.ORIENTATION_PORTRAIT;
                    videoQuality = CamcorderProfile.QUALITY_720P;
                    return new SizeF(1080f, 1920f);

                case "YouTube (1080p)":
                case "Vimeo (1080p)":
                    videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    videoQuality = CamcorderProfile.QUALITY_1080P;
                    return new SizeF(1920f, 1080f);

                case "YouTube (720p)":
                // Although labelled 16X9, this preset shares the 1920 by 1080 landscape canvas
                // with YouTube and Facebook at 720p quality.
                case "Instagram (16X9)":
                case "Facebook (720p)":
                    videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    videoQuality = CamcorderProfile.QUALITY_720P;
                    return new SizeF(1920f, 1080f);

                default:
                    videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    videoQuality = CamcorderProfile.QUALITY_1080P;
                    return new SizeF(1920f, 1080f);
            }
        }
    }

    /**
     * Orientation follows the aspect ratio: 1080 by 1920 gives portrait and 1920 by 1080 gives
     * landscape, while quality is set to 1080p in both branches.
     */
    public void setCanvasSize(SizeF canvasSize) {
        this.canvasSize = canvasSize;
        if (canvasSize.getWidth() > canvasSize.getHeight()) {
            videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
            videoQuality = CamcorderProfile.QUALITY_1080P;

        } else {
            videoOrientation = Configuration.ORIENTATION_PORTRAIT;
            videoQuality = CamcorderProfile.QUALITY_1080P;
        }
    }

    public SizeF getCanvasSize() {
        return canvasSize;
    }

    public DoodleVideoHandler getDoodleVideoHandler() {
        return doodleVideoHandler;
    }


    public FrameLayout getParentLayout() {
        return parentLayout;
    }

    public DoodleAudioHandler getDoodleAudioHandler() {
        return doodleAudioHandler;
    }


    /**
     * Each branch acts only on a successful result with non-null data; request codes are checked
     * independently, so exactly one branch matches a given code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An audio pick; a read failure is only logged, with no message to the user.
        if(requestCode == DoodleAudioHandler.READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null) {

                try {
                    doodleAudioHandler.loadFile(data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // For the visual pickers any exception is caught and reported with a toast, leaving the
        // canvas unchanged.
        if(requestCode == READ_LOTTIE && resultCode == Activity.RESULT_OK) {
            if(data != null) {

                try {
                    doodleVideoHandler.addAnimationFromURI(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this,"Unexpected error occurs while adding Animation", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }

        if(requestCode == READ_IMAGE && resultCode == Activity.RESULT_OK) {
            if(data != null) {

                try {
                    doodleVideoHandler.addImageFromURI(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this,"Unexpected error occurs while adding Image", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }

        if(requestCode == READ_SVG && resultCode == Activity.RESULT_OK) {
            if(data != null) {

                try {
                    doodleVideoHandler.addSVGFromURI(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this,"Unexpected error occurs while adding SVG", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also stops playing music, but onResume does not restart it.
        WideoSession.pause();
        if (sceneView != null) {
            sceneView.pause();
        }
        if (doodleAudioHandler != null) {
            doodleAudioHandler.stopMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WideoSession.resume();
        if (sceneView != null) {
            try {
                sceneView.resume();
            } catch (CameraNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The session is destroyed before the superclass call; the temporary project folder is then
     * deleted along with any resources copied into it.
     */
    @Override
    public void onDestroy() {
        WideoSession.destroy();
        super.onDestroy();
        deleteTempDirectory();
        if (sceneView != null) {
            sceneView.destroy();
        }
        if (doodleAudioHandler != null) {
            doodleAudioHandler.cleanMusicPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks whether to save the project; No finishes at once and discards unsaved work.
        new AlertDialog.Builder(this)
                .setTitle("Save As Project?")
                .setMessage("Do you want to save your movie project?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = getFilesDir() + "";
                        File file = new File(path + "/doodly_project");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Projects live in files/doodly_project/<movie name>; a new name creates
                        // that folder directly.
                        file = new File(file + "/" + mMovieName);
                        if (!file.exists()) {
                            file.mkdirs();
                        } else {
                            // An existing name gets a numeric suffix: if Trip and Trip1 already
                            // exist, the loop stops at Trip2, the first free name.
                            int i = 1;
                            while (file.exists()) {
                                try {
                                    file = new File(path + "/doodly_project/" + mMovieName + i);
                                    i++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // A single-level mkdir suffices because the doodly_project parent was
                            // created above.
                            file.mkdir();
                        }
                        // The board is written off the UI thread; the activity finishes only after
                        // the write has succeeded.
                        new AsyncTask<File, Void, Boolean>() {
                            @Override
                            public void onPreExecute() {
                                loadProgress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public Boolean doInBackground(File... files) {
                                try {
                                    // The board writes itself into the chosen folder; any
                                    // exception is reported as a false result.
                                    return doodleVideoHandler.board.Save(files[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            public void onPostExecute(Boolean aBoolean) {
                                Toast toast = Toast.makeText(MainActivity.this, aBoolean ? "Project saved successfully" : "Project could not be saved", Toast.LENGTH_LONG);
                                toast.show();
                                loadProgress.setVisibility(View.INVISIBLE);
                                // A failed save keeps the editor open, so the work is not lost.
                                if (aBoolean) {
                                    finish();
                                }
                            }
                        }.execute(file);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

    }

    /**
     * Called when rendering a recording ends: hides the rendering dialog, shows the canvas again
     * and lets the handler finish playback and show the completion dialog.
     */
    public void done(String recordingName) {
        doodleVideoHandler.movieRenderingDialog.setVisibility(View.GONE);
        getParentLayout().setVisibility(View.VISIBLE);
        getDoodleVideoHandler().onPlayCompleted();
        getDoodleVideoHandler().showRenderCompletedDialog(recordingName);
    }

    /**
     * Hands the file the recorder last wrote to AudioVideoMerge and starts it.
     */
    public void MergeAudioVideo() {
       new AudioVideoMerge(this, new File(videoRecorder.getVideoPath().getAbsolutePath())).execute();
    }


    /**
     * When the user has already denied the permission once, a dialog links to the app's settings
     * page instead of asking again.
     */
    private void CheckStoragePermission() {
        String[] storagePermission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Storage Permission");
                alertDialog.setMessage("Storage permission is required in order to provider movie rendering feature, please enable permission in app settings");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings intent targets this app's own package details page.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.jalvofen.wideo"));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            } else {
                // Asks with request code 2 when no rationale is needed, including on the first
                // request.
                ActivityCompat.requestPermissions(
                        this,
                        storagePermission,
                        2);
            }
        }
    }

    /**
     * onToggleRecord reports whether recording is active after the toggle; only on stop is the
     * finished file announced and registered.
     */
    public void toggleRecording() {
        boolean recording = videoRecorder.onToggleRecord();
        if (!recording) {
            String videoPath = videoRecorder.getVideoPath().getAbsolutePath();
            Toast.makeText(this, "Video saved: " + videoPath, Toast.LENGTH_SHORT).show();

            // Send  notification of updated content.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "Doodlify Video");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // Registers the file by its absolute path so the media store lists the new video.
            values.put(MediaStore.Video.Media.DATA, videoPath);
            this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Returns the cache subfolder that holds copied resources, creating it on first use; onDestroy
     * deletes it again.
     */
    public File getTempProjectFile() {
        String cachePath = getCacheDir() + "";
        File file = new File(cachePath + "/tempProject");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    private void deleteTempDirectory() {
        String cachePath = getCacheDir() + "";
        File file = new File(cachePath + "/tempProject");
        if (file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stream into the temporary project folder under a random name and returns that
     * file, or null if any read or write fails, so callers must check the result. The input stream
     * is not closed here.
     */
    public File copyResource(InputStream inputStream, String fileExtension) {

        String uniqueID = UUID.randomUUID().toString();
        // The extension is appended as given, so ".png" yields a file named with a random UUID
        // followed by .png.
        File targetFile = new File(getTempProjectFile() + "/" + uniqueID + fileExtension);
        try (FileOutputStream outStream = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            int length;
            /*copying the contents from input stream to
             * output stream using read and write methods
             */
            while ((length = inputStream.read(buffer)) != -1) {
                // read returns up to 1024 bytes and -1 at the end, so only the bytes actually read
                // are written.
                outStream.write(buffer, 0, length);
            }

            //Closing the output file stream
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return targetFile;
    }

    public ProgressBar getLoadProgress() {
        return loadProgress;
    }

    /**
     * Returns null until the video handler and its board exist, for example before initComponent
     * has run.
     */
    public Bitmap getHandBitmap() {
        return (doodleVideoHandler == null
                || doodleVideoHandler.board == null)

                ? null : doodleVideoHandler.board.getHandBitmap();
    }
}
