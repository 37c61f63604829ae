/*
 * Represents a sound clip pinned to the local Parse datastore and handles its playback, download,
 * color editing and removal. Playback uses the shared media player held by MainActivity.
 * PlayLocalClip finds a local file from the pinned ParseFile and falls back to DownloadFromOnline
 * when there is none. It then prepares or restarts the player and registers this object as the
 * completion listener when repeat or random repeat applies. The repeat flag is mirrored in the
 * LocalInventory repeating list. RemoveLiked drops the clip from the inventory lists at once but
 * calls RemoveClip only after a four-second undo window shown in a snackbar.
 */
package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileInputStream;

/**
 * ParseClassName binds this subclass to the "LocalClips" class, so queries and pins of that class
 * give LocalClips instances.
 */
@ParseClassName("LocalClips")
public class LocalClips extends ParseObject implements MediaPlayer.OnCompletionListener {
    View contextualMenu;
    /**
     * Set and cleared by AddRepeating and RemoveRepeating; PlayLocalClip loops the clip only when
     * this is true and the play came from a click.
     */
    public boolean repeating;
    /**
     * Guards DownloadFromOnline so that a second tap during the query starts no second query; the
     * query callback clears it first, whatever the outcome.
     */
    boolean isLoading = false;
    public boolean liked = false;
    /**
     * Cached local file of the clip. It is filled on first play from the ParseFile and reset to
     * null when playback throws, so the next play looks it up again.
     */
    public File fileM4A = null;
    LocalButton button = null;
    public boolean isliked = false;
    /**
     * Reference to this object, used as the completion listener inside PlayLocalClip.
     */
    LocalClips instance = this;
    /**
     * True from RemoveLiked until undo or the delayed removal; the delayed runnable removes the
     * clip only while this is still true.
     */
    public boolean removing = false;

    public String getUploadedBy(){
        return this.getString("uploadedBy");
    }

    public String getName(){
        return this.getString("clipName");
    }

    public String getOnlineObjectID() {
        return this.getString("onlineObjectId");
    }

    public ParseFile getClipFile(){ return this.getParseFile("file"); }

    public int getColor(){ return this.getInt("color"); }

    /**
     * Accepts only color indices 0 through 6, the same range increaseColor cycles through; any
     * other value is ignored and the stored color stays.
     */
    public void setColor(int color) {
        if(color >= 0 && color <= 6){
            this.put("color", color);
        }
    }

    public void setName(String name) {
        // Keeps at most the first 26 characters: a 30-character name keeps characters 0 to 25, and
        // a shorter name is stored whole.
        this.put("clipName", name.substring(0, Math.min(26, name.length())));
    }

    /**
     * Applies the color and name, then pins once. An empty new name keeps the current one, and the
     * name is lower-cased before it is truncated.
     */
    public void editButton(int selectedcolor, String newname) {
        setColor(selectedcolor);
        if (newname.length() >= 1) {
            setName(newname.toLowerCase());
        }
        pinInBackground();
    }

    //removes this button and also local file in background.
    public void RemoveClip(){
        try {
            // Repeat is cleared first so the shared player stops calling back into this clip. The
            // file path is read only when the ParseFile data is already available locally.
            RemoveRepeating();
            if(getClipFile() != null && getClipFile().isDataAvailable()) {
                String delurl = getClipFile().getFile().getAbsolutePath();
                new RemoveFileInBackground().execute(delurl);
            }
            unpinInBackground();
        }catch (Exception e){
        }
    }

    /**
     * Cycles the color through 0..6. For example, 5 becomes 6, 6 wraps to 0, and any stored value
     * above 6 also resets to 0. The change is pinned in the background.
     */
    public void increaseColor(){
        int currentColor = getInt("color");
        if(currentColor >= 6){
            currentColor = 0;
        }else{
            currentColor++;
        }
        this.put("color",currentColor);
        this.pinInBackground();
    }

    /**
     * Click entry point. It counts as a user press, so analytics fires and the repeat flag
     * applies, with random repeat off.
     */
    public void PlayLocalClip() {
        PlayLocalClip(true, false);
    }

