/*
 * Image button that stands for one locally stored clip. Tapping it plays the clip, and menu
 * actions either make the clip's sound the ringtone, notification or alarm sound, or share it.
 * MakeRingtone (through its dialog and AssignRingtone) and ShareSound both first check storage and
 * write-settings permissions through MainActivity. They then load the clip's downloaded file and
 * copy it into the app's external Ringtones folder with SaveSoundFileToDisk. The button image
 * comes from custom drawables when imageBtnOff is set, otherwise from the clip's color number.
 * Most steps go through the static MainActivity.instance and MainActivity.context.
 */
package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class LocalButton extends ImageButton implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Clip this button plays and exports; Init leaves it null, and every method except
     * PlayLocalClip dereferences it, so it must be assigned before they run.
     */
    public LocalClips clip;
    public ImageView likedImg;

    /**
     * Custom images for the pressed (On) and released (Off) states; while they stay null,
     * SetButtonImage uses the clip's color drawable and onTouch changes nothing.
     */
    public Drawable imageBtnOn = null;
    public Drawable imageBtnOff = null;

    public LocalButton(Context context)
    {
        super(context);
        Init();
    }

    public LocalButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public LocalButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Each constructor calls this, so any added constructor must call it too to get the click
     * handler.
     */
    public void Init()
    {
        clip = null;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // When MainActivity's open contextual menu belongs to this button's clip, a tap does not
        // play the sound.
        if (MainActivity.instance.localButtonMySoundsContextualOpen != clip)
        {
            PlayLocalClip();
        }
    }

    public void PlayLocalClip()
    {
        if (clip != null)
        {
            clip.PlayLocalClip();
        }
    }

    /**
     * Color 1 to 6 picks blue, green, orange, purple, white or yellow; any other value, for
     * example 0 or 7, falls to red.
     */
    public void SetButtonImage()
    {
        if (imageBtnOff != null)
        {
            setImageDrawable(imageBtnOff);
            invalidate();
        }
        else
        {
            switch (clip.getColor())
            {
                case 1:
                    setImageResource(R.drawable.blue);
                    break;
                case 2:
                    setImageResource(R.drawable.green);
                    break;
                case 3:
                    setImageResource(R.drawable.orange);
                    break;
                case 4:
                    setImageResource(R.drawable.purple);
                    break;
                case 5:
                    setImageResource(R.drawable.white);
                    break;
                case 6:
                    setImageResource(R.drawable.yellow);
                    break;
                default:
                    setImageResource(R.drawable.red);
                    break;
            }
        }
    }

    private String SafeClipName()
    {
        // Replaces each character other than an ASCII letter, digit, dot or hyphen with an
        // underscore, e.g. "Hi there!" becomes "Hi_there_", so the name can serve as a file name
        // and MediaStore title.
        return clip.getName().replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    private String SafeUploaderName()
    {
        return clip.getUploadedBy().replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    /**
     * Returns the absolute path of a copy of clip.fileM4A in the app's external Ringtones folder,
     * or "" when the clip has no file, the folder can't be resolved, or hashing or copying throws.
     */
    private String SaveSoundFileToDisk()
    {
        if (clip.fileM4A == null)
        {
            return "";
        }
        String pathToRingtones;
        try
        {
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception is caught and turned into the "" result.
            pathToRingtones = MainActivity.context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        }
        catch (Exception ex)
        {
            return "";
        }
        File dirs = new File(pathToRingtones);
        dirs.mkdirs();

        // Stays true unless an identical copy already exists on disk
        boolean needsCopy = true;
        File fileM4A = new File(pathToRingtones, SafeClipName() + ".m4a");
        InputStream in = null;
        OutputStream out = null;

        // If <name>.m4a exists with the same MD5 as the download, it is reused. If it differs, the
        // target becomes InstantButtons_<name>.m4a: an identical copy there is reused, a differing
        // one is deleted and rewritten, and a missing one is written fresh.
        if (fileM4A.exists())
        {
            String ringtoneMD5;
            String downloadedMD5;
            try
            {
                ringtoneMD5 = Util.fileMD5(fileM4A.getAbsolutePath());
                downloadedMD5 = Util.fileMD5(clip.fileM4A.getAbsolutePath());
                if (ringtoneMD5.compareTo(downloadedMD5) != 0)
                {
                    fileM4A = new File(pathToRingtones, "InstantButtons_" + SafeClipName() + ".m4a");
                    if (fileM4A.exists())
                    {
                        ringtoneMD5 = Util.fileMD5(fileM4A.getAbsolutePath());
                        downloadedMD5 = Util.fileMD5(clip.fileM4A.getAbsolutePath());
                        if (ringtoneMD5.compareTo(downloadedMD5) != 0)
                        {
                            fileM4A.delete();
                        }
                        else
                        {
                            needsCopy = false;
                        }
                    }
                }
                else
                {
                    needsCopy = false;
                }
            }
            catch (Exception e)
            {
                return "";
            }
        }

        if (needsCopy)
        {
            try
            {
                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];
                int read;
                in = new FileInputStream(clip.fileM4A);
                out = new FileOutputStream(fileM4A);
                read = in.read(buffer);
                while (read != -1)
                {
                    out.write(buffer, 0, read);
                    read = in.read(buffer);
                }

                in.close();
                out.close();
            }
            catch (IOException e)
            {
                return "";
            }
        }
        // Path of whichever target name was chosen above, whether reused or freshly written.
        return fileM4A.getAbsolutePath();
    }

    /**
     * buttonMode 1 sets the notification sound, 2 the alarm sound, and any other value (0 from the
     * dialog) the ringtone.
     */
    public void AssignRingtone(int buttonMode)
    {
        if (MainActivity.instance.isFinishing())
        {
            return;
        }
        // Loads the downloaded file on first use. A clip with no ParseFile is unpinned from the
        // local store and MainActivity rebuilds its buttons with LocalButtons, ending this call.
        // If getFile throws, fileM4A stays null and the empty path below leads to the error
        // dialog.
        if (clip.fileM4A == null)
        {
            try
            {
                if (clip.getClipFile() == null)
                {
                    clip.unpinInBackground();
                    MainActivity.instance.LocalButtons();
                    return;
                }
                clip.fileM4A = clip.getClipFile().getFile();
            }
            catch (ParseException e)
            {
            }
        }

        String filePath = SaveSoundFileToDisk();
        // An empty path is SaveSoundFileToDisk's failure result; the user gets a dialog whose only
        // button is OK.
        if (filePath == "")
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
            builder.setMessage(MainActivity.instance.getString(R.string.str_undefinederror)).setCancelable(false)
                    .setPositiveButton(MainActivity.instance.getString(R.string.okstr), new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int id)
                        {
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();

            return;
        }

        ContentValues values = new ContentValues();
        // DATA points MediaStore at the copied file, while TITLE and ARTIST use the sanitized clip
        // and uploader names.
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.TITLE, SafeClipName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/m4a");
        values.put(MediaStore.Audio.Media.ARTIST, SafeUploaderName());

        String okMsg = "";
        // The default branch below keeps this TYPE_RINGTONE value, so only the other two modes
        // change it.
        int ringtoneManagerType = RingtoneManager.TYPE_RINGTONE;

        if (buttonMode == 1)
        {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            okMsg = MainActivity.instance.getString(R.string.notificationset);
            ringtoneManagerType = RingtoneManager.TYPE_NOTIFICATION;
        }
        else if (buttonMode == 2)
        {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            okMsg = MainActivity.instance.getString(R.string.alarmset);
            ringtoneManagerType = RingtoneManager.TYPE_ALARM;
        }
        else
        {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            okMsg = MainActivity.instance.getString(R.string.ringtoneset);
        }

        // Chooses the internal or external MediaStore audio table based on the path's location.
        final Uri newUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

        // Remove any existing MediaStore entry for this path
        final String[] audioFilePathArray = new String[]{filePath};
        final String where = MediaStore.Audio.AudioColumns.DATA + " = ?";

        try
        {
            // Removing any row with this path first means repeating the action for the same file
            // leaves one fresh row.
            MainActivity.instance.getContentResolver().delete(newUri, where, audioFilePathArray);
            // Insert it into the media store
            final Uri audioUri = MainActivity.instance.getContentResolver().insert(newUri, values);
            // Needs the write-settings permission checked in MakeRingtone; any exception here or
            // from the resolver shows the generic error snackbar instead.
            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.instance, ringtoneManagerType, audioUri);
            MainActivity.ShowSimpleSnackbar(okMsg);
            // Clips whose online ID starts with "private" are skipped. For the others, the
            // addTenPlays cloud function is called with their ID, and its result is ignored.
            if (!clip.getOnlineObjectID().startsWith("private"))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put("clipID", clip.getOnlineObjectID());
                ParseCloud.callFunctionInBackground("addTenPlays", params, new FunctionCallback<Object>()
                {
                    @Override
                    public void done(Object object, ParseException e)
                    {
                    }
                });
            }
        }
        catch (Exception e)
        {
            MainActivity.ShowSimpleSnackbar(MainActivity.instance.getString(R.string.str_undefinederror));
        }

    }

    public void MakeRingtone()
    {
        if (MainActivity.instance.isFinishing())
        {
            return;
        }
        // Both static fields point at this clip before the permission checks, each of which passes
        // a code naming this action. Either check returning false ends the call.
        MainActivity.storage_caller_ringtone_clip = clip;
        MainActivity.settings_caller_ringtone_clip = clip;
        if (!MainActivity.verifyStoragePermissions(MainActivity.STORAGE_PERMISSIONS_CALLER_RINGTONE))
        {
            return;
        }
        if (!MainActivity.verifyWriteSettingsPermission(MainActivity.WRITESETTINGS_PERMISSIONS_CALLER_RINGTONE))
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
        View ringtoneDialog = MainActivity.instance.getLayoutInflater().inflate(R.layout.alert_dialog_ringtone, null);
        builder.setView(ringtoneDialog);
        final AlertDialog alert = builder.create();
        alert.show();

        // The buttons are looked up only after show(), because a dialog's views from setView exist
        // only once it is shown.
        Button btnRingtone = (Button) alert.findViewById(R.id.btnMakeRingtone);
        btnRingtone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each of the three buttons passes its mode to AssignRingtone and then closes the
                // dialog.
                AssignRingtone(0);
                alert.dismiss();
            }
        });

        Button btnNotification = (Button) alert.findViewById(R.id.btnMakeNotification);
        btnNotification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AssignRingtone(1);
                alert.dismiss();
            }
        });

        Button btnAlarm = (Button) alert.findViewById(R.id.btnMakeAlarm);
        btnAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AssignRingtone(2);
                alert.dismiss();
            }
        });
    }

    /**
     * Runs the same permission checks, file loading and disk copy as the ringtone path, then hands
     * the copied file to MainActivity.shareM4A. An empty path shows the error snackbar instead.
     */
    public void ShareSound()
    {
        MainActivity.storage_caller_ringtone_clip = clip;
        MainActivity.settings_caller_ringtone_clip = clip;
        if (!MainActivity.verifyStoragePermissions(MainActivity.STORAGE_PERMISSIONS_CALLER_LOCALSHARE))
        {
            return;
        }
        if (!MainActivity.verifyWriteSettingsPermission(MainActivity.WRITESETTINGS_PERMISSIONS_CALLER_LOCALSHARE))
        {
            return;
        }

        // Analytics are sent only for clips whose online ID does not start with "private".
        if (!clip.getOnlineObjectID().startsWith("private"))
        {
            MainActivity.SendAnalytics("Button", "Share", clip.getOnlineObjectID());
        }

        if (clip.fileM4A == null)
        {
            try
            {
                if (clip.getClipFile() == null)
                {
                    clip.unpinInBackground();
                    MainActivity.instance.LocalButtons();
                    return;
                }
                clip.fileM4A = clip.getClipFile().getFile();
            }
            catch (ParseException e)
            {
            }
        }

        String filePath = SaveSoundFileToDisk();
        if (filePath == "")
        {
            MainActivity.ShowSimpleSnackbar(MainActivity.instance.getString(R.string.str_undefinederror));
            return;
        }
        MainActivity.instance.shareM4A("", MainActivity.instance.getString(R.string.sharesound), filePath, clip.getOnlineObjectID());
    }

    /**
     * Shows imageBtnOn on press and imageBtnOff on release or cancel, e.g. when the finger slides
     * off. Returning false leaves the event to normal click handling, so onClick still runs after
     * the image swap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ImageView view = (ImageView) v;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (imageBtnOn != null) // if is a custom button
                {
                    view.setImageDrawable(imageBtnOn);
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (imageBtnOff != null) // if is a custom button
                {
                    view.setImageDrawable(imageBtnOff);
                    view.invalidate();
                }
                break;
        }

        return false;
    }
}
