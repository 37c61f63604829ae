package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.wnafee.vector.MorphButton;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient{

    public static int apiVersion;
    public static Context context;
    public static MainActivity instance;
    public static MediaPlayer mediaPlayer; //Playing sounds
    public Resources resources;
    public CoordinatorLayout coordinatorLayout;
    public String lastPlayedClip = null; //Last clip played

    public AsyncTask conversionTask = null;
    private boolean startedInLocal = false;
    private boolean uploadIsBlocked = false;
    private int uploadBlockedMessage = 0;
    private boolean loginFromUploadSound = false;

    private MorphButton mainHeaderButton;

    private ViewPager onlineViewPager;
    private DrawerLayout mainDrawerLayout;

    public boolean showingSearchBar = false;
    private LinearLayout mainMenuGroup;
    public View settingsMenu;
    private View buttonsMenu;

    private View signInMenu;
    private View registerMenu;


    public boolean isPrivateSound = false;

    private View uploadSoundChooseMenu;
    private View privateSoundChooseMenu;
    private View sendSoundForm;
    private View privateSoundCreateMenu;
    private boolean fromRecordedSound = false;

    private View showCustomButtonMenu;
    private View reportMenu;
    private View copyrightReportMenu;
    private View currentMenu;

    private WaveformView mWaveformView;
    public int mStartPos;
    public int mEndPos;
    private double prevZoomFactor;
    private WaveForm mSoundFile;

    private View recordSoundMenu;
    private View buttonRecordSound;
    private TextView buttonRecordText;
    private File recordedFile;
    private View editSoundMenu;
    private byte[] editSoundBytes;
    private int editSoundSampleRate;
    private int editSoundChannels;
    private View resetpasswordMenu;

    private View editLocalButtonMenu;

    private View aboutMenu;
    private View licensesMenu;
    private View termsOfServiceMenu;
    private View privacyPolicyMenu;
    private View dmcaMenu;

    public static LocalClips settings_caller_ringtone_clip;
    public static Clips settings_caller_ringtone_onlineclip;
    public static int settings_permissions_caller;

    private double startSeconds = 0;
    private double endSeconds = 0;
    private boolean stopConversion;

    private WaveformView mCutWaveformPreview;

    /**
     * Private sounds need no login, but public uploads do. The picked file comes back with request
     * code 15.
     */
    public void BtnUploadSound(View view) {
        if(!isPrivateSound && !IsRegistered()){
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            BtnGoToSignIn();
        }
        else{
            if (verifyStoragePermissions(1)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, 15);
            }
        }
    }

    /**
     * From API 23, changing ringtones or sharing needs Settings.System.canWrite. Below 23, the
     * action runs directly. Codes 5 and 7 act on the local clip, and 9 and 10 act on the online
     * clip.
     */
    protected void checkWriteSettingsResult(){
        if(apiVersion >= 23) {
            if (Settings.System.canWrite(context)) {
                switch(settings_permissions_caller){
                    case 7:
                        settings_caller_ringtone_clip.button.ShareSound();
                        break;
                    case 5:
                        settings_caller_ringtone_clip.button.MakeRingtone();
                        break;
                    case 9:
                        settings_caller_ringtone_onlineclip.ShareSound();
                        break;
                    case 10:
                        settings_caller_ringtone_onlineclip.MakeRingtone();
                        break;
                }
            }
            else if(settings_permissions_caller == 5 || settings_permissions_caller == 10){
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                dialogBuilder.setMessage(getString(R.string.ringtone_permission))
                        .setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
            else if(settings_permissions_caller == 7 || settings_permissions_caller == 9){
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                dialogBuilder.setMessage(getString(R.string.share_permission))
                        .setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
        else{
            switch(settings_permissions_caller){
                case 7:
                    settings_caller_ringtone_clip.button.ShareSound();
                    break;
                case 5:
                    settings_caller_ringtone_clip.button.MakeRingtone();
                    break;
                case 9:
                    settings_caller_ringtone_onlineclip.ShareSound();
                    break;
                case 10:
                    settings_caller_ringtone_onlineclip.MakeRingtone();
                    break;
            }
        }
    }

    public void LoadSoundToEdit(String clipURL) {
        if(clipURL != null && !clipURL.isEmpty()) {
            // Only public sounds need a login.
            if (!isPrivateSound && !IsRegistered()) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
            } else {
                // A tap while playing pauses instead of loading the clip.
                if (mIsPlaying) {
                    handlePause();
                } else {
                    if (apiVersion >= 16) { //API>=16
                        ConvertToM4AAPI16(clipURL);
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbar);
                        snackbar.show();
                    }
                }
            }
        }
        else{
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    /**
     * This must list the same menus that MenuBack handles. buttonsMenu is absent, so onBackPressed
     * deals with it.
     */
    public boolean MenuHasBack() {
        if (showingSearchBar) {
            return true;
        } else if (currentMenu == showCustomButtonMenu) {
            return true;
        } else if (currentMenu == copyrightReportMenu) {
            return true;
        } else if (currentMenu == reportMenu) {
            return true;
        } else if (currentMenu == resetpasswordMenu) {
            return true;
        } else if (currentMenu == registerMenu) {
            return true;
        } else if (currentMenu == signInMenu) {
            return true;
        } else if (currentMenu == sendSoundForm) {
            return true;
        } else if (currentMenu == privateSoundCreateMenu) {
            return true;
        } else if (currentMenu == editSoundMenu) {
            return true;
        } else if (currentMenu == settingsMenu) {
            return true;
        } else if (currentMenu == editLocalButtonMenu) {
            return true;
        } else if (currentMenu == uploadSoundChooseMenu || currentMenu == privateSoundChooseMenu) {
            return true;
        } else if (currentMenu == aboutMenu) {
            return true;
        } else if (currentMenu == licensesMenu || currentMenu == termsOfServiceMenu || currentMenu == privacyPolicyMenu || currentMenu == dmcaMenu) {
            return true;
        } else if (currentMenu == recordSoundMenu) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when Back was consumed here, and false to let onBackPressed continue.
     */
    public boolean MenuBack() {
        if (showingSearchBar) {
            HideSearchBar();
            return true;
        } else if (currentMenu == showCustomButtonMenu) {
            mainHeaderButton.setState(MorphButton.MorphState.START,true);
            if(startedInLocal){
                GoToLocal();
            }
            else{
                GoToOnline();
            }
            return true;
        } else if (currentMenu == copyrightReportMenu) {
            BtnCopyrightReportBack(mainMenuGroup);
            return true;
        } else if (currentMenu == reportMenu) {
            BtnReportBack(mainMenuGroup);
            return true;
        } else if (currentMenu == resetpasswordMenu) {
            BtnResetPassBack(mainMenuGroup);
            return true;
        } else if (currentMenu == registerMenu) {
            BtnRegisterBack(mainMenuGroup);
            return true;
        } else if (currentMenu == signInMenu) {
            BtnSignInBack(mainMenuGroup);
            return true;
        } else if (currentMenu == sendSoundForm) {
            BtnSendSoundBack(mainMenuGroup);
            return true;
        } else if (currentMenu == privateSoundCreateMenu) {
            // The private-sound form goes back the same way as the public upload form.
            BtnSendSoundBack(mainMenuGroup);
            return true;
        } else if (currentMenu == recordSoundMenu) {
            if (isPrivateSound) {
                BtnPrivateSoundChoose();
            } else {
                BtnUploadSoundChoose();
            }
            return true;
        } else if (currentMenu == editLocalButtonMenu) {
            GoToLocal();
            return true;
        } else if (currentMenu == uploadSoundChooseMenu || currentMenu == privateSoundChooseMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        } else if (currentMenu == aboutMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        } else if (currentMenu == licensesMenu || currentMenu == termsOfServiceMenu || currentMenu == privacyPolicyMenu || currentMenu == dmcaMenu) {
            // Before the terms are accepted, these pages return to a main screen rather than to
            // the About menu.
            if(!instance.sharedPreferences.getBoolean("TOSAccepted", false)){
                if(HasConnection()){
                    GoToOnline();
                }
                else{
                    GoToLocal();
                }
            }
            else{
                ChangeMenu(aboutMenu, getString(R.string.str_about), false);
            }
            return true;
        } else if (currentMenu == editSoundMenu) {
            // The editor goes back to the recorder only when the sound came from a recording.
            if (fromRecordedSound) {
                BtnGoToRecordSound(mainMenuGroup);
            } else {
                BtnEditSoundBack(mainMenuGroup);
            }
            return true;
        } else if (currentMenu == settingsMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first cancels a running conversion. The flag is set alongside cancel(true) so the
        // task can stop even if it is not interrupted.
        if(conversionTask != null){
            stopConversion = true;
            conversionTask.cancel(true);
        } else if (mainDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mainDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (!MenuBack()) {
            // Any other menu returns to the screen the app started on.
            if (currentMenu != buttonsMenu) {
                if(startedInLocal){
                    GoToLocal();
                }
                else{
                    GoToOnline();
                }
            } else if (!startedInLocal || onlineViewPager.getCurrentItem() == 1) {
                if (!startedInLocal && onlineViewPager.getCurrentItem() != 2) {
                    if(HasConnection()){
                        onlineViewPager.setCurrentItem(2);
                    }
                    else{
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                onlineViewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Registration is checked before connectivity. The flag marks that this sign-in was started by
     * an upload attempt.
     */
    public void BtnUploadSoundChoose() {
        if (apiVersion >= 16) {
            if (!IsRegistered()) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
                loginFromUploadSound = true;
            } else if (!HasConnection()) {
                ShowNoConnectionDialog();
            } else {

                if(uploadIsBlocked){
                    Snackbar snackbar;
                    // Message 0 selects the first blocked text, and any other value selects the
                    // second.
                    if(uploadBlockedMessage == 0){
                        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_uploadblockedremotemsg1), Snackbar.LENGTH_LONG);
                    }
                    else{
                        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_uploadblockedremotemsg2), Snackbar.LENGTH_LONG);
                    }
                    StyleSnackbar(snackbar);
                    snackbar.show();
                }
                else{
                    // Choosing an upload resets the private flag, and BtnPrivateSoundChoose sets
                    // it.
                    isPrivateSound = false;
                    ChangeMenu(uploadSoundChooseMenu, getString(R.string.uploadsound));
                }
            }
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    public void BtnPrivateSoundChoose() {
        if (apiVersion >= 16) {
            isPrivateSound = true;
            ChangeMenu(privateSoundChooseMenu, getString(R.string.str_createprivatesound));
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.createsoundnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    public void BtnGoToRecordSound(View view) {
        if (apiVersion >= 16) {
            // The record menu always opens in its start state, with the hint, red circle and
            // "start" label.
            if (isPrivateSound || IsRegistered()) {

                TextView text = findViewById(R.id.textViewRecordHint);
                if(text != null){
                    text.setText(getString(R.string.tapstarttorecord));
                }
                buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
                buttonRecordText.setText(getString(R.string.start));
                buttonRecordSound.invalidate();
                ChangeMenu(recordSoundMenu, getString(R.string.recordsound));
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
            }
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    /**
     * A non-null conversionTask is what lets Back cancel the conversion. The loading indicator
     * stays up until finishOpeningSoundFile.
     */
    public void ConvertToM4AAPI16(String clipURL) {
        String[] params = {clipURL};
        ShowLoading();
        conversionTask = new ConvertToM4AAPI16().execute(params);
    }

    /**
     * Copies everything readable from the descriptor into a new temp file and returns null on an
     * I/O error. createTempFile already creates the file, so the exists check only covers the case
     * where it does not.
     */
    private File copyPaste(FileDescriptor fileDescriptor) {
        FileInputStream in = new FileInputStream(fileDescriptor);
        try {
            File file = File.createTempFile("tempfile", "tmp");
            if(!file.exists()){
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            int len1;
            // read returns -1 at the end of input, which ends the loop.
            while ((len1 = in.read(buffer)) > 0) {
                out.write(buffer, 0, len1);
            }
            in.close();
            out.close();
            return file;
        } catch (FileNotFoundException e) {
            System.err.println("FileStreamsTest: " + e);
        } catch (IOException e) {
            System.err.println("FileStreamsTest: " + e);
        }
        return null;
    }

    private int mFlingVelocity;
    private MediaPlayer mPlayer;
    private boolean mIsPlaying;
    private int mOffset;
    private int mOffsetGoal;
    private File aacFile;
    private File outputFile;
    private int mMaxPos;
    private boolean mTouchDragging;

    private void resetPositions() {
        // Initial selection: 25 s for private sounds, 12 s otherwise
        mStartPos = 0;
        if (isPrivateSound) {
            mEndPos = mWaveformView.millisecsToPixels(25000);
        } else {
            mEndPos = mWaveformView.millisecsToPixels(12000);
        }
        // The selection is in pixels, so the zoom factor they were computed at is stored with
        // them.
        this.prevZoomFactor = this.mWaveformView.zoomFactor();
    }

    /**
     * Both views receive the sound file before maxPos is read. Positions are zeroed and the
     * display is drawn before the default selection is applied.
     */
    private void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights();
        mCutWaveformPreview.setSoundFile(mSoundFile);
        mCutWaveformPreview.recomputeHeights();
        mMaxPos = mWaveformView.maxPos();

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;

        mStartPos = 0;
        mEndPos = 0;

        updateDisplay();
        resetPositions();

        // A clip shorter than the default selection is selected to its end. An 8 s clip with the
        // 12 s default ends at mMaxPos.
        if (mEndPos > mMaxPos){
            mEndPos = mMaxPos;
        }

        updateDisplay();

        // This closes the loading indicator that ConvertToM4AAPI16 opened.
        HideLoading();
    }

    public void BtnEditSoundBack() {
        editSoundBytes = null;
        onStop();
        GoToOnline();
    }

    public void BtnSendSoundBack() {
        ChangeMenu(editSoundMenu, getString(R.string.editsound));
    }

    private void trimAudio(File input, File output, double startPos, double endPos) {
        // -y overwrites the output file, and -ss/-to take seconds. -acodec copy cuts without
        // re-encoding, so the cut lands on the codec's frame boundaries. The return code is only
        // logged. Callers detect failure by the output file's length.
        int rc = FFmpeg.execute("-y -ss " + startPos + " -to " + endPos + " -i " + input.getAbsolutePath() + " -acodec copy " + output.getAbsolutePath());
        if (rc == 0) {
            Log.i("mobile-ffmpeg", "Command execution completed successfully.");
        } else if (rc == 255) {
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
        } else {
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
        }
    }

    public void BtnEditSoundPlay(View view) {
        // The bytes are cleared by BtnEditSoundBack, so playing after leaving the editor does
        // nothing.
        if(editSoundBytes == null){
            return;
        }
        // The same button toggles playback: a second tap pauses.
        if (this.mIsPlaying) {
            handlePause();
        } else {
            startSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getStart());
            endSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getEnd());

            int startByte = (int) (editSoundSampleRate * editSoundChannels * (int) 2 * startSeconds);
            int endByte = (int) (editSoundSampleRate * editSoundChannels * 2 * endSeconds);
            startByte -= startByte % 4;
            endByte -= endByte % 4;
            if (startByte > editSoundBytes.length) {
                startByte = editSoundBytes.length;
            }

            if (endByte > editSoundBytes.length) {
                endByte = editSoundBytes.length;
            }

            try {
                // Both temp files are marked for deletion when the VM exits. A failure to create
                // them aborts playback silently.
                aacFile = File.createTempFile("instantaacchunk", ".m4a", null);
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);

                aacFile.deleteOnExit();
                outputFile.deleteOnExit();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            // The trim runs on the recorded file, using the seconds of the current waveform
            // selection.
            trimAudio(recordedFile, outputFile, startSeconds, endSeconds);

            // Falls back to the untrimmed recording when trimming produced nothing
            File playFile = outputFile;
            if (playFile.length() == 0) {
                playFile = recordedFile;
            }

            String filePath = playFile.getAbsolutePath();
            if (filePath != null) {
                if (mediaPlayer != null) {
                    ReleaseMediaPlayer();
                }

                lastPlayedClip = filePath;
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("DEBUG", "OnError Start directamente: " + what + " Extra" + extra);
                                return false;
                            }
                        });
                        startMediaPlayer();
                    } else {
                        // Playback is prepared asynchronously, and start happens in onPrepared.
                        InitMediaPlayer();
                        FileInputStream fis = new FileInputStream(filePath);
                        mediaPlayer.setDataSource(fis.getFD());

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("DEBUG", "OnError prepare: " + what + " Extra" + extra);
                                return false;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                startMediaPlayer();
                            }
                        });

                        mediaPlayer.prepareAsync();

                        mPlayer = mediaPlayer;
                        // The player does not need fis to stay open once
                        // setDataSource(FileDescriptor) has returned.
                        fis.close();
                    }

                    // The waveform's play marker starts at the selection start, converted from
                    // seconds to milliseconds and then to pixels.
                    onPlay(mWaveformView.millisecsToPixels ((int) Math.round (startSeconds * 1000)));
                } catch (Exception e) {
                    Log.d("DEBUG", "Exception caught");
                    ReleaseMediaPlayer();
                    BtnEditSoundBack();

                    outputFile = null;
                    aacFile = null;
                }
            }
        }
    }

    public static short[] byteArrToShortArr(byte[] arr){
        // ByteBuffer reads big-endian by default, so each short is byte-swapped. Bytes 0x34,0x12
        // give getShort 0x3412, which is reversed to 0x1234. With an odd length the last byte is
        // dropped.
        short[] shorts = new short[arr.length/2]; // reads the bytes as 16-bit little endian samples
        ByteBuffer byteBuffer = ByteBuffer.wrap(arr);
        for(int i = 0; i < shorts.length; i++){
            shorts[i] = Short.reverseBytes(byteBuffer.getShort());
        }
        return shorts;
    }

    /**
     * This is the inverse of byteArrToShortArr. The output is always shorts.length * 2 bytes, and
     * each sample's low byte comes first.
     */
    public static byte[] shortArrToByteArr(short[] shorts){
        ByteBuffer byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        for(int i = 0; i < shorts.length; i++){
            byteBuffer.putShort(Short.reverseBytes(shorts[i]));
        }

        return byteBuffer.array(); // to turn shorts back to little endian bytes.
    }

    /**
     * Returns the largest absolute sample value. An empty buffer returns Short.MIN_VALUE.
     */
    private static int findMaxAmplitude(short[] buffer) {
        short maxAmplitude = Short.MIN_VALUE;

        for (int i = 0; i < buffer.length; i++) {
            maxAmplitude = (short) Math.max(maxAmplitude, Math.abs(buffer[i]));
        }

        return maxAmplitude;
    }

    /**
     * The array is sized from the channel's full size, not from the current read position. Samples
     * are read 65536 at a time (131072 bytes). A 300000-byte file gives 150000 samples in three
     * passes, and the last pass reads 37856 bytes, or 18928 samples. Any exception returns null.
     */
    public static short[] inputStreamToShortArr(FileInputStream mediaInput){
        short[] audioData;
        int DEFAULT_BUFFER_SIZE = 65536;
        try {
            audioData = new short[(int) (mediaInput.getChannel().size() / 2)];
            byte bArr[] = new byte[(DEFAULT_BUFFER_SIZE * 2)];
            for (int index = 0; index < audioData.length; index += DEFAULT_BUFFER_SIZE) {
                int read = (mediaInput.read(bArr) / 2);
                // The buffer is wrapped fresh on each pass so getShort starts again at offset 0.
                ByteBuffer byteBuffer = ByteBuffer.wrap(bArr);
                for (int i = 0; i < read; i++) {
                    audioData[index + i] = Short.reverseBytes(byteBuffer.getShort());
                }
            }
            return audioData;
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Scales every sample so the loudest one reaches GOAL_DB. For example, a peak of 9830 gives
     * divValue 2.0, and a sample of -4000 becomes -8000.
     */
    private static byte[] NormalizeSound(FileInputStream mediaInput, int bitrate){
        float sampleRateRatio;
        float GOAL_DB = 19660;
        float divValue;
        short[] audioData;
        short[] finalClip;
        int maxAudioValue;

        audioData = inputStreamToShortArr(mediaInput);
        maxAudioValue = findMaxAmplitude(audioData);
        divValue = GOAL_DB/maxAudioValue;

        // The ratio is a whole number. 96000 gives 2, so every second sample is kept. Any value
        // below 96000 gives 0, which keeps all samples.
        sampleRateRatio = (float)(bitrate/48000);
        if(sampleRateRatio > 1){
            // The output length is rounded up so the tail is kept. 11 samples at ratio 2 give 6
            // outputs, and the last one reads index 10.
            finalClip = new short[(int)Math.ceil(audioData.length/sampleRateRatio)];
            for(int i = 0; i < finalClip.length; i++){
                finalClip[i] = (short) Math.round(audioData[(int) (i * sampleRateRatio)] * divValue);
            }
        }
        else {
            finalClip = new short[audioData.length];
            for (int i = 0; i < finalClip.length; i++) {
                finalClip[i] = (short) Math.round(audioData[i] * divValue);
            }
        }

        return shortArrToByteArr(finalClip);
    }
}
