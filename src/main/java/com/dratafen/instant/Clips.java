/*
 * Represents one online sound clip stored as a Parse object and drives everything the app does
 * with it: reading its fields, playing it, turning it into a ringtone, sharing it, liking it and
 * saving a local copy. Playback, ringtone, share and download first look for the audio in the
 * Parse file cache. If it is not there, they look in the local datastore for a LocalClips whose
 * onlineObjectId equals this object's id. If neither has it, they download it, after checking for
 * a connection. Playback shares the static MainActivity.mediaPlayer and
 * MainActivity.instance.lastPlayedClip with every other clip. Loading and pressed states are
 * pushed to the OnlineButton views kept in buttonList.
 */
package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this subclass to the Parse class named Clips, so the getString and getInt calls below read
 * that class's columns.
 */
@ParseClassName("Clips")
public class Clips extends ParseObject {

    /**
     * liked and likedRemoved adjust the server's "liked" count locally, so the shown count changes
     * as soon as the user acts. They are read only by getLiked.
     */
    public boolean liked = false;
    public boolean likedRemoved = false;
    Clips instance = this;
    /**
     * Set just before the audio download starts in DownloadOnlineClip and cleared in its callback,
     * so a second call cannot start a parallel download of the same file.
     */
    boolean isDownloading = false;
    /**
     * Set by ShowLoading and cleared by HideLoading. PlayOnlineClip and DownloadOnlineClip return
     * at once while it is true.
     */
    boolean isLoading = false;
    boolean isDownloadingForPlay = false;
    /**
     * Button views that show this clip. An entry whose clip field points to another clip, or that
     * is null, is dropped the next time any Show or Hide method walks the list.
     */
    List<OnlineButton> buttonList = new ArrayList<OnlineButton>();
    public String getUploadedBy(){
        return getString("uploadedBy");
    }

    public String getUploadedByUser(){
        return getString("uploadedByUser");
    }

    public String getName(){
        return getString("name");
    }

    public int getCategory(){
        return getInt("category");
    }

    /**
     * The audio lives in the "clip" file column, which getClipFile also returns. Its
     * isDataAvailable result decides, in every action below, whether the bytes can be used without
     * a lookup or download.
     */
    public String getClipURL(){
        return getParseFile("clip").getUrl();
    }

    public ParseFile getClipFile() { return  getParseFile("clip"); }

    public int getColor(){
        return getInt("color");
    }

    /**
     * Adds the local flags to the stored count. With a stored count of 10: after AddLiked, liked
     * is true and the result is 11. RemoveLiked then sets likedRemoved but leaves liked true, so
     * the result goes back to 10.
     */
    public int getLiked(){
        int likes = getInt("liked");
        if (liked)
            likes++;
        if (likedRemoved)
            likes--;
        return likes;
    }

    /**
     * Returns false when the column is absent instead of reading it, so clips saved without the
     * column count as not featured.
     */
    public boolean getFeatured()
    {
        if (containsKey("featured"))
            return getBoolean("featured");
        return false;
    }

    public boolean getImportedSound()
    {
        if (containsKey("isImportedSound"))
            return getBoolean("isImportedSound");
        return false;
    }

    /**
     * Needs the appropriateContent flag, and then either the featured flag or a report count
     * within MainActivity's limit. With a limit of 5 and 6 reports, a clip that is not featured
     * fails, while a featured one passes whatever its report count.
     */
    public boolean getAppropriateContent()
    {
        return getBoolean("appropriateContent") && (getBoolean("featured") || getInt("InapContentReports") <= MainActivity.instance.ValueForInappropriate());
    }

    /**
     * Same rule with the report limit fixed at 2: 2 reports pass and 3 fail unless the clip is
     * featured.
     */
    public boolean getAppropriateContentForChildren()
    {
        return getBoolean("appropriateContent") && (getBoolean("featured") || getInt("InapContentReports") <= 2);
    }