    public void PromptDeleteButtonSoundNotFound(){
        // Asks whether to drop a button whose sound cannot be found. Yes unpins this clip and
        // rebuilds the local buttons; No only closes the dialog, which is built on
        // MainActivity.instance.
        final LocalClips clipToRemove = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
        builder.setMessage(MainActivity.instance.getString(R.string.str_buttonremovedlocal))
                .setCancelable(true)
                .setNegativeButton(MainActivity.instance.getString(R.string.str_no), null)
                .setPositiveButton(MainActivity.instance.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clipToRemove.unpinInBackground();
                        MainActivity.instance.LocalButtons();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * fromClick marks a user press, which enables analytics and repeat. repeatrandom is stored in
     * MainActivity.repeatLocalRandomButton, which onCompletion reads to start a random clip
     * instead of looping.
     */
    public void PlayLocalClip(boolean fromClick, boolean repeatrandom){
        boolean forceRepeat = fromClick && repeating;
        MainActivity.repeatLocalRandomButton = repeatrandom;
        if (fromClick) {
            MainActivity.SendAnalytics("Button", "Press", getOnlineObjectID());
        }

        // Check if we're already playing or downloading a different clip, we should release current player.
        // If it's this one then we don't want to release, so simply return.
        if (MainActivity.mediaPlayer != null && (MainActivity.mediaPlayer.isPlaying() || !getOnlineObjectID().equals(MainActivity.instance.lastPlayedClip)))
        {
            MainActivity.ReleaseMediaPlayer();
            // Tapping clip A while A plays releases the player and returns, acting as stop.
            // Tapping B while A plays releases and goes on to play B. A player that is idle and
            // still holds this clip is kept and restarted below without preparing again.
            if (getOnlineObjectID().equals(MainActivity.instance.lastPlayedClip))
                return;
        }

        // Clips whose id starts with "private" are not reported as played.
        if(!getOnlineObjectID().startsWith("private")) {
            MainActivity.PlayedClip(getOnlineObjectID());
        }

        if(fileM4A == null){
            try {
                // Takes the file only when its data is already cached locally; a missing ParseFile
                // or uncached data leaves fileM4A null.
                if (getClipFile() != null && getClipFile().isDataAvailable()) {
                    fileM4A = getClipFile().getFile();
                }
            }
            catch (ParseException caught){

            }
        }

        if(fileM4A == null){
            // With no file: when offline, it prompts to remove the button; when online, it fetches
            // the clip and plays it from the download callback.
            if (!MainActivity.HasConnection()){
                PromptDeleteButtonSoundNotFound();
                return;
            }
            DownloadFromOnline();
        }
        else
        {
            // Recorded before starting so the release check above and RemoveRepeating can tell
            // which clip the shared player holds.
            MainActivity.instance.lastPlayedClip = getOnlineObjectID();

            try {
                if (MainActivity.mediaPlayer != null)
                {
                    //media player already prepared, just have to start
                    MainActivity.instance.startMediaPlayer();
                    // The completion listener is set again on every play, so a listener left by an
                    // earlier looping clip does not carry over.
                    if (forceRepeat || repeatrandom)
                        MainActivity.mediaPlayer.setOnCompletionListener(instance);
                    else
                        MainActivity.mediaPlayer.setOnCompletionListener(null);
                }
                else {
                    // For a fresh player, the file descriptor goes to setDataSource and prepare
                    // runs synchronously before start. The stream is closed only after the player
                    // has taken its descriptor.
                    MainActivity.InitMediaPlayer();
                    FileInputStream fis = new FileInputStream(fileM4A);
                    MainActivity.mediaPlayer.setDataSource(fis.getFD());
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.instance.startMediaPlayer();
                    if (forceRepeat || repeatrandom)
                        MainActivity.mediaPlayer.setOnCompletionListener(instance);
                    else
                        MainActivity.mediaPlayer.setOnCompletionListener(null);
                    fis.close();
                }
            } catch (Exception e) {
                // On any failure the cached file is forgotten and the player released, so the next
                // press looks up the file again and downloads it if it is still missing.
                fileM4A = null;
                MainActivity.ReleaseMediaPlayer();
            }
        }
    }

    //called when the local file is missing. Sets file from the online clip, pins it and plays it.
    public void DownloadFromOnline(){
        if(isLoading){
            return;
        }
        // Set before the asynchronous query and cleared at the start of its callback, so only one
        // download per object runs at a time.
        isLoading = true;
        ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).whereEqualTo("objectId", getOnlineObjectID());
        query.getFirstInBackground(new GetCallback<Clips>() {
            @Override
            public void done(Clips object, ParseException e) {
                isLoading = false;
                if (e == null && object != null) {
                    try {
                        // Copies the online clip's ParseFile into this pinned object and pins it
                        // synchronously so later plays find it locally. Once the bytes arrive,
                        // PlayLocalClip runs again and now finds the data available.
                        put("file", object.getClipFile());
                        pin();

                        object.getClipFile().getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                if(e == null){
                                    PlayLocalClip();
                                }else{
                                    PromptDeleteButtonSoundNotFound();
                                }
                            }
                        });
                    } catch (Exception error) {
                        Log.d("DEBUG", "Error: " + error.getMessage());
                    }
                }else{ //Sound could not be found online
                    PromptDeleteButtonSoundNotFound();
                }
            }
        });
    }

    /**
     * Runs when the shared player finishes while this clip is its listener. In random-repeat mode
     * it starts a random clip; otherwise it restarts the same player, looping until the listener
     * is cleared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (MainActivity.repeatLocalRandomButton)
            MainActivity.instance.PlayRandomClip();
        else
            mp.start();
    }

    public void AddRepeating(){
        // Adds the id only when absent, so the inventory list holds no duplicates. The flag takes
        // effect on the next play, since the listener is set in PlayLocalClip.
        if (!MainActivity.instance.localInventory.getRepeatingClips().contains(getOnlineObjectID())){
            repeating = true;
            MainActivity.instance.localInventory.addToRepeatingClips(getOnlineObjectID());
            MainActivity.NotifyLocalDataChanged();
        }
    }
    public void RemoveRepeating(){
        if (MainActivity.instance.localInventory.getRepeatingClips().contains(getOnlineObjectID())) {
            repeating = false;
            MainActivity.instance.localInventory.removeFromRepeatingClips(getOnlineObjectID());
            // The listener is cleared only when this clip is the one last played, so turning off
            // repeat on another clip leaves the current loop alone. The clip now playing finishes
            // and stops.
            if (getOnlineObjectID().equals(MainActivity.instance.lastPlayedClip)) {
                if (MainActivity.mediaPlayer != null)
                    MainActivity.mediaPlayer.setOnCompletionListener(null);
            }
            MainActivity.NotifyLocalDataChanged();
        }
    }

    /**
     * Removes the button from the liked and custom lists at once, marks it as being removed, and
     * gives four seconds to undo before the clip is unpinned. Does nothing when the inventory is
     * not loaded.
     */
    public void RemoveLiked(){
        if(MainActivity.instance.localInventory == null){
            return;
        }
        // Captured before removal so that undo restores custom-button membership only for clips
        // that had it.
        final boolean wasCustomButton = MainActivity.instance.localInventory.getCustomButtons().contains(getOnlineObjectID());
        MainActivity.instance.localInventory.removeFromCustomButtons(getOnlineObjectID());
        if(MainActivity.instance.localInventory.getLikedClips().contains(getOnlineObjectID())) {
            MainActivity.instance.localInventory.removeFromLikedClips(getOnlineObjectID());
        }

        //Update local liked count
        Clips onlinePlayableClip = null;
        try {
            // Decrements the like count on the pinned online copy. getFirst throws when no copy
            // exists, which leaves onlineClip null, so undo then restores no like count.
            onlinePlayableClip = ParseQuery.getQuery(Clips.class).whereEqualTo("objectId", getOnlineObjectID()).fromPin().getFirst();
            if (onlinePlayableClip != null) {
                // Example: a pinned copy with 10 likes is stored with 9 and marked unliked; undo
                // stores 10 again.
                onlinePlayableClip.put("liked", onlinePlayableClip.getLiked() - 1);
                onlinePlayableClip.isliked = false;
                onlinePlayableClip.pinInBackground();
            }
        } catch (Exception exc){ }

        // Both markers are set before the button lists are rebuilt; undo and the delayed runnable
        // each take the id back out of removingFromLocalClips.
        MainActivity.instance.removingFromLocalClips.add(getOnlineObjectID());
        removing = true;
        MainActivity.instance.LocalButtons();
        MainActivity.instance.RestoreOnlineButtons();

        final LocalClips clipToRemove = this;
        final Clips onlineClip = onlinePlayableClip;
        // The snackbar has no timeout of its own; the delayed runnable dismisses it when the
        // removal goes ahead.
        final Snackbar snackbar = Snackbar.make(MainActivity.instance.coordinatorLayout, String.format(MainActivity.instance.getString(R.string.str_buttonremoved), getName()), Snackbar.LENGTH_INDEFINITE).setAction(MainActivity.instance.getString(R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Undo adds the liked id back, plus the custom id if it was one, restores the
                    // like count and clears removing, which makes the pending runnable do nothing.
                    MainActivity.instance.localInventory.addToLikedClips(clipToRemove.getOnlineObjectID());
                    if (wasCustomButton)
                        MainActivity.instance.localInventory.addToCustomButtons(clipToRemove.getOnlineObjectID());
                    MainActivity.instance.removingFromLocalClips.remove(clipToRemove.getOnlineObjectID());
                    if (onlineClip != null) {
                        onlineClip.put("liked", onlineClip.getLiked() + 1);
                        onlineClip.isliked = true;
                        onlineClip.pinInBackground();
                    }

                    clipToRemove.removing = false;
                    MainActivity.instance.LocalButtons();
                    MainActivity.instance.RestoreOnlineButtons();
                }catch (Exception e){}
            }
        });
        MainActivity.StyleSnackbar(snackbar);
        snackbar.show();

        //Set a delayed handler to delete this clip after 4 seconds
        MainActivity.instance.mHandler.postDelayed(new Runnable() {
            public void run() {
                // Runs on MainActivity's handler after 4000 ms. It checks removing so that an
                // undone removal is skipped.
                if(clipToRemove.removing){
                    MainActivity.instance.removingFromLocalClips.remove(clipToRemove.getOnlineObjectID());
                    clipToRemove.RemoveClip();
                    snackbar.dismiss();
                }
            }
        }, 4000L);
    }

    /**
     * Deletes a file off the UI thread. The first parameter is the absolute path, and a failed
     * delete or an already missing file is ignored.
     */
    private class RemoveFileInBackground extends AsyncTask<String,Long,Void> {

        @Override
        protected Void doInBackground(String... params) {
            String filelocailurl = params[0];
            try {
                File fileToDelete = new File(filelocailurl);
                fileToDelete.delete();
            }
            catch (Exception err){}
            return null;
        }
    }
}
