/*
 * Exercises MainActivity's sound-making paths under Robolectric. These are the upload and private
 * choosers, microphone recording, file picking, decoding into the waveform editor, cutting with
 * its length limits, public upload to the backend, and private sounds kept in the local datastore.
 * For each file the app will read, m4a writes a real AAC file with ffmpeg, and track registers a
 * matching 8 kHz mono 16-bit PCM track for the same path. device() installs an AAC decoder that
 * copies input to output and a media player that reports 3 s. Private MainActivity fields are read
 * and written by reflection. The current screen is recognised by comparing currentMenu with the
 * menu fields.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** Making sounds: choosers, recording, picking, decoding, cutting, public upload and private sounds. */
public class MakingSoundsTest extends AppCase {

    /**
     * MIME type that the decoder and the registered tracks share, so the app's decode finds the
     * decoder.
     */
    private static final String AAC = "audio/mp4a-latm";

    /**
     * Runs before every test, so each decode in any test finds an AAC decoder.
     */
    @Before
    public void device() {
        // The device's AAC decoder: hands the extractor's samples (PCM registered below) through.
        ShadowMediaCodec.addDecoder(AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        // Every source the player opens reports a 3000 ms length with no preparation delay,
        // whatever the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A real short m4a made by ffmpeg; the extractor gets the same length of 8 kHz mono PCM. */
    private static File m4a(double seconds) throws Exception {
        // Real temporary file, so copies, lengths and existence checks work on disk.
        File file = File.createTempFile("tone", ".m4a");
        // ffmpeg's lavfi sine source makes a 440 Hz tone of the given length, encoded as AAC.
        // ffmpeg must be on the PATH. Its output is discarded so the process cannot block on a
        // full pipe.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:a", "aac", file.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A nonzero exit code means no usable file was written.
        assertEquals(0, p.waitFor());
        track(file.getPath(), seconds);
        return file;
    }

    private static void track(String path, double seconds) {
        // For example, 3 s gives 24000 samples, which is 48000 bytes.
        int samples = (int) (8000 * seconds);
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 10000, well inside the 16-bit range.
            short s = (short) (10000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            // Little-endian: the low byte is stored first, then the high byte.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        MediaFormat format = MediaFormat.createAudioFormat(AAC, 8000, 1);
        // Duration in microseconds, so 3 s is 3000000.
        format.setLong(MediaFormat.KEY_DURATION, (long) (seconds * 1000000));
        // The extractor returns this PCM for the path, whatever bytes the file holds.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        // Only fields declared on MainActivity are found, so o must be a MainActivity.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static boolean menu(MainActivity main, String name) {
        try {
            // Compares references: true only when the app's current menu is the very object held
            // in the named field.
            return get(main, "currentMenu") == get(main, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** True when some shown view (snackbars included) holds the text. */
    private static boolean shows(View v, String text) {
        // Unlike the shown-view check in AccountTest, visibility is not checked, so a hidden view
        // with the text also matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(MainActivity main, int string) {
        // Searches the whole decor view of the activity, so snackbars count too, for up to 60 s.
        return runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(string)), 60000);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown. A dialog without a message gives the string
        // "null", because String.valueOf is passed a null object.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void signIn(MainActivity main, String user, String pass) {
        ((EditText) main.findViewById(R.id.editTextSignInUsername)).setText(user);
        ((EditText) main.findViewById(R.id.editTextSignInPass)).setText(pass);
        main.BtnSignIn(null);
        // Waits until the app reports the user as registered.
        assertTrue(runUntil(main::IsRegistered, 60000));
    }

    /** Loads a new sound of that length into the editor as record and pick do; waits for its waveform. */
    private static File edit(MainActivity main, double seconds) throws Exception {
        return edit(main, m4a(seconds), seconds);
    }

    private static File edit(MainActivity main, File file, double seconds) throws Exception {
        // The editor is laid out before a sound is decoded into it: the app fits the default
        // selection to its measured width.
        MainActivity.ChangeMenu(get(main, "editSoundMenu"), "");
        run(100);
        main.LoadSoundToEdit(file.getPath());
        WaveformView waveform = get(main, "mWaveformView");
        // Each waveform frame covers 10 ms, so a finished decode of 3 s gives maxRealPos 300.
        // Checking the menu as well makes sure the editor is the screen showing it.
        assertTrue(runUntil(() -> menu(main, "editSoundMenu") && waveform.maxRealPos() == (int) (seconds * 100), 60000));
        // Gives the app time to settle the default selection after the waveform is complete.
        run(300);
        return file;
    }

    /** Drags the end marker by dx pixels, as a finger does. */
    private static void dragEnd(MainActivity main, float dx) {
        View marker = main.findViewById(R.id.endmarkereditor);
        long t = SystemClock.uptimeMillis();
        // Down at x 200, a move by dx, then up at the new x, all with the same timestamp, are
        // delivered straight to the end marker.
        marker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        marker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
        marker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
    }

    private static String letters(int n) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Random upper-case letters A to Z, so names differ from run to run.
            sb.append((char) ('A' + r.nextInt(26)));
        }
        return sb.toString();
    }

    /** Cuts the default selection, fills the public send form and sends it. */
    private static void sendPublic(MainActivity main, String name) {
        // Cutting on the public path opens the send form.
        main.BtnEditSoundCut(null);
        assertTrue(runUntil(() -> menu(main, "sendSoundForm"), 60000));
        ((EditText) main.findViewById(R.id.sendSoundName)).setText(name);
        ((EditText) main.findViewById(R.id.sendSoundTag1)).setText("tone");
        // The name and first tag are filled before sending; the name is checked on send.
        main.BtnSendSoundCut(null);
    }

    @Test
    public void uploadChooserAsksForLoginConnectionAndOpenUploads() throws Exception {
        MainActivity main = startMain();
        main.BtnUploadSoundChoose();
        // Without a sign-in, the upload chooser sends the user to the sign-in screen with a
        // message.
        assertTrue(menu(main, "signInMenu"));
        assertTrue(shows(main, R.string.youshouldlogin));
        signIn(main, "demo", "demo1234");
        // Signing in from there continues straight to the upload chooser.
        assertTrue(menu(main, "uploadSoundChooseMenu"));

        set(main, "uploadIsBlocked", true);
        // Waits out the earlier snackbar so the blocked message can show.
        noSnackbar(main);
        main.BtnUploadSoundChoose();
        assertTrue(shows(main, R.string.str_uploadblockedremotemsg1));
        set(main, "uploadIsBlocked", false);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the chooser answers with the no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.BtnUploadSoundChoose();
        assertEquals(main.getString(R.string.nointernetconnection), dialogMessage());
    }

    @Test
    public void uploadAfterAPrivateChoiceAndSignInEndsInThePublicForm() throws Exception {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        main.MenuBack();
        // The earlier private choice must not stick: after sign-in the cut below opens the public
        // form.
        main.BtnUploadSoundChoose();
        signIn(main, "demo", "demo1234");
        edit(main, 3);
        main.BtnEditSoundCut(null);
        assertTrue(runUntil(() -> menu(main, "sendSoundForm"), 60000));
    }

    @Test
    public void privateChooserNeedsNoLogin() {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        assertTrue(menu(main, "privateSoundChooseMenu"));
        // The private path reaches recording without any sign-in.
        main.BtnGoToRecordSound(null);
        assertTrue(menu(main, "recordSoundMenu"));
    }

    @Test
    public void recordCountsDownStopsAndOpensTheEditor() throws Exception {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        main.BtnGoToRecordSound(null);
        main.BtnRecordSound();
        // Recording asks for the microphone permission with request code 3; a denial explains
        // itself in a dialog.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.record_audio_permission), dialogMessage());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.BtnRecordSound();
        TextView time = main.findViewById(R.id.textViewRecordTime);
        // The countdown starts at 25.0 s.
        assertEquals("25.0 s", time.getText().toString());
        run(2000);
        // The comma is replaced for locales that write a decimal comma. The range 20 to 24 leaves
        // room for the real time the run step takes.
        float left = Float.parseFloat(time.getText().toString().replace(" s", "").replace(',', '.'));
        assertTrue(left > 20 && left < 24);

        // The microphone writes its file.
        MediaRecorder recorder = get(main, "mRecorder");
        // The path the app gave the recorder. A real 2 s file is copied there and its track
        // registered, as a microphone would leave it.
        String path = shadowOf(recorder).getOutputPath();
        Files.copy(m4a(2).toPath(), new File(path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        track(path, 2);
        // This press stops the recording, which opens the editor.
        main.BtnRecordSound();
        assertTrue(runUntil(() -> menu(main, "editSoundMenu"), 60000));
        assertTrue((boolean) get(main, "fromRecordedSound"));
    }

    @Test
    public void pickedFileIsCopiedAndOpensTheEditor() throws Exception {
        MainActivity main = startMain();
        File picked = m4a(3);
        main.BtnPrivateSoundChoose();
        main.BtnUploadSound(null);
        // Picking a file asks for reading permission with request code 1. After the grant, the
        // next press opens the content chooser.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        main.BtnUploadSound(null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("audio/*", chooser.getType());

        // The decoder reads the copy the app makes: the host registers its track once it exists.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            File[] copies = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("tempfile"));
            File newest = null;
            for (File f : copies) {
                // With >=, a later-listed file with an equal time wins.
                if (newest == null || f.lastModified() >= newest.lastModified()) {
                    newest = f;
                }
            }
            track(newest.getPath(), 3);
            new Thread(task).start();
        });
        // Delivers the chooser's answer as if the user had picked the file.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(runUntil(() -> menu(main, "editSoundMenu"), 60000));
        File copy = get(main, "recordedFile");
        assertTrue(copy.getName().startsWith("tempfile"));
        // The copy has the same length as the picked file.
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void decodedSoundShowsItsWaveformWithTheDefaultSelection() throws Exception {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        edit(main, 30);
        WaveformView waveform = main.findViewById(R.id.waveformeditor);
        // 10 ms frames: 30 s, selection 0-25 s for a private sound.
        assertEquals(3000, waveform.maxRealPos());
        // The tolerances allow for pixel rounding when positions are turned into seconds.
        assertEquals(0.0, waveform.pixelsToSeconds(waveform.getStart()), 0.01);
        assertEquals(25.0, waveform.pixelsToSeconds(waveform.getEnd()), 0.1);

        // The loudest sample, here the lowest 16-bit value before quieter ones, is scaled to the goal.
        File loud = File.createTempFile("loud", ".m4a");
        // 16000 bytes are 8000 samples, which is 1 s at 8 kHz. The high byte 0x80 makes the first
        // sample -32768. Every later sample has high byte 3, which is 768.
        byte[] pcm = new byte[16000];
        pcm[1] = (byte) 0x80;
        for (int i = 3; i < pcm.length; i += 2) {
            pcm[i] = 3;
        }
        MediaFormat format = MediaFormat.createAudioFormat(AAC, 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(loud.getPath()), format, pcm);
        edit(main, loud, 1);
        byte[] decoded = get(main, "editSoundBytes");
        // Rebuilds the first little-endian sample. -32768 scaled by about 0.6 is -19660.8, kept as
        // -19660, so the loudest sample is brought to about 60% of full scale.
        assertEquals(-19660, (short) ((decoded[0] & 0xff) | (decoded[1] << 8)));
    }

    @Test
    public void previewPlaysTheTrimmedSelection() throws Exception {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        edit(main, 3);
        // Playing writes the selected part to outputFile and starts the media player on it.
        main.BtnEditSoundPlay(null);
        run(500);
        File trimmed = get(main, "outputFile");
        assertTrue(trimmed.length() > 0);
        assertTrue((boolean) get(main, "mIsPlaying"));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void cutKeepsTheLengthRules() throws Exception {
        MainActivity main = startMain();
        main.BtnUploadSoundChoose();
        signIn(main, "demo", "demo1234");
        // A 20 s sound on the public path, signed in.
        edit(main, 20);
        // Moving the end marker 100 pixels right makes the selection longer than the 12 s allowed
        // for public sounds.
        dragEnd(main, 100);
        noSnackbar(main);
        main.BtnEditSoundCut(null);
        assertTrue(shows(main, R.string.maxsoundis12seconds));
        // Moving it 150 pixels back left brings the selection within the limit, so the cut opens
        // the send form.
        dragEnd(main, -150);
        main.BtnEditSoundCut(null);
        assertTrue(menu(main, "sendSoundForm"));

        main.BtnPrivateSoundChoose();
        edit(main, 30);
        // On the private path, dragging the end far to the left leaves a selection too short to
        // cut.
        dragEnd(main, -1000);
        noSnackbar(main);
        main.BtnEditSoundCut(null);
        assertTrue(shows(main, R.string.soundtooshort));
        // Dragging it far to the right goes past the 25 s private limit.
        dragEnd(main, 1000);
        noSnackbar(main);
        main.BtnEditSoundCut(null);
        assertTrue(shows(main, R.string.maxsoundis25seconds));
    }

    @Test
    public void verifiedUserUploadsTheCutSoundWhichIsLikedAndKept() throws Exception {
        MainActivity main = startMain();
        main.BtnUploadSoundChoose();
        signIn(main, "demo", "demo1234");
        edit(main, 3);
        String name = "UP " + letters(10);
        sendPublic(main, name);
        // The name is stored in lower case, so the query matches the lower-cased name.
        ParseQuery<Clips> uploaded = ParseQuery.getQuery(Clips.class).whereEqualTo("name", name.toLowerCase());
        assertTrue(runUntil(() -> {
            try {
                return uploaded.count() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 60000));
        Clips clip = uploaded.getFirst();
        assertEquals("tone", clip.getString("tag1"));
        assertTrue(runUntil(() -> {
            try {
                return ParseQuery.getQuery(LocalClips.class).fromLocalDatastore()
                        .whereEqualTo("onlineObjectId", clip.getObjectId()).count() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 60000));
        assertTrue(runUntil(() -> {
            try {
                // The uploaded clip gets at least one like after the upload.
                return ParseQuery.getQuery(Clips.class).get(clip.getObjectId()).getInt("liked") >= 1;
            } catch (Exception e) {
                return false;
            }
        }, 60000));

        // The same name again asks first; No clears the name.
        edit(main, 2);
        sendPublic(main, name);
        // Sending a name that already exists asks first, in a dialog.
        assertTrue(runUntil(() -> main.getString(R.string.str_soundalreadyexists).equals(dialogMessage()), 60000));
        // Answering No leaves the form with an empty name field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(200);
        assertEquals("", ((EditText) main.findViewById(R.id.sendSoundName)).getText().toString());
    }

    @Test
    public void unverifiedUserIsAskedToConfirmTheMail() throws Exception {
        String user = "u" + letters(8).toLowerCase();
        // Creates a fresh user straight through the backend's REST users endpoint, so its email is
        // never verified.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "instantbuttons");
        c.setRequestProperty("X-Parse-Client-Key", "instantbuttons-client");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"pass1234\",\"email\":\"" + user
                    + "@example.com\",\"realusername\":\"" + user + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // 201 means the user was created.
        assertEquals(201, c.getResponseCode());

        MainActivity main = startMain();
        main.BtnUploadSoundChoose();
        signIn(main, user, "pass1234");
        edit(main, 2);
        sendPublic(main, "MAIL " + letters(10));
        // Sending as an unverified user opens a dialog with a button to send the confirmation mail
        // again.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirmationMailSend) != null, 60000));
        noSnackbar(main);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirmationMailSend).performClick();
        assertTrue(shows(main, R.string.str_confirmationresent));
        // Two verify mails: one from the account's creation and the one just resent.
        assertTrue(runUntil(() -> AccountTest.mails(user + "@example.com", "verify") == 2, 60000));
    }

    @Test
    public void privateSoundIsPinnedAndStaysInMySoundsAfterARestart() throws Exception {
        MainActivity main = startMain();
        main.BtnPrivateSoundChoose();
        edit(main, 2);
        main.BtnEditSoundCut(null);
        // On the private path, cutting opens the form for naming a private sound rather than the
        // public one.
        assertTrue(menu(main, "privateSoundCreateMenu"));
        String name = "MY " + letters(6);
        ((EditText) main.findViewById(R.id.createPrivateSoundName)).setText(name);
        main.BtnSendSoundCut(null);
        assertTrue(runUntil(() -> menu(main, "buttonsMenu"), 60000));
        LocalClips clip = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore().whereEqualTo("clipName", name).getFirst();
        // Private sounds get an onlineObjectId of "private_" followed by 20 letters or digits.
        assertTrue(clip.getString("onlineObjectId").matches("private_[0-9a-zA-Z]{20}"));
        assertEquals("You", clip.getString("uploadedBy"));

        // A recording that trimming cannot read is sent whole; sending it again keeps it.
        File broken = File.createTempFile("rec", ".m4a");
        // 4096 zero bytes, which trimming cannot read, while the registered track still lets the
        // editor decode it.
        Files.write(broken.toPath(), new byte[4096]);
        track(broken.getPath(), 2);
        main.BtnPrivateSoundChoose();
        edit(main, broken, 2);
        for (int i = 0; i < 2; i++) {
            main.BtnEditSoundCut(null);
            ((EditText) main.findViewById(R.id.createPrivateSoundName)).setText("MY " + letters(6));
            main.BtnSendSoundCut(null);
            assertTrue(runUntil(() -> menu(main, "buttonsMenu"), 60000));
            // The source file still exists after each send, so the same recording can be sent
            // again.
            assertTrue(broken.exists());
        }

        // A new activity, as after a restart, has to find the private sound in the local
        // datastore.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2000);
        LocalButtonAdapter mySounds = get(again, "localButtonMySoundsAdapter");
        LocalClips shown = null;
        // Starts at index 1, so the adapter's first item is not compared. The last item matching
        // the name is kept.
        for (int i = 1; i < mySounds.getCount(); i++) {
            shown = name.equals(mySounds.getItem(i).getString("clipName")) ? mySounds.getItem(i) : shown;
        }
        // The sound's file data must still be readable after the restart.
        assertNotNull(shown.getParseFile("file").getData());
    }

    @Test
    public void sendFormChecksTheName() throws Exception {
        MainActivity main = startMain();
        main.BtnUploadSoundChoose();
        signIn(main, "demo", "demo1234");
        edit(main, 2);
        sendPublic(main, "AB1");
        EditText name = main.findViewById(R.id.sendSoundName);
        // "AB1" is rejected with the soundName3Chars error on the name field.
        assertEquals(main.getString(R.string.soundName3Chars), String.valueOf(name.getError()));

        // A bad word in the name marks the sound as not appropriate when the field loses focus.
        name.setText("HOLY SHIT");
        // The focus listener is called directly with hasFocus false, as when the field loses
        // focus.
        name.getOnFocusChangeListener().onFocusChange(name, false);
        // The appropriate-content spinner moves to position 1.
        assertEquals(1, ((android.widget.Spinner) main.findViewById(R.id.sendSoundAppropriate)).getSelectedItemPosition());
    }
}
