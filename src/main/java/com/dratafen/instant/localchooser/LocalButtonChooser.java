/*
 * Grid button for one local clip. Tapping it asks for confirmation, copies the clip's audio to the
 * app's external Ringtones folder and passes the copy's path to InstantChooser as the picker
 * result. The grid adapter assigns the clip field before the button can be clicked, and every step
 * reaches the activity through InstantChooser.instance.
 */
package com.dratafen.instant.localchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.dratafen.instant.LocalClips;
import com.dratafen.instant.R;
import com.dratafen.instant.Util;
import com.parse.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalButtonChooser extends ImageButton implements View.OnClickListener {

    /**
     * Null until the adapter binds a clip; onClick, SetButtonImage and SaveSoundFileToDisk all
     * read it.
     */
    public LocalClips clip;

    public LocalButtonChooser(Context context) {
        super(context);
        Init();
    }

    public LocalButtonChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public LocalButtonChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Shared by all three constructors, so every button starts with no clip and handles its own
     * clicks.
     */
    public void Init() {
        clip = null;
        this.setOnClickListener(this);
    }

    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InstantChooser.instance,
                R.style.AlertDialogCustom);
        alertDialog
                .setMessage(String.format(InstantChooser.instance.getString(R.string.str_doyouwanttosetringtone), clip.getName()))
                .setCancelable(true)
                .setNegativeButton(InstantChooser.instance.getString(R.string.str_no), new DialogInterface.OnClickListener() {
                    // Declining only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(InstantChooser.instance.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String saveSourceAudioFilePath = SaveSoundFileToDisk();
                        // An empty path is how SaveSoundFileToDisk reports any failure.
                        if (saveSourceAudioFilePath.equals("")) {

                            InstantChooser.ShowSimpleSnackbar(InstantChooser.instance.getString(R.string.str_undefinederror));
                        } else {
                            // SendChooserResult finishes the activity, so a successful pick ends
                            // the chooser.
                            InstantChooser.instance.SendChooserResult(saveSourceAudioFilePath, clip.getName());
                        }
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void SetButtonImage() {
        // Colours 1 to 6 each pick their own drawable; any other value, 0 included, shows red.
        switch (clip.getColor()) {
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
        }
    }

    private String SaveSoundFileToDisk() {
        String filePath = InstantChooser.context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        File f = new File(filePath);
        // mkdirs does nothing when the folder already exists.
        f.mkdirs();

        File destinationFile = new File(filePath, clip.getName() + ".m4a");
        // get audio clip file from parse
        if (clip.fileM4A == null) {
            try {
                // A clip with no file attached is unpinned in the background and the list is
                // rebuilt, so the clip drops out of the chooser and this pick fails.
                if (clip.getClipFile() == null) {
                    clip.unpinInBackground();
                    InstantChooser.instance.LocalButtons();
                    return "";
                }

                // The fetched file is kept on the clip, so a later pick skips the fetch.
                clip.fileM4A = clip.getClipFile().getFile();
            } catch (ParseException e) {
                return "";
            }
        }

        // reuse an identical file on disk, otherwise fall back to a prefixed name
        boolean needToCopyFile = true;
        // Name clashes are settled by MD5. An identical file under the clip's name is reused.
        // Otherwise the InstantButtons_ prefixed name is tried: it is reused if identical, or
        // deleted and rewritten if it differs.
        if (destinationFile.exists()) {
            try {
                if (Util.fileMD5(destinationFile.getAbsolutePath()).compareTo(Util.fileMD5(clip.fileM4A.getAbsolutePath())) != 0) {
                    destinationFile = new File(filePath, "InstantButtons_" + clip.getName() + ".m4a");
                    if (destinationFile.exists()) {
                        if (Util.fileMD5(destinationFile.getAbsolutePath()).compareTo(Util.fileMD5(clip.fileM4A.getAbsolutePath())) != 0)
                            destinationFile.delete();
                        else
                            needToCopyFile = false;
                    }
                } else
                    needToCopyFile = false;
            } catch (Exception e) {
                // Any hashing error aborts the pick with an empty path.
                return "";
            }
        }
        if (needToCopyFile) {
            try (FileInputStream fileInputStream = new FileInputStream(clip.fileM4A);
                 FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
                // Copies in 1024-byte chunks until read returns -1; try-with-resources closes both
                // streams even on error.
                byte[] bufferBytes = new byte[1024];
                int bytesRead = fileInputStream.read(bufferBytes);
                while (bytesRead != -1) {
                    fileOutputStream.write(bufferBytes, 0, bytesRead);
                    bytesRead = fileInputStream.read(bufferBytes);
                }
            } catch (IOException e) {
                return "";
            }
        }
        // The path returned is either the reused file or the freshly written one.
        return destinationFile.getAbsolutePath();
    }

}
