/*
 * Manages two audio tracks for a doodle video: a picked background sound and a voice-over that is
 * either picked or recorded from the microphone. A picked Uri is copied through the content
 * resolver into a fixed file under the app data directory on an AsyncTask, and then that file gets
 * its own MediaPlayer. Each player's gain follows a seek bar through getLogVolume. Play, pause,
 * seek and delete calls act on the players through the mIsPlaying and mIsRecordPlaying flags,
 * which the pause and play helpers keep in step with the button icons. getMixedAudioFiles mixes
 * whichever track files are set into one output, and deleteTempAudio later removes that output's
 * folder.
 */
package com.jalvofen.wideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvofen.wideo.R;
import com.jalvofen.wideo.audio_mixer.AudioMixer;
import com.jalvofen.wideo.audio_mixer.input.GeneralAudioInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Acts as the single click listener for every track view and dispatches on view identity. All view
 * references are looked up in the constructor, so the activity's layout must already be inflated
 * when this is built.
 */
public class DoodleAudioHandler implements View.OnClickListener {
    public MainActivity activity;
    private ImageView audioUpload,recordAudio,txtAudioCancel;
    public LinearLayout audioStartingLayout;
    private LinearLayout audioTrackSettings,recordTrackSettings;
    private TextView audioPlay,audioText,audioDelete,recordText,recordUpload,recordPlay,recordDelete;
    private SeekBar audioVolumeSeekBar,recordVolumeSeekBar;
    public LinearLayout recordStartingLayout;
    /**
     * Both players stay null until a file is loaded or recorded, and deleteAudio, deleteRecord and
     * cleanMusicPlayer set them back to null, so the code here checks for null before using them.
     */
    public MediaPlayer mRecordPlayer,mSoundPlayer;

    /**
     * Set by onClick before the picker opens, so that loadFile can route the returned Uri to the
     * voice-over track. loadFile clears it again before it calls loadRecordFile.
     */
    private Boolean isFromRecording=false;

    /**
     * True while this class has started the matching player. onPlayMusic and onPlayRecord set
     * them, and the pause handlers clear them, including on playback completion.
     */
    private boolean mIsPlaying=false,mIsRecordPlaying=false;
    /**
     * Lets recordAudio toggle: a tap while this is false starts a recording, and a tap while it is
     * true stops it.
     */
    private boolean mIsRecording=false;
    private LinearLayout audioSettings;
    /**
     * These hold raw slider positions (0 to 100), not gains. They start at 100 to match the seek
     * bars' initial progress, and both live playback and the mix convert them through
     * getLogVolume.
     */
    public float musicVolume=100,recordVolume=100;
    /**
     * Request code sent with the audio picker intent, so the activity can tell this result apart
     * from others.
     */
    public static final int READ_REQUEST_CODE = 42;