    View contextualMenu;
    public View viewBtnNameCont;
    public View viewBy;
    /**
     * Kept in step with liked by AddLiked, AddLikedNoDownload and RemoveLiked.
     */
    boolean isliked = false;

    /**
     * Walks the list from the end, so removing index i does not shift entries that are still to be
     * visited. With three entries, removing index 2 leaves indices 0 and 1 where they were.
     */
    public void ShowLoading()
    {
        isLoading = true;
        for (int i = buttonList.size() - 1; i >= 0; i--) {
            OnlineButton cb = buttonList.get(i);
            if (cb != null && cb.clip == this)
                cb.ShowLoading();
            else
            {
                // The view now belongs to another clip or is null, so it is unregistered instead
                // of being updated.
                buttonList.remove(i);
            }
        }
    }

    /**
     * Mirror of ShowLoading: it clears isLoading, so PlayOnlineClip and DownloadOnlineClip accept
     * presses again.
     */
    public void HideLoading()
    {
        isLoading = false;
        for (int i = buttonList.size() - 1; i >= 0; i--) {
            OnlineButton cb = buttonList.get(i);
            if (cb != null && cb.clip == this)
                cb.HideLoading();
            else
            {
                buttonList.remove(i);
            }
        }
    }

    /**
     * Same pruning walk as ShowLoading. PlayOnlineClip calls it while the audio is being found or
     * fetched.
     */
    public void ShowPressedButton()
    {
        for (int i = buttonList.size() - 1; i >= 0; i--) {
            OnlineButton cb = buttonList.get(i);
            if (cb != null && cb.clip == this)
                cb.ShowPressedButton();
            else
            {
                buttonList.remove(i);
            }
        }
    }

    /**
     * Restores the normal look once a lookup or download has ended, pruning stale views as the
     * other walks do.
     */
    public void ShowRegularButton()
    {
        for (int i = buttonList.size() - 1; i >= 0; i--) {
            OnlineButton cb = buttonList.get(i);
            if (cb != null && cb.clip == this)
                cb.ShowRegularButton();
            else
            {
                buttonList.remove(i);
            }
        }
    }

