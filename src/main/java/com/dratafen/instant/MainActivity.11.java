package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Activity for recording, trimming and sending sounds. Callbacks and static helpers reach it
 * through the static instance field, which is set elsewhere.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {

    private ViewPager onlineViewPager;
    public boolean menuLoading = false;

    private View sendSoundForm;
    private View previousMenu;
    private boolean previousMenuSearch;
    private String previousMenuName;
    private View privateSoundCreateMenu;
    private Spinner spinnerLanguages;
    private Spinner spinnerCategories;
    private Spinner spinnerColors;
    private Spinner spinnerColorsPrivate;
    private Spinner spinnerAppropriate;
    private Spinner spinnerOnlineLanguages;

    /**
     * Decoded audio that the cut offsets index into. Its layout is assumed to be 2 bytes per
     * sample per channel.
     */
    private byte editSoundBytes[];
    private int editSoundSampleRate;
    private int editSoundChannels;
    private WaveformView mWaveformView;
    public static MainActivity instance;
    private byte cutSoundBytes[];
    /**
     * Kept in a field so the save callbacks can attach the same file to the clip.
     */
    private ParseFile sendParseFile;

    public Random random;
    private boolean onlineButtonsNewLoaded = false;

    public ParseUser parseUser = null;

    private boolean versionResetMailBlocked=false;
    public boolean isPrivateSound=false;

    private File recordedFile;
    private File outputFile;
    private File aacFile;

    private boolean fromRecordedSound=false;
    private boolean soundIsRecorded=false;
    /**
     * True once the name passed the duplicate check or the user chose to reuse it. Reset on every
     * validation failure and whenever the send form opens.
     */
    private boolean sendSoundWithSameNameConfirmed = false;

    private double curSoundlength;
    private double startSeconds = 0.0;
    private double endSeconds = 0.0;
    private boolean isM4a = false;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Takes the selection between the waveform markers and checks its length. It copies that range
     * of the decoded audio into cutSoundBytes, then opens the private or public send form.
     */
    public void BtnEditSoundCut(View view)
    {
        ReleaseMediaPlayer();
        mWaveformView.setPlayback(-1);

        startSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getStart());
        endSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getEnd());
        curSoundlength = endSeconds - startSeconds;

        // Also rejects a selection whose end marker lies before its start.
        if (curSoundlength < 0.1) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundtooshort), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }

        boolean soundIsTooBig = false;
        // Private sounds may be up to 25.5 s and public ones up to 12.5 s.
        if (curSoundlength > 25.5) {
            soundIsTooBig = true;
        } else if (!isPrivateSound && curSoundlength > 12.5) {
            soundIsTooBig = true;
        }

        if (soundIsTooBig) {
            if (isPrivateSound) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.maxsoundis25seconds), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
            }
            else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.maxsoundis12seconds), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
            }
            return;
        }

        // Converts seconds to a byte offset at 2 bytes per sample per channel. For example, 44100
        // Hz stereo at 1.5 s gives 44100 * 2 * 2 * 1.5 = 264600. The product is computed as a
        // double and truncated by the cast. Under the 25.5 s cap it stays far below the int range.
        int startByte = (int) (editSoundSampleRate * editSoundChannels * 2 * startSeconds);
        int endByte = (int) (editSoundSampleRate * editSoundChannels * 2 * endSeconds);

        // Align both positions down to a multiple of 4 bytes
        startByte = startByte - startByte %4;
        // For example, 264602 becomes 264600. For 16-bit stereo, 4 bytes is one frame, so a cut
        // never starts or ends inside a frame.
        endByte = endByte - endByte %4;

        // Clamps both offsets to the buffer so copyOfRange cannot run past the end. The 0.1 s
        // minimum above keeps endSeconds above startSeconds, so after clamping startByte never
        // exceeds endByte and copyOfRange does not throw.
        if (startByte > editSoundBytes.length)
            startByte = editSoundBytes.length;
        if (endByte > editSoundBytes.length)
            endByte = editSoundBytes.length;

        cutSoundBytes = Arrays.copyOfRange(editSoundBytes, startByte, endByte);

        if (isPrivateSound) {
            ChangeMenu(privateSoundCreateMenu, getString(R.string.str_createprivatesound));
        }
        else {
            // Each new public send form starts with the duplicate-name check pending again.
            sendSoundWithSameNameConfirmed = false;
            ChangeMenu(sendSoundForm, getString(R.string.sendsound));
        }
    }

    /**
     * Maps the selected text to a language code rather than trusting the position. Text that
     * matches none of the strings falls back to the position. The languages99 entry maps to 99.
     */
    private int GetLanguage() {
        int languageNumber = spinnerLanguages.getSelectedItemPosition();
        String languageSelected = spinnerLanguages.getSelectedItem().toString();

        if (languageSelected.equals(getString(R.string.languages0)))
            languageNumber = 0;
        else if (languageSelected.equals(getString(R.string.languages1)))
            languageNumber = 1;
        else if (languageSelected.equals(getString(R.string.languages2)))
            languageNumber = 2;
        else if (languageSelected.equals(getString(R.string.languages3)))
            languageNumber = 3;
        else if (languageSelected.equals(getString(R.string.languages4)))
            languageNumber = 4;
        else if (languageSelected.equals(getString(R.string.languages5)))
            languageNumber = 5;
        else if (languageSelected.equals(getString(R.string.languages6)))
            languageNumber = 6;
        else if (languageSelected.equals(getString(R.string.languages7)))
            languageNumber = 7;
        else if (languageSelected.equals(getString(R.string.languages8)))
            languageNumber = 8;
        else if (languageSelected.equals(getString(R.string.languages99)))
            languageNumber = 99;

        return languageNumber;
    }

    /**
     * The default language is the entry at position 1.
     */
    private void SetSpinnerLanguages() {
        spinnerLanguages.setSelection(1);
    }

    /**
     * Same mapping as GetLanguage, but the first entry means all languages (0). The languages0
     * string is not matched here and falls back to the position.
     */
    private int GetSearchLanguageOnline() {
        int languageNumber = spinnerOnlineLanguages.getSelectedItemPosition();
        String languageSelected = spinnerOnlineLanguages.getSelectedItem().toString();

        if (languageSelected.equals(getString(R.string.languagesall)))
            languageNumber = 0;
        else if (languageSelected.equals(getString(R.string.languages1)))
            languageNumber = 1;
        else if (languageSelected.equals(getString(R.string.languages2)))
            languageNumber = 2;
        else if (languageSelected.equals(getString(R.string.languages3)))
            languageNumber = 3;
        else if (languageSelected.equals(getString(R.string.languages4)))
            languageNumber = 4;
        else if (languageSelected.equals(getString(R.string.languages5)))
            languageNumber = 5;
        else if (languageSelected.equals(getString(R.string.languages6)))
            languageNumber = 6;
        else if (languageSelected.equals(getString(R.string.languages7)))
            languageNumber = 7;
        else if (languageSelected.equals(getString(R.string.languages8)))
            languageNumber = 8;
        else if (languageSelected.equals(getString(R.string.languages99)))
            languageNumber = 99;

        return languageNumber;
    }

    /**
     * Picks each character uniformly from 62 digits and ASCII letters.
     */
    private String getRandomString(int len) {
        final String AB = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(random.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Counts characters for which Character.isLetter is true, including non-Latin letters. For
     * example, "ab 12" gives 2.
     */
    private int GetAlphaCharsCount(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i)))
                count++;
        }
        return count;
    }

    /**
     * Sends the cut sound in two passes. For a public sound, the first pass only checks the server
     * for an existing clip with that name and returns. The callback then calls this method again
     * with the flag set, which does the actual save or upload. On those re-entries view is null.
     */
    public void BtnSendSoundCut(View view)
    {
        // Ignores taps while a menu is loading, so the form cannot be submitted twice.
        if (instance.menuLoading) {
            return;
        }

        EditText soundNameTxt;
        if (isPrivateSound) {
            soundNameTxt = findViewById(R.id.createPrivateSoundName);
        }
        else {
            soundNameTxt = findViewById(R.id.sendSoundName);
        }
        final String soundname = soundNameTxt.getText().toString();

        int alphaCharCount = GetAlphaCharsCount(soundname);
        // Private sounds need at least one letter and public sounds at least three. Digits, spaces
        // and symbols do not count. Clearing the flag makes the next attempt repeat the duplicate
        // check.
        if (isPrivateSound && alphaCharCount <= 0) {
            sendSoundWithSameNameConfirmed = false;

            soundNameTxt.setError(getString(R.string.soundName1Char));
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundName1Char), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }
        else if (!isPrivateSound && alphaCharCount <= 2) {
            sendSoundWithSameNameConfirmed = false;

            soundNameTxt.setError(getString(R.string.soundName3Chars));
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundName3Chars), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }

        if (!isPrivateSound && !sendSoundWithSameNameConfirmed) {
            ShowLoading();
            ParseQuery<Clips> soundList = ParseQuery.getQuery(Clips.class);
            // Looks up the lowercased name. One hit is enough to ask the user, so the limit is 1.
            soundList.whereEqualTo("name", soundname.toLowerCase());
            soundList.setLimit(1);
            soundList.findInBackground(new FindCallback<Clips>() {
                @Override
                public void done(List<Clips> objects, ParseException e) {
                    HideLoading();
                    // A failed lookup does not block sending. It goes on below as if no duplicate
                    // existed.
                    if (e == null) {
                        if (objects.size() > 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance, R.style.AlertDialogCustom);
                            alertDialogBuilder.setMessage(getString(R.string.str_soundalreadyexists))
                                    .setCancelable(true)
                                    .setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(final DialogInterface dialog, final int id)
                                        {
                                            // Declining clears the name. The flag stays false, so
                                            // the next press checks the new name again.
                                            EditText etSoundname = findViewById(R.id.sendSoundName);

                                            if (etSoundname != null) {
                                                etSoundname.setText("");
                                            }
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(final DialogInterface dialog, final int id)
                                        {
                                            // Accepting skips the check on re-entry and uploads
                                            // under the same name.
                                            sendSoundWithSameNameConfirmed = true;

                                            BtnSendSoundCut(null);
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        else {
                            sendSoundWithSameNameConfirmed = true;

                            BtnSendSoundCut(null);
                        }
                    }
                    else
                    {
                        sendSoundWithSameNameConfirmed = true;

                        BtnSendSoundCut(null);
                    }
                }
            });

            // The upload continues only from the callback above, never on this pass.
            return;
        }

        // Each send writes to a fresh temp file and deletes the previous one. Creation failures
        // are swallowed here.
        try {
            if (outputFile == null) {
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);
            } else {
                outputFile.delete();
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);
            }
        } catch (Exception ex) {}

        trimAudio(recordedFile, outputFile, startSeconds, endSeconds);

        ShowLoading();

        // If trimming wrote nothing, the whole recorded file is sent and the selected start and
        // end are ignored.
        if (outputFile.length() == 0) {
            outputFile = recordedFile;
        }

        try {
            int size = (int) outputFile.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(outputFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendParseFile = new ParseFile(outputFile.getName(), bytes);

            // Private sounds and any non-M4A sound are only saved locally. Only a public M4A goes
            // to the server. A public non-M4A sound therefore becomes a local clip, coloured from
            // the public form's spinner.
            if (isPrivateSound || !isM4a) {
                sendParseFile.saveOfflineInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
                            StyleSnackbar(snackbar);
                            snackbar.show();

                            HideLoading();
                            // Nulling outputFile makes the next send create a new temp file
                            // without deleting this one.
                            outputFile = null;
                            aacFile = null;
                        } else {
                            try {
                                LocalClips localClip = new LocalClips();
                                // Unique id for a sound that only exists locally
                                localClip.put("onlineObjectId", "private_" + getRandomString(20));
                                localClip.put("clipName", soundname);
                                localClip.put("uploadedBy", "You");
                                if (isPrivateSound) {
                                    localClip.put("color", spinnerColorsPrivate.getSelectedItemPosition());
                                }
                                else {
                                    localClip.put("color", spinnerColors.getSelectedItemPosition());
                                }
                                localClip.put("file", sendParseFile);
                                // Pins synchronously. A failure here is caught below and reported
                                // like a failed save.
                                localClip.pin();

                                GoToLocal();
                                instance.LocalButtons();
                                ResetCreatePrivateSoundForm();

                                if (soundIsRecorded) {
                                    // Duration is reported in milliseconds, for example 3.25 s
                                    // gives 3250.
                                    MainActivity.SendAnalytics("CreatePrivateButton", "Record", (long) (curSoundlength * 1000));
                                }
                                else {
                                    MainActivity.SendAnalytics("CreatePrivateButton", "Media", (long) (curSoundlength * 1000));
                                }
                                HideLoading();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
                                StyleSnackbar(snackbar);
                                snackbar.show();

                                outputFile = null;
                                aacFile = null;

                                HideLoading();
                            }
                        }
                    }
                });
            } else {
                sendParseFile.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            e.printStackTrace();

                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
                            StyleSnackbar(snackbar);
                            snackbar.show();

                            HideLoading();
                            outputFile = null;
                            aacFile = null;
                        } else {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("soundFile", sendParseFile);
                            params.put("name", soundname);
                            params.put("color", spinnerColors.getSelectedItemPosition());
                            if (fromRecordedSound) {
                                // importedSound is the inverse of fromRecordedSound.
                                params.put("importedSound", false);
                            }
                            else {
                                params.put("importedSound", true);
                            }

                            String txt = ((EditText) findViewById(R.id.sendSoundTag1)).getText().toString();
                            if (txt.length() > 2 || txt.length() > 14) {
                                params.put("tag1", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag2)).getText().toString();
                            if (txt.length() > 2 || txt.length() > 14) {
                                params.put("tag2", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag3)).getText().toString();
                            if (txt.length() > 2 || txt.length() > 14) {
                                params.put("tag3", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag4)).getText().toString();
                            if (txt.length() > 2 || txt.length() > 14) {
                                params.put("tag4", txt);
                            }

                            params.put("language", GetLanguage());
                            // Categories are numbered from 1, so spinner position 2 becomes
                            // category 3.
                            int category = spinnerCategories.getSelectedItemPosition()+1;
                            params.put("category", category);
                            final String categorystr = CategoryStr(category);

                            // Spinner position 0 means the content is marked appropriate. Every
                            // other position means it is not.
                            if (spinnerAppropriate.getSelectedItemPosition() == 0) {
                                params.put("appropriateContent", true);
                            } else {
                                params.put("appropriateContent", false);
                            }

                            // Server errors are told apart only by their exact message text. Any
                            // other text gets the generic upload error.
                            ParseCloud.callFunctionInBackground("uploadsound", params, new FunctionCallback<Clips>() {
                                @Override
                                public void done(Clips object, ParseException e) {
                                    if (e == null) {
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundUploadedOK), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();

                                        // Page 4 is refreshed at once. Otherwise it is marked not
                                        // loaded.
                                        if (onlineViewPager.getCurrentItem() == 4) {
                                            onlineButtonsNewLoaded = true;
                                            OnlineButtonsNew();
                                        }
                                        else {
                                            onlineButtonsNewLoaded = false;
                                        }

                                        // Only runs when the function returns the created clip.
                                        if (object != null) {
                                            object.DownloadOnlineClip(false);
                                            object.AddLikedNoDownload();
                                        }

                                        ResetSendSoundForm();

                                        MainActivity.SendAnalytics("UploadButton", "Category", categorystr);
                                        if (soundIsRecorded) {
                                            MainActivity.SendAnalytics("UploadButton", "Record", (long) (curSoundlength * 1000));
                                        }
                                        else {
                                            MainActivity.SendAnalytics("UploadButton", "Media", (long) (curSoundlength * 1000));
                                        }
                                        // Returns to the menu that was open before the send form.
                                        MainActivity.ChangeMenu(previousMenu, previousMenuName, previousMenuSearch);

                                        cutSoundBytes = null;
                                    } else if (e.getMessage().equals("MailNotConfirmed")) {
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
                                        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
                                        int dialogLayout = R.layout.alert_dialog_confirmationmail;
                                        dialogBuilder.setView(inflater.inflate(dialogLayout, null));
                                        final AlertDialog alertDialog = dialogBuilder.create();
                                        alertDialog.show();

                                        // These lookups come after show(), once the dialog's
                                        // content view is in place.
                                        Button okbtn = alertDialog.findViewById(R.id.btnConfirmationMailOK);
                                        okbtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });

                                        Button sendbtn = alertDialog.findViewById(R.id.btnConfirmationMailSend);
                                        sendbtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // While resending is blocked, the dialog stays open
                                                // and only the message is shown.
                                                if (versionResetMailBlocked){
                                                    ShowResetMailBlockedMessage();
                                                    return;
                                                }

                                                // Resending the confirmation mail needs a logged-in
                                                // user. Without one, the generic error is shown.
                                                if (parseUser != null) {
                                                    ParseCloud.callFunctionInBackground("ResetEmail", new HashMap<>(), new FunctionCallback<Object>() {
                                                        @Override
                                                        public void done(Object object, ParseException exception) {
                                                            if (exception == null) {
                                                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_confirmationresent), Snackbar.LENGTH_LONG);
                                                                StyleSnackbar(snackbar);
                                                                snackbar.show();
                                                            } else {
                                                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
                                                                StyleSnackbar(snackbar);
                                                                snackbar.show();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
                                                    StyleSnackbar(snackbar);
                                                    snackbar.show();
                                                }

                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else if (e.getMessage().equals("Sound upload is disabled")) {
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_serversaturated), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();
                                    } else {
                                        Log.d("DEBUG", "Error 2." + e.getCode() + ": " + e.getMessage());

                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();
                                    }

                                    // Runs for every outcome of the cloud call. It hides the
                                    // loader and drops the temp file references so the next send
                                    // starts fresh.
                                    HideLoading();

                                    outputFile = null;
                                    aacFile = null;
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Covers errors thrown while starting either save. The message depends on whether the
            // sound was private.
            ex.printStackTrace();

            Snackbar snackbar;
            if (isPrivateSound) {
                snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
            }
            else {
                snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
            }
            StyleSnackbar(snackbar);
            snackbar.show();
            outputFile = null;
            aacFile = null;

            HideLoading();
        }
    }

    /**
     * Resets only the name and the colour. Everything else on the private form keeps its value.
     */
    public void ResetCreatePrivateSoundForm () {
        EditText createPrivateSoundName = privateSoundCreateMenu.findViewById(R.id.createPrivateSoundName);
        if (createPrivateSoundName != null) {
            createPrivateSoundName.setText("");
        }

        // Colour 6 keeps its 1/7 chance, and the re-roll spreads colour 5's share over 0–4. Each
        // of 0–4 ends at 1/7 + 1/35 = 6/35 and colour 6 at 5/35.
        int randomColor = random.nextInt(7);
        if (randomColor ==5){
            // Color 5 is never picked at random
            randomColor = random.nextInt(5);
        }
        spinnerColorsPrivate.setSelection(randomColor);
    }

    /**
     * Clears the public form and restores its defaults: language position 1, a random colour,
     * category position 2 and appropriate content.
     */
    public void ResetSendSoundForm () {
        EditText etSoundname = sendSoundForm.findViewById(R.id.sendSoundName);
        if (etSoundname != null) {
            etSoundname.setText("");
        }

        EditText etSoundTag1 = findViewById(R.id.sendSoundTag1);
        if (etSoundTag1 != null) {
            etSoundTag1.setText("");
        }
        EditText etSoundTag2 = findViewById(R.id.sendSoundTag2);
        if (etSoundTag2 != null) {
            etSoundTag2.setText("");
        }
        EditText etSoundTag3 = findViewById(R.id.sendSoundTag3);
        if (etSoundTag3 != null) {
            etSoundTag3.setText("");
        }
        EditText etSoundTag4= findViewById(R.id.sendSoundTag4);
        if (etSoundTag4 != null) {
            etSoundTag4.setText("");
        }

        SetSpinnerLanguages();

        int randomColor = random.nextInt(7);
        if (randomColor ==5){
            // Color 5 is never picked at random
            randomColor = random.nextInt(5);
        }
        spinnerColors.setSelection(randomColor);

        spinnerCategories.setSelection(2);

        spinnerAppropriate.setSelection(0);
    }

    public void BtnEditSoundBack(View view)
    {
        BtnEditSoundBack();
    }

    public void BtnSendSoundBack(View view)
    {
        BtnSendSoundBack();
    }
}