    public DoodleAudioHandler(final MainActivity activity){
        this.activity=activity;
        audioStartingLayout=activity.findViewById(R.id.audioStartingLayout);
        audioTrackSettings=activity.findViewById(R.id.audioTrackSettings);
        audioUpload=activity.findViewById(R.id.audioUpload);
        audioTrackSettings=activity.findViewById(R.id.audioTrackSettings);
        audioPlay=activity.findViewById(R.id.audioPlay);
        audioText=activity.findViewById(R.id.audioText);
        audioDelete=activity.findViewById(R.id.audioDelete);
        audioVolumeSeekBar=activity.findViewById(R.id.soundSeekBar);

        audioUpload.setOnClickListener(this);
        audioPlay.setOnClickListener(this);
        audioDelete.setOnClickListener(this);

        // Starting at 100 matches musicVolume's initial value and maps to full gain 1.0.
        audioVolumeSeekBar.setProgress(100);
        audioVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored even when no player exists, so getMixedAudioFiles still uses the chosen
                // level.
                musicVolume=progress;
                if(mSoundPlayer!=null){
                    // Example: a slider at 75 gives 1 - log 25 / log 100, about 0.30, applied to
                    // both channels.
                    float volume=getLogVolume(musicVolume);
                    mSoundPlayer.setVolume(volume,volume);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //record section views initialization
        recordStartingLayout=activity.findViewById(R.id.recordStartingLayout);
        recordTrackSettings=activity.findViewById(R.id.recordTrackSettings);
        recordAudio=activity.findViewById(R.id.recordSound);
        recordUpload=activity.findViewById(R.id.recordUpload);
        recordTrackSettings=activity.findViewById(R.id.recordTrackSettings);
        recordPlay=activity.findViewById(R.id.recordPlay);
        recordText=activity.findViewById(R.id.recordText);
        recordDelete=activity.findViewById(R.id.recordDelete);
        recordVolumeSeekBar=activity.findViewById(R.id.recordSeekBar);

        recordUpload.setOnClickListener(this);
        recordAudio.setOnClickListener(this);
        recordPlay.setOnClickListener(this);
        recordDelete.setOnClickListener(this);

        recordVolumeSeekBar.setProgress(100);
        recordVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same handling as the background slider, applied to the voice-over player and
                // recordVolume.
                recordVolume=progress;
                if(mRecordPlayer!=null){
                    float volume=getLogVolume(recordVolume);
                    mRecordPlayer.setVolume(volume,volume);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        audioSettings=activity.findViewById(R.id.audioSettings);
        txtAudioCancel=activity.findViewById(R.id.txtAudioCancel);
        txtAudioCancel.setOnClickListener(this);
        // Asked during construction, so the permission state is settled before the first tap on
        // the record button.
        CheckRecordPermission();
    }


    /**
     * Restores tracks from saved paths. A null path leaves that track alone. For a path whose file
     * is missing, the File field is still set, but no player is built.
     */
    public void loadAudioFiles(String soundFilePath, String recordLayerPath) {
        if(soundFilePath!=null) {
            mSoundFile = new File(soundFilePath);
            if(mSoundFile.exists())
                initSoundMediaPlayer(soundFilePath);
        }
        if(recordLayerPath!=null){
            mRecordFile= new File(recordLayerPath);
            if(mRecordFile.exists())
                initRecordMediaPlayer(recordLayerPath);
        }
    }

    public void loadAudioFile(View view) {
        performFileSearch();
    }
    public File mSoundFile,mRecordFile;
    public View getAudioSettingsView(){
        return audioSettings;
    }
    /**
     * Opens the system content picker filtered to audio MIME types. The chosen Uri comes back
     * through the activity's result callback, not through this class.
     */
    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        activity.startActivityForResult(intent, READ_REQUEST_CODE);

    }
    public File getSoundFile(){
        return mSoundFile;
    }
    public File getRecordFile(){
        return mRecordFile;
    }
    /**
     * Maps a 0..100 slider value to a player gain on a log curve, so most of the slider stays
     * quiet. Examples: 0 gives 0, 50 gives about 0.15, 90 gives 0.5 (log 10 / log 100), and 99
     * and 100 give 1.0.
     */
    public float getLogVolume(float percentVolume){
        return (float) (1.0-   (Math.log(Math.max(1.0f,100.0f-percentVolume))/Math.log(100.0)));
    }
    /**
     * The isFromRecording flag decides whether the picked Uri becomes the background track or the
     * voice-over. The copy runs on an AsyncTask so the stream read stays off the UI thread. Each
     * pick overwrites the same tempSound.mp3.
     */
    public void loadFile(final Uri uri) throws IOException {
        if(isFromRecording) {
            isFromRecording=false;
            loadRecordFile(uri);
            return;
        }
        // Uses the app's private data directory; a missing soundFiles folder is created once here.
        String rootPath = activity.getDataDir().getAbsolutePath();
        File proxyFolder = new File(rootPath +"/soundFiles");
        if(!proxyFolder.exists())
            proxyFolder.mkdir();
        String parentPath=proxyFolder.getAbsolutePath();
        // The file name is fixed whatever format the picked audio is in.
        final File tempSoundFile = new File(parentPath + "/tempSound.mp3");
        final LinearLayout audioProgressParent= activity.findViewById(R.id.audioProgressParent);
        ProgressBar audioProgress = activity.findViewById(R.id.audioProgress);
        audioProgress.setMax(100);
        new AsyncTask<File, Void, File>() {
            @Override
            protected void onPreExecute() {
                // Hiding the starting layout also hides its upload button while the copy runs.
                audioProgressParent.setVisibility(View.VISIBLE);
                audioStartingLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            protected File doInBackground(File... files) {
                // copyFile logs and swallows its own errors, so the target file is returned
                // whether or not the copy succeeded.
                copyFile(uri,files[0]);
                return files[0];
            }
            @Override
            protected void onPostExecute(File result) {
                if(result!=null)
                audioProgressParent.setVisibility(View.GONE);
                // onPostExecute runs on the UI thread, which allows the view and field updates
                // here. A player is built only if the copy produced the file.
                if(result.exists()) {
                    mSoundFile = result;
                    initSoundMediaPlayer(mSoundFile.getAbsolutePath());
                }
            }
        }.execute(tempSoundFile);
    }
    /**
     * Follows the same steps as loadFile but writes recordSound.mp3, the same path the microphone
     * recording uses. A picked voice-over and a recorded one therefore replace each other.
     */
    public void loadRecordFile(final Uri uri) throws IOException {
        String rootPath = activity.getDataDir().getAbsolutePath();
        File proxyFolder = new File(rootPath +"/soundFiles");
        if(!proxyFolder.exists())
            proxyFolder.mkdir();
        String parentPath=proxyFolder.getAbsolutePath();
        final File tempSoundFile = new File(parentPath + "/recordSound.mp3");
        final LinearLayout recordProgressParent= activity.findViewById(R.id.recordProgressParent);
        ProgressBar recordAudioProgress = activity.findViewById(R.id.recordAudioProgress);
        recordAudioProgress.setMax(100);
        new AsyncTask<File, Void, File>() {
            @Override
            protected void onPreExecute() {
                recordProgressParent.setVisibility(View.VISIBLE);
                recordStartingLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            protected File doInBackground(File... files) {
                copyFile(uri,files[0]);
                return files[0];
            }
            @Override
            protected void onPostExecute(File result) {
                if(result!=null)
                    recordProgressParent.setVisibility(View.GONE);
                if(result.exists()) {
                    mRecordFile = result;
                    initRecordMediaPlayer(mRecordFile.getAbsolutePath());
                }
            }
        }.execute(tempSoundFile);
    }
    /**
     * Creates a new player and prepares it synchronously on the caller's thread. The settings row
     * is shown before setDataSource, so if any step throws, the error is dropped and both the
     * settings row and the starting layout stay visible.
     */
    public void initSoundMediaPlayer(final String filePath){
        mSoundPlayer=new MediaPlayer();
        try {
            audioTrackSettings.setVisibility(View.VISIBLE);
            mSoundPlayer.setDataSource(filePath);
            mSoundPlayer.prepare();
            // On completion, handleAudioPause resets the icon and flag, so the next tap starts
            // again from position 0.
            mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    handleAudioPause(mSoundPlayer);
                }
            });
            audioStartingLayout.setVisibility(View.INVISIBLE);
        }catch(Exception e){

        }

    }
    /**
     * Mirrors initSoundMediaPlayer for the voice-over track, with its own views and pause handler.
     */
    public void initRecordMediaPlayer(final String filePath){
        mRecordPlayer=new MediaPlayer();
        try {
            recordTrackSettings.setVisibility(View.VISIBLE);
            mRecordPlayer.setDataSource(filePath);
            mRecordPlayer.prepare();
            mRecordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    handleRecordPause(mRecordPlayer);
                }
            });
            recordStartingLayout.setVisibility(View.INVISIBLE);
        }catch(Exception e){

        }
    }
    @Override
    public void onClick(View view) {
        if(view==audioUpload){
            isFromRecording=false;
            loadAudioFile(null);
        }else if(view==recordUpload){
            // Setting the flag before the picker opens is what sends the result to loadRecordFile.
            isFromRecording=true;
            loadAudioFile(null);
        }else if(view==txtAudioCancel){
            audioSettings.setVisibility(View.GONE);
        }
        else if(view==audioDelete){
            deleteAudio();
        }
        else if(view==recordDelete){
            deleteRecord();
        }
        else if(view==audioPlay){
            startPlayMusic();
        }
        else if(view==recordPlay){
            startPlayRecord();
        }
        else if(view==recordAudio){
            // Recording always targets soundFiles/recordSound.mp3. The same path is passed on both
            // the start tap and the stop tap, and the stop branch builds its player from it.
            String rootPath = activity.getDataDir().getAbsolutePath();
            File proxyFolder = new File(rootPath +"/soundFiles");
            if(!proxyFolder.exists())
                proxyFolder.mkdir();
            String parentPath=proxyFolder.getAbsolutePath();
            mRecordFile = new File(parentPath + "/recordSound.mp3");
            recordAudio(mRecordFile.getAbsolutePath());
        }
    }
    /**
     * The icon is chosen from the flag before the toggle, so it shows the state after the toggle:
     * pause while playing, play while paused.
     */
    public void startPlayRecord(){
        if(!mIsRecordPlaying){
            recordPlay.setBackgroundResource(R.drawable.ic_pause);
        }else{
            recordPlay.setBackgroundResource(R.drawable.ic_play);
        }
        onPlayRecord(0,mRecordPlayer);
    }
    public void startPlayMusic(){
       if(!mIsPlaying){
           audioPlay.setBackgroundResource(R.drawable.ic_pause);
       }else{
           audioPlay.setBackgroundResource(R.drawable.ic_play);
       }
        onPlayMusic(0,mSoundPlayer);
    }

    /**
     * Pauses whatever is playing, then starts both tracks from position 0. The pause handlers
     * clear the flags first, so onPlayMusic and onPlayRecord take their start branch here for any
     * non-null player.
     */
    public void playAudio() {
        if(mIsPlaying) {
            handleAudioPause(mSoundPlayer);
        }
        if(mIsRecordPlaying) {
            handleRecordPause(mRecordPlayer);
        }
        onPlayMusic(0,mSoundPlayer);
        onPlayRecord(0,mRecordPlayer);
    }
    /**
     * Deletes the file, then pauses, stops and releases the player, and restores the upload
     * layout. Pausing first resets the play icon and mIsPlaying.
     */
    private void deleteAudio() {
        if(mSoundFile!=null&&mSoundFile.exists()){
            mSoundFile.delete();
        }
        mSoundFile=null;
        if(mSoundPlayer!=null) {
            handleAudioPause(mSoundPlayer);
            mSoundPlayer.stop();
            mSoundPlayer.release();
            mSoundPlayer=null;
        }
        audioStartingLayout.setVisibility(View.VISIBLE);
        audioTrackSettings.setVisibility(View.GONE);
    }
    private void deleteRecord() {
        if(mRecordFile!=null&&mRecordFile.exists()){
            mRecordFile.delete();
        }
        mRecordFile=null;
        if(mRecordPlayer!=null) {
            handleRecordPause(mRecordPlayer);
            mRecordPlayer.stop();
            mRecordPlayer.release();
            mRecordPlayer=null;
        }
        recordStartingLayout.setVisibility(View.VISIBLE);
        recordTrackSettings.setVisibility(View.GONE);
    }

    /**
     * Pauses both tracks without seeking, so their positions are kept.
     */
    public void stopMusic(){
        if(mIsPlaying) {
            handleAudioPause(mSoundPlayer);
        }
        if(mIsRecordPlaying) {
            handleRecordPause(mRecordPlayer);
        }
    }

    /**
     * Synchronized on this handler. The icon and the flag are reset even when the player is null
     * or not playing, which keeps the UI consistent after completion or deletion.
     */
    public synchronized void handleAudioPause(MediaPlayer mediaPlayer) {
        audioPlay.setBackgroundResource(R.drawable.ic_play);
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        mIsPlaying=false;
    }
    public synchronized void handleRecordPause(MediaPlayer mediaPlayer) {
        recordPlay.setBackgroundResource(R.drawable.ic_play);
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        mIsRecordPlaying=false;
    }


    /**
     * Toggles playback: a playing track is paused, and otherwise the player seeks to pos and
     * starts. Every caller here passes 0, so each start replays from the beginning.
     */
    private synchronized void onPlayMusic(int pos, MediaPlayer mediaPlayer) {
        if (mIsPlaying) {
            handleAudioPause(mediaPlayer);
        } else if (mediaPlayer != null) {
            try {
                mIsPlaying = true;

                mediaPlayer.seekTo(pos);
                mediaPlayer.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Same toggle as onPlayMusic, for the voice-over player and mIsRecordPlaying.
     */
    private synchronized void onPlayRecord(int pos,MediaPlayer mediaPlayer){
        if(mIsRecordPlaying){
            handleRecordPause(mediaPlayer);
        }else if (mediaPlayer != null) {
            try {
                mIsRecordPlaying = true;
                mediaPlayer.seekTo(pos);
                mediaPlayer.start();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Moves both tracks to the same offset in milliseconds, keeping them aligned with each other.
     */
    public void seekTo(int timeInMillis) {
        if(mSoundPlayer!=null)
            mSoundPlayer.seekTo(timeInMillis);
        if(mRecordPlayer!=null)
            mRecordPlayer.seekTo(timeInMillis);
    }

    public void setVisibilityAudioControls(int visibility) {
    }

    /**
     * Writes the mix to TempSoundFiles/mixed.mp3. A track is included only when its file is set
     * and its slider is above 0. Its window runs from 0 to the video length, converted from ms to
     * µs; for example, 12,500 ms gives an end of 12,500,000 µs. The path is returned even when no
     * track qualifies or an exception was caught, in which case the file may not exist.
     */
    public String getMixedAudioFiles(long videoLengthInMillis) {
        String rootPath = activity.getDataDir().getAbsolutePath();
        File proxyFolder = new File(rootPath +"/TempSoundFiles");
        if(!proxyFolder.exists())
            proxyFolder.mkdir();
        String parentPath=proxyFolder+"/mixed.mp3";

        try {
            GeneralAudioInput bgMusic=null,recordMusic=null;
            if(mSoundFile!=null||mRecordFile!=null){
                if(mSoundFile!=null&&musicVolume>0){
                    // Uses the same log curve as live playback, so the mix matches what was heard;
                    // for example, a slider at 90 gives gain 0.5.
                    float logVolume=getLogVolume(musicVolume);
                    bgMusic = new GeneralAudioInput(mSoundFile.getAbsolutePath());
                    bgMusic.setStartTimeUs(0); // in microseconds
                    bgMusic.setEndTimeUs(videoLengthInMillis * 1000); // in microseconds
                    bgMusic.setVolume(logVolume);
                }
                if(mRecordFile!=null&&recordVolume>0){
                    float logVolume=getLogVolume(recordVolume);
                    recordMusic = new GeneralAudioInput(mRecordFile.getAbsolutePath());
                    recordMusic.setStartTimeUs(0); // in microseconds
                    recordMusic.setEndTimeUs(videoLengthInMillis * 1000); // in microseconds
                    recordMusic.setVolume(logVolume);
                }
                AudioMixer audioMixer = new AudioMixer(parentPath);
                // Output is 44.1 kHz, 128 kbps, two channels.
                audioMixer.setSampleRate(44100);
                audioMixer.setBitRate(128000);
                audioMixer.setChannelCount(2);
                // Only the tracks built above are added, so the mixer gets one or two sources.
                if(bgMusic!=null)
                audioMixer.addDataSource(bgMusic);
                if(recordMusic!=null)
                    audioMixer.addDataSource(recordMusic);
                audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL);
                audioMixer.start();
                audioMixer.processSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentPath;
    }
    /**
     * Removes only the TempSoundFiles folder that holds the mix; the copies and recording in
     * soundFiles remain.
     */
    public void deleteTempAudio(){
        String rootPath = activity.getDataDir().getAbsolutePath();
        File proxyFolder = new File(rootPath +"/"+"TempSoundFiles");
        if(proxyFolder.exists()){
            try {
                FileUtils.deleteDirectory(proxyFolder);
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }
    }
    /**
     * Copies in 1 KB chunks until read returns no more bytes. try-with-resources closes both
     * streams. Any error is logged and swallowed, so a partial file can be left behind.
     */
    public void copyFile(Uri uri,File file){
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //here record audio to recordFile
    private void recordAudio(String outputFile) {
        if (!mIsRecording) {
            try {
                mIsRecording = true;
                audioRecorder = new MediaRecorder();
                //set audio parameters for recording
                audioRecorder.setAudioEncodingBitRate(32000);
                audioRecorder.setAudioSamplingRate(44100);
                audioRecorder.setAudioChannels(2);
                // MediaRecorder needs the audio source set before the output format, and the
                // output format before the encoder and prepare; reordering these calls makes setup
                // throw.
                audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                audioRecorder.setOutputFile(outputFile);
                audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                audioRecorder.prepare();
                audioRecorder.start();
                // Starts the board playback through the activity's video handler alongside the
                // recorder; stopRecord stops it again.
                activity.getDoodleVideoHandler().board.play(false, 0);
                recordAudio.setBackgroundResource(R.drawable.ic_stop);
            } catch (Exception e) {
                e.printStackTrace();
                // A recorder that did not start is let go, so the next tap starts a new one.
                mIsRecording = false;
                // audioRecorder was assigned before any call that can throw here, so it is
                // non-null at this point.
                audioRecorder.release();
                audioRecorder = null;
            }
        } else {
            // The flag is cleared first, so even if the player setup below fails, the next tap
            // starts a new recording.
            mIsRecording = false;
            recordAudio.setBackgroundResource(R.drawable.ic_mic_black);
            stopRecord();
            try {
                recordStartingLayout.setVisibility(View.INVISIBLE);
                recordTrackSettings.setVisibility(View.VISIBLE);
                // A player is built directly from the recorded file, showing its controls in place
                // of the record button.
                mRecordPlayer = new MediaPlayer();
                mRecordPlayer.setDataSource(outputFile);
                mRecordPlayer.prepare();
                mRecordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        handleRecordPause(mRecordPlayer);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Non-null only between a successful start and stopRecord.
     */
    private MediaRecorder audioRecorder;

    /**
     * Stops and releases the recorder, then stops the board. Any exception is logged; if the
     * recorder throws, the release and the board stop after it are skipped.
     */
    private void stopRecord() {
        try {
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.release();
                audioRecorder = null;

            }
            activity.getDoodleVideoHandler().board.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Stops, resets and releases each player. One try covers both, so an exception on the first
     * player skips the second.
     */
    public void cleanMusicPlayer(){
        try{
            if (mSoundPlayer != null) {
                mSoundPlayer.stop();
                mSoundPlayer.reset();
                mSoundPlayer.release();
                mSoundPlayer=null;
            }
            if (mRecordPlayer != null) {
                mRecordPlayer.stop();
                mRecordPlayer.reset();
                mRecordPlayer.release();
                mRecordPlayer=null;
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Has three outcomes: if already granted, it does nothing. If the user denied before, it shows
     * a dialog pointing to app settings. Otherwise, it makes the system request with request code
     * 2, whose answer goes to the activity.
     */
    private void CheckRecordPermission() {
        int result = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO
        );

        if (result == PackageManager.PERMISSION_GRANTED){
            return;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO)) {
                // User has previously denied permission. Show dialog to them
                // stating the permission is required with an action button for Settings
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Record Permission");
                alertDialog.setMessage("Record permission is required in order to provide voice over feature, please enable permission in app settings");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Settings",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's details page in system Settings, where the
                                // permission can be turned on.
                                activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.jalvofen.wideo")));
                                dialogInterface.dismiss();
                            }
                        });
                alertDialog.show();
            }else{
                String[] permission = { Manifest.permission.RECORD_AUDIO };
                ActivityCompat.requestPermissions(activity, permission, 2);
            }
        }

    }

}