    /**
     * Pressing works as a toggle. The analytics event is sent even when the press is then ignored
     * because a load is in progress.
     */
    public void PlayOnlineClip(){
        MainActivity.SendAnalytics("Button", "Press", getObjectId());

        if (isLoading)
            return;

        // If a player exists and is playing, or was set up for a different clip, it is released.
        // If that player belonged to this clip, the method returns there, so pressing a playing
        // clip stops it. A player for this clip that has stopped is kept and restarted below.
        if (MainActivity.mediaPlayer != null && (MainActivity.mediaPlayer.isPlaying() || !getObjectId().equals(MainActivity.instance.lastPlayedClip))) {
            MainActivity.ReleaseMediaPlayer();
            if (getObjectId().equals(MainActivity.instance.lastPlayedClip))
                return;
        }

        MainActivity.PlayedClip(getObjectId());

        // lastPlayedClip is written before the asynchronous work starts, so each callback can tell
        // whether the user has pressed another clip in the meantime.
        if (!getClipFile().isDataAvailable()) {
            MainActivity.instance.lastPlayedClip = getObjectId();

            // Looks for a copy saved earlier by DownloadOnlineClip, matched on onlineObjectId.
            ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore();
            query.whereEqualTo("onlineObjectId", getObjectId());
            ShowLoading();
            ShowPressedButton();
            query.getFirstInBackground(new GetCallback<LocalClips>() {
                public void done(LocalClips object, ParseException e) {
                    if (e == null && object != null) {

                        try {
                            // Plays only if this clip is still the last one pressed. Otherwise the
                            // result is dropped, but the buttons are still reset.
                            if (getObjectId().equals(MainActivity.instance.lastPlayedClip)) {
                                // A player created by a later press is started as is. Otherwise a
                                // new player is built from the local file's descriptor and
                                // prepared synchronously before starting.
                                if (MainActivity.mediaPlayer != null) {
                                    MainActivity.instance.startMediaPlayer();
                                } else {
                                    FileInputStream fis = new FileInputStream(object.getClipFile().getFile());
                                    MainActivity.InitMediaPlayer();
                                    MainActivity.mediaPlayer.setDataSource(fis.getFD());
                                    MainActivity.mediaPlayer.prepare();
                                    MainActivity.instance.startMediaPlayer();

                                    // The stream is closed only after prepare and start have run
                                    // on its descriptor.
                                    fis.close();
                                }
                            }
                        }
                        catch (Exception ex) {
                            MainActivity.ShowSimpleSnackbar(MainActivity.instance.getString(R.string.str_undefinederror));
                        }

                        // Buttons are reset whether playback started or failed.
                        HideLoading();
                        ShowRegularButton();
                    }
                    else
                    {
                        //Si no podemos descargarlo avisamos que revise su conexion a Internet
                        if (!MainActivity.HasConnection())
                        {
                            HideLoading();
                            ShowRegularButton();
                            MainActivity.instance.ShowNoConnectionDialog();
                            return;
                        }

                        //Si el archivo no existe lo descargamos
                        getClipFile().getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    try {
                                        // Repeats the stale-press check, because the download can
                                        // finish after the user has moved on to another clip.
                                        if (getObjectId().equals(MainActivity.instance.lastPlayedClip)) {
                                            if (MainActivity.mediaPlayer != null) {
                                                MainActivity.instance.startMediaPlayer();
                                            } else {
                                                FileInputStream fis = new FileInputStream(getClipFile().getFile());
                                                MainActivity.InitMediaPlayer();
                                                MainActivity.mediaPlayer.setDataSource(fis.getFD());
                                                MainActivity.mediaPlayer.prepare();
                                                MainActivity.instance.startMediaPlayer();

                                                fis.close();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    // Download errors are only logged. No message reaches the
                                    // user, but the buttons are reset just below.
                                    Log.d("DEBUG", "Error al descargar el sonido " + getName() + ":  " + e.getCode() + ": " + e.getMessage());
                                }
                                // Runs on success, failure and stale press alike, so the button
                                // never stays in the loading state after this callback.
                                HideLoading();
                                ShowRegularButton();
                            }
                        });
                    }
                }
            });
        }
        else
        {
            // The data is already cached, so lastPlayedClip is set and playback happens
            // synchronously. No loading state is shown.
            MainActivity.instance.lastPlayedClip = getObjectId();
            //Si el archivo ya se habia descargado lo podemos reproducir inmediatamente
            try {
                if (MainActivity.mediaPlayer != null)
                {
                    MainActivity.instance.startMediaPlayer();
                }
                else {
                    FileInputStream fis = new FileInputStream(getClipFile().getFile());
                    MainActivity.InitMediaPlayer();
                    MainActivity.mediaPlayer.setDataSource(fis.getFD());
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.instance.startMediaPlayer();

                    fis.close();
                }

            } catch (Exception e) {
                MainActivity.ShowSimpleSnackbar(MainActivity.instance.getString(R.string.str_undefinederror));
            }
        }
    }


    /**
     * ringtoneType is 0 for ringtone, 1 for notification and 2 for alarm, as passed from
     * MakeRingtone. The local datastore copy is tried first, then the cached file, then a
     * download. A failure on any path shows the error dialog.
     */
    public void PrepareRingtone(final int ringtoneType)
    {
        // Uses the same three-step source order as PlayOnlineClip, but shows no loading state on
        // the buttons.
        if (!getClipFile().isDataAvailable()) {

            ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore();
            query.whereEqualTo("onlineObjectId", getObjectId());
            query.getFirstInBackground(new GetCallback<LocalClips>() {
                public void done(LocalClips obj, ParseException e) {

                    if (e == null && obj != null)
                    {
                        try {

                            // Copies the local datastore file into the app's ringtones folder.
                            // MediaStore then gets that copy's path instead of the cache path.
                            String ringtonePath = SaveSoundFileToDisk(obj.getClipFile().getFile());
                            if (ringtonePath == "") {
                                ShowErrorMakingRingtone();
                                return;
                            }

                            AssignRingtone(ringtoneType, ringtonePath);

                        }
                        catch (Exception ex) {
                            ShowErrorMakingRingtone();
                        }
                    }
                    else
                        {
                        //Si no podemos descargarlo avisamos que revise su conexion a Internet
                        if (!MainActivity.HasConnection())
                        {
                            // When offline, the connection dialog is shown instead of the error
                            // dialog.
                            MainActivity.instance.ShowNoConnectionDialog();
                            return;
                        }

                        //Si el archivo no existe lo descargamos
                        getClipFile().getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    try {



                                        String ringtonePath = SaveSoundFileToDisk(getClipFile().getFile());
                                        if (ringtonePath == "") {
                                            ShowErrorMakingRingtone();
                                            return;
                                        }

                                        AssignRingtone(ringtoneType, ringtonePath);


                                    } catch (Exception ex) {
                                        ShowErrorMakingRingtone();
                                    }
                                } else {
                                    ShowErrorMakingRingtone();
                                }
                            }
                        });
                    }
                }
            });
        }
        else
        {
            //Si el archivo ya se habia descargado lo podemos usar inmediatamente
            try {

                String ringtonePath = SaveSoundFileToDisk(getClipFile().getFile());
                if (ringtonePath == "") {
                    ShowErrorMakingRingtone();
                    return;
                }

                AssignRingtone(ringtoneType, ringtonePath);


            } catch (Exception e) {
                ShowErrorMakingRingtone();
            }
        }
    }

    /**
     * type 1 is notification (TYPE_NOTIFICATION), type 2 is alarm (TYPE_ALARM), and any other value
     * is ringtone (the default, TYPE_RINGTONE). The flag set and the toast text follow the same
     * choice.
     */
    public void AssignRingtone(int type, String ringtonePath)
    {
        // Kept for the final else branch, which covers type 0 and any value other than 1 or 2.
        int ringtoneManagerType = RingtoneManager.TYPE_RINGTONE;
        ContentValues values = new ContentValues();
        // The MediaStore row points at the copied file. The title and artist use the sanitized
        // clip and uploader names.
        values.put(MediaStore.MediaColumns.DATA, ringtonePath);
        values.put(MediaStore.MediaColumns.TITLE, SafeClipName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/m4a");
        values.put(MediaStore.Audio.Media.ARTIST, SafeUploaderName());

        String toastText = "";

        if (type == 1) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            ringtoneManagerType = RingtoneManager.TYPE_NOTIFICATION;
            toastText = MainActivity.instance.getString(R.string.notificationset);
        }
        else if (type == 2) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            ringtoneManagerType = RingtoneManager.TYPE_ALARM;
            toastText = MainActivity.instance.getString(R.string.alarmset);
        }
        else {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            toastText = MainActivity.instance.getString(R.string.ringtoneset);
        }

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtonePath);
        // Removes any earlier row for the same path before inserting, so repeating the action for
        // one clip replaces its entry instead of adding another.
        MainActivity.instance.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[]{ringtonePath});
        // The URI of the new row is what becomes the system default for the chosen type.
        Uri newUri = MainActivity.instance.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.instance, ringtoneManagerType, newUri);

        MainActivity.ShowSimpleSnackbar(toastText);


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("clipID", getObjectId());
        // Fire-and-forget cloud call with an empty callback: a failure is ignored and does not
        // affect the ringtone that was set.
        ParseCloud.callFunctionInBackground("addTenPlays", params, new FunctionCallback<Object>() {
            public void done(Object obj, ParseException e) {
            }
        });
    }

    /**
     * A dialog that cannot be cancelled, whose only button closes it. Every failure path of
     * PrepareRingtone ends here, except the offline case.
     */
    private void ShowErrorMakingRingtone()
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
        builder1.setMessage(MainActivity.instance.getString(R.string.str_undefinederror))
                .setCancelable(false)
                .setPositiveButton(MainActivity.instance.getString(R.string.okstr), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void MakeRingtone()
    {
        // Registers this clip on MainActivity before the permission checks, so the permission
        // result handlers can find it if a check returns false and a request is made.
        MainActivity.storage_caller_ringtone_onlineclip = this;
        MainActivity.settings_caller_ringtone_onlineclip = this;
        // Both permissions must pass. If either check returns false, the method stops and no
        // dialog is shown.
        if (!MainActivity.verifyStoragePermissions(MainActivity.STORAGE_PERMISSIONS_CALLER_ONLINERINGTONE)) {
            return;
        }
        if (!MainActivity.verifyWriteSettingsPermission(MainActivity.WRITESETTINGS_PERMISSIONS_CALLER_ONLINERINGTONE)) {
            return;
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);


        View view = MainActivity.instance.getLayoutInflater().inflate(R.layout.alert_dialog_ringtone, null);

        builder1.setView(view);


        final AlertDialog alert11 = builder1.create();
        alert11.show();

        // The buttons are looked up only after show(), once the dialog has built its content view
        // from the inflated layout. Each button passes its type code to PrepareRingtone and then
        // closes the dialog.
        Button btnMakeRingtone = (Button) alert11.findViewById(R.id.btnMakeRingtone);
        btnMakeRingtone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PrepareRingtone(0);
                alert11.dismiss();
            }
        });
        Button btnMakeNotification = (Button) alert11.findViewById(R.id.btnMakeNotification);
        btnMakeNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PrepareRingtone(1);
                alert11.dismiss();
            }
        });
        Button btnMakeAlarm = (Button) alert11.findViewById(R.id.btnMakeAlarm);
        btnMakeAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PrepareRingtone(2);
                alert11.dismiss();
            }
        });
    }

    /**
     * Follows the same permission gate and source order as MakeRingtone but shares the copied file
     * instead. An empty path, an exception or a failed download ends silently with no message.
     * Only the offline case shows a dialog.
     */
    public void ShareSound()
    {
        MainActivity.storage_caller_ringtone_onlineclip = this;
        MainActivity.settings_caller_ringtone_onlineclip = this;
        if (!MainActivity.verifyStoragePermissions(MainActivity.STORAGE_PERMISSIONS_CALLER_ONLINESHARE)) {
            return;
        }
        if (!MainActivity.verifyWriteSettingsPermission(MainActivity.WRITESETTINGS_PERMISSIONS_CALLER_ONLINESHARE)) {
            return;
        }


        // Sent only after both permission checks pass, unlike PlayOnlineClip, which sends its
        // event before any check.
        MainActivity.SendAnalytics("Button", "Share", getObjectId());

        if (!getClipFile().isDataAvailable()) {

            ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore();
            query.whereEqualTo("onlineObjectId", getObjectId());
            query.getFirstInBackground(new GetCallback<LocalClips>() {
                public void done(LocalClips obj, ParseException e) {

                    if (e == null && obj != null)
                    {
                        try {

                            String ringtonePath = SaveSoundFileToDisk(obj.getClipFile().getFile());
                            if (ringtonePath == "") {
                                return;
                            }

                            MainActivity.instance.shareM4A("", MainActivity.instance.getString(R.string.sharesound),ringtonePath, getObjectId());

                        }
                        catch (Exception ex) {}
                    }
                    else
                    {
                        //Si no podemos descargarlo avisamos que revise su conexion a Internet
                        if (!MainActivity.HasConnection())
                        {
                            MainActivity.instance.ShowNoConnectionDialog();
                            return;
                        }

                        //Si el archivo no existe lo descargamos
                        getClipFile().getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    try {



                                        String ringtonePath = SaveSoundFileToDisk(getClipFile().getFile());
                                        if (ringtonePath == "") {
                                            return;
                                        }

                                        MainActivity.instance.shareM4A("", MainActivity.instance.getString(R.string.sharesound),ringtonePath, getObjectId());


                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        else
        {
            //Si el archivo ya se habia descargado lo podemos compartir inmediatamente
            try {

                String ringtonePath = SaveSoundFileToDisk(getClipFile().getFile());
                if (ringtonePath == "") {
                    return;
                }

                MainActivity.instance.shareM4A("", MainActivity.instance.getString(R.string.sharesound),ringtonePath, getObjectId());


            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when the inventory is not loaded or the clip is already liked. Otherwise it
     * starts a local download with snackbars enabled, then updates the flags, the inventory and
     * the lists.
     */
    public void AddLiked()
    {
        if (MainActivity.instance.localInventory == null)
            return;
        if (!MainActivity.instance.localInventory.getLikedClips().contains(getObjectId())) {
            DownloadOnlineClip(true);

            // The server's like count goes up only the first time a user likes this clip.
            // Re-liking after a removal changes only the local state.
            if (!MainActivity.instance.localInventory.getOnceLikedClips().contains(getObjectId())) {

                MainActivity.SendAnalytics("Button", "Liked", getObjectId());

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("clipID", getObjectId());
                ParseCloud.callFunctionInBackground("addlike", params, new FunctionCallback<Object>() {
                    public void done(Object obj, ParseException e) {
                    }
                });
            }

            liked = true;
            likedRemoved = false;
            MainActivity.instance.localInventory.addToLikedClips(getObjectId());
            isliked = true;
            // Pins this object in the local datastore, then asks the activity to refresh the
            // online list and restore its custom button.
            pinInBackground();
            MainActivity.NotifyOnlineDataChanged();
            MainActivity.RestoreCustomButton();
        }
    }

    /**
     * Runs only for clips that are currently liked. The local copy is looked up synchronously and
     * removed. Any exception from the lookup or removal is ignored, so the like is still removed
     * when no copy exists.
     */
    public void RemoveLiked()
    {
        if (MainActivity.instance.localInventory == null)
            return;
        if (MainActivity.instance.localInventory.getLikedClips().contains(getObjectId())) {

            ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).whereEqualTo("onlineObjectId", getObjectId()).fromLocalDatastore();
            try {
                LocalClips localClip = query.getFirst();
                if (localClip != null)
                    localClip.RemoveClip();
            } catch (Exception ex) {

            }


            // liked is not cleared here, so getLiked nets the two flags back to the stored count.
            likedRemoved = true;
            isliked = false;
            pinInBackground();
            MainActivity.instance.localInventory.removeFromLikedClips(getObjectId());

            // Rebuilds both the local and the online button lists, because the local copy may have
            // just been deleted.
            MainActivity.instance.LocalButtons();
            MainActivity.instance.RestoreOnlineButtons();
        }
    }

    /**
     * Same as AddLiked without starting a download and without refreshing the online list or
     * custom button.
     */
    public void AddLikedNoDownload() {
        if (MainActivity.instance.localInventory == null)
            return;
        if (!MainActivity.instance.localInventory.getLikedClips().contains(getObjectId())) {
            if (!MainActivity.instance.localInventory.getOnceLikedClips().contains(getObjectId())) {
                MainActivity.SendAnalytics("Button", "Liked", getObjectId());

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("clipID", getObjectId());
                ParseCloud.callFunctionInBackground("addlike", params, new FunctionCallback<Object>() {
                    public void done(Object obj, ParseException e) {
                    }
                });
            }

            liked = true;
            likedRemoved = false;
            MainActivity.instance.localInventory.addToLikedClips(getObjectId());
            isliked = true;
            pinInBackground();
        }
    }

    /**
     * Replaces each character other than an ASCII letter, digit, dot or hyphen with an underscore.
     * For example, "Hola mundo!" becomes "Hola_mundo_", and "Ñu" becomes "_u". The result serves
     * as both the file name and the MediaStore title.
     */
    private String SafeClipName() {
        return getName().replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    private String SafeUploaderName() {
        return getUploadedBy().replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    /**
     * Returns the absolute path of a copy in the app's external ringtones folder. It returns an
     * empty path when the source is null, hashing throws or copying fails.
     */
    private String SaveSoundFileToDisk(File sourceFile) {
        if (sourceFile == null)
            return "";
        String destinationFolderPath = MainActivity.context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        new File(destinationFolderPath).mkdirs();
        // First choice is <name>.m4a. An existing file with the same MD5 is reused without
        // copying. One with different content sends the copy to InstantButtons_<name>.m4a instead.
        File destinationFile = new File(destinationFolderPath, SafeClipName() + ".m4a");
        boolean shouldWriteFile = true;
        if (destinationFile.exists()) {
            try {
                if (Util.fileMD5(destinationFile.getAbsolutePath()).compareTo(Util.fileMD5(sourceFile.getAbsolutePath())) != 0) {
                    // For example, with two different clips both named Boom, the first writes
                    // Boom.m4a and the second writes InstantButtons_Boom.m4a. A third distinct
                    // Boom finds that fallback different too, deletes it and writes over it.
                    destinationFile = new File(destinationFolderPath, "InstantButtons_" + SafeClipName() + ".m4a");
                    if (destinationFile.exists()) {
                        if (Util.fileMD5(destinationFile.getAbsolutePath()).compareTo(Util.fileMD5(sourceFile.getAbsolutePath())) != 0) {
                            destinationFile.delete();
                            shouldWriteFile = true;
                        } else {
                            shouldWriteFile = false;
                        }
                    } else {
                        shouldWriteFile = true;
                    }
                } else {
                    shouldWriteFile = false;
                }

            } catch (Exception e) {
                return "";
            }
        }

        if (shouldWriteFile) {

            // try-with-resources closes both streams whether the copy finishes or throws.
            try (FileInputStream fis = new FileInputStream(sourceFile);
                 FileOutputStream bos = new FileOutputStream(destinationFile)) {
                // Copies in 1024-byte chunks. Only IOException is caught, which removes the partial
                // file and returns an empty path.
                byte[] buffer = new byte[1024];
                int length;

                while ((length = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }

            } catch (IOException e) {
                // Removes the partly written file, so a later call does not find and hash-compare
                // a truncated copy.
                destinationFile.delete();
                return "";
            }
        }
        return destinationFile.getAbsolutePath();
    }

    /**
     * Saves a LocalClips copy of this clip to the local datastore. returnresults only controls
     * whether success or failure snackbars appear. AddLiked passes true.
     */
    public void DownloadOnlineClip(final boolean returnresults)
    {
        if (isLoading)
            return;
        MainActivity.SendAnalytics("Button", "Download", getObjectId());

        ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore();
        query.whereEqualTo("onlineObjectId", getObjectId());
        ShowLoading();
        query.getFirstInBackground(new GetCallback<LocalClips>() {
            @Override
            public void done(LocalClips object, ParseException e) {
                // A copy already exists, so nothing new is pinned and only the loading state is
                // cleared. This keeps a second press from creating a duplicate copy.
                if (e == null && object != null) {

                    HideLoading();
                }
                else {

                    if (!getClipFile().isDataAvailable())
                    {
                        //Si no podemos descargarlo avisamos que revise su conexion a internet
                        if (!MainActivity.HasConnection())
                        {
                            HideLoading();
                            MainActivity.instance.ShowNoConnectionDialog();
                            return;
                        }

                        //Si el archivo no existe lo descargamos
                        if (!isDownloading) {
                            isDownloading = true;
                            getClipFile().getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, ParseException e) {
                                    if (e == null) {
                                        try {
                                            isDownloading = false;
                                            try {
                                                // Copies name, uploader, colour and the same
                                                // ParseFile into the new local record. Each of the
                                                // four tags is copied only when present, so absent
                                                // tags stay absent on the copy.
                                                final LocalClips localClip = new LocalClips();
                                                localClip.put("onlineObjectId", getObjectId());
                                                localClip.put("clipName", getName());
                                                if (Clips.this.containsKey("tag1"))
                                                    localClip.put("tag1", getString("tag1"));
                                                if (Clips.this.containsKey("tag2"))
                                                    localClip.put("tag2", getString("tag2"));
                                                if (Clips.this.containsKey("tag3"))
                                                    localClip.put("tag3", getString("tag3"));
                                                if (Clips.this.containsKey("tag4"))
                                                    localClip.put("tag4", getString("tag4"));
                                                localClip.put("uploadedBy", getUploadedBy());
                                                localClip.put("color", getColor());
                                                localClip.put("file", getClipFile());

                                                // A synchronous pin, so LocalButtons below sees the
                                                // new record and the snackbar appears only after a
                                                // successful save.
                                                localClip.pin();

                                                if (returnresults)
                                                    MainActivity.ShowSimpleSnackbar(new Formatter().format(MainActivity.instance.getString(R.string.str_buttondownloaded), getName().toUpperCase()).toString());

                                                MainActivity.instance.LocalButtons();
                                            } catch (Exception ex) {

                                                Log.d("DEBUG", "Error: " + ex.getMessage());
                                            }

                                        } catch (Exception ex) {
                                            isDownloading = false;

                                            Log.d("DEBUG", "Error: " + ex.getMessage());
                                        }
                                    } else {
                                        // A download error leaves nothing pinned, and the message
                                        // appears only when returnresults is true.
                                        if (returnresults)
                                            MainActivity.ShowSimpleSnackbar(new Formatter().format(MainActivity.instance.getString(R.string.str_errordownloadingbutton), getName().toUpperCase()).toString());

                                        isDownloading = false;
                                    }
                                    // Clears the loading state whether the download succeeded or
                                    // failed.
                                    HideLoading();
                                }
                            });
                        }
                    } else {
                        //Si el archivo ya se habia descargado lo podemos guardar
                        try {
                            // Same record as in the download callback, built at once because the
                            // file bytes are already cached.
                            final LocalClips localClip = new LocalClips();
                            localClip.put("onlineObjectId", getObjectId());
                            localClip.put("clipName", getName());
                            if (Clips.this.containsKey("tag1"))
                                localClip.put("tag1", getString("tag1"));
                            if (Clips.this.containsKey("tag2"))
                                localClip.put("tag2", getString("tag2"));
                            if (Clips.this.containsKey("tag3"))
                                localClip.put("tag3", getString("tag3"));
                            if (Clips.this.containsKey("tag4"))
                                localClip.put("tag4", getString("tag4"));
                            localClip.put("uploadedBy", getUploadedBy());
                            localClip.put("color", getColor());
                            Log.d("DEBUG", "DEBUG 1");
                            localClip.put("file", getClipFile());
                            Log.d("DEBUG", "DEBUG 2");
                            localClip.pin();
                            Log.d("DEBUG", "DEBUG 3");

                            if (returnresults)
                                MainActivity.ShowSimpleSnackbar(new Formatter().format(MainActivity.instance.getString(R.string.str_buttondownloaded), getName().toUpperCase()).toString());

                            MainActivity.instance.LocalButtons();

                            // The loading state is cleared on both the success path and the catch
                            // path below, so the button is not left loading.
                            HideLoading();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // Any failure while building or pinning the record is reported with
                            // the same snackbar as a failed download.
                            if (returnresults)
                                MainActivity.ShowSimpleSnackbar(new Formatter().format(MainActivity.instance.getString(R.string.str_errordownloadingbutton), getName().toUpperCase()).toString());
                            HideLoading();
                        }
                    }
                }
            }
        });

    }

}
