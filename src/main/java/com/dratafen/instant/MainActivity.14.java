package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.FeatureFlagImpl;
import com.dratafen.instant.utils.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.ParseFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {
    String subscriptionSku = "premium";
    private boolean stopConversion;
    private boolean mLoadingKeepGoing;
    private String showCustomButtonImgOnURL = "";
    private String showCustomButtonImgOffURL = "";
    private Clips customButtonLoaded = null;
    public AsyncTask conversionTask = null;
    public static Context context;
    public CoordinatorLayout coordinatorLayout;
    public Handler mHandler;
    private View editSoundMenu;
    private byte[] editSoundBytes;
    private int editSoundSampleRate;
    private int editSoundChannels;
    private File recordedFile;
    private WaveForm mSoundFile;

    /**
     * Returns true when the rate feature flag is on and secondOpen is a multiple of the remote
     * trigger.
     */
    private boolean isShowInAppReview(int secondOpen) {
        long test = Utils.getRemoteconfig().getLong(Constants.GPS006_RATE_US_TRIGGER);

        // A trigger of 0 would divide by zero in the modulo, so 0 turns the prompt off. With a
        // trigger of 3, opens 3, 6 and 9 pass and all others fail.
        boolean isEven = test != 0 && secondOpen % test == 0;

        return FeatureFlagImpl.getInstance().rateIsEnable() && isEven;
    }

    public void fetchSubRemoteConfig() {
        subscriptionSku = Utils.getRemoteconfig().getString("Parameter");
        // Any value that does not match one of these exact strings falls back to WEEKLY_HIGH.
        if ("GPS006_monthly_low".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.MONTHLY_LOW;
        } else if ("GPS006_p1y_yearly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.YEARLY_HIGH;
        } else if ("GPS006_yearly_low".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.YEARLY_LOW;
        } else if (" GPS006_monthly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.MONTHLY_HIGH;
        } else if (" GPS006_weekly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        } else {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        }
        Log.e("subscrition", Constants.Subscription_Sku + "value " + subscriptionSku);
    }

    /**
     * Display Alert.
     */
    private void displayAlert(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setTitle("Alert").setMessage(message)
                        .setPositiveButton("Ok", null).setNegativeButton("Ok", null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    private void RateUsRemind() {
    }

    /**
     * Category ids 1 to 8 map to names. Any other value yields an empty string.
     */
    private String CategoryStr(int category) {
        switch (category) {
            case 1:
                return "Games";
            case 2:
                return "Movies&Series";
            case 3:
                return "SoundEffects";
            case 4:
                return "Kids";
            case 5:
                return "Sports";
            case 6:
                return "Internet";
            case 7:
                return "Humor";
            case 8:
                return "Music";
            default:
                return "";
        }
    }

    /**
     * Decodes the first audio track of the given URI into raw PCM in a temp file. It then fills
     * editSoundBytes, editSoundChannels and editSoundSampleRate for the waveform.
     */
    private class ConvertToM4AAPI16 extends AsyncTask<String, Long, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // stopConversion is true after any failure or cancel inside doInBackground.
            if (!stopConversion) {
                mLoadingKeepGoing = true;

                // Load the sound file in a background thread
                final Thread mLoadSoundFileThread = new Thread() {
                    public void run() {

                        try {
                            mSoundFile = new WaveForm();
                            mSoundFile.FillData(editSoundBytes, editSoundChannels, editSoundSampleRate);

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HideLoading();
                                }
                            });
                            return;
                        }

                        // The flag is checked again after FillData, so clearing it while the
                        // waveform is built drops the result and only hides the loading view.
                        if (mLoadingKeepGoing) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    finishOpeningSoundFile();
                                }
                            };
                            // The successful result goes through mHandler. The hide-loading paths
                            // use runOnUiThread instead.
                            mHandler.post(runnable);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HideLoading();
                                }
                            });
                        }
                    }
                };
                mLoadSoundFileThread.start();
                ChangeMenu(editSoundMenu, getString(R.string.editsound));
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        HideLoading();
                    }
                });

            }
            // The reference is cleared whether or not the load thread has finished.
            conversionTask = null;
        }

        @Override
        protected void onCancelled() {
            runOnUiThread(new Runnable() {
                public void run() {
                    HideLoading();
                }
            });
            conversionTask = null;
            Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.conversioncancelled),
                    Snackbar.LENGTH_LONG);
            StyleSnackbar(notify);
            notify.show();
        }

        @Override
        protected void onProgressUpdate(Long... pct) {
            // Decode progress is scaled into 0..90, so 50 shows as 45 and 100 shows as 90.
            SetLoadingPct((long) Math.round(pct[0] * 0.9));
        }

        @Override
        protected Void doInBackground(String... fromFile) {
            MediaExtractor ex = new MediaExtractor();
            MediaFormat mf = null;

            String sourcePath = fromFile[0];
            File outputFile = null;
            OutputStream os = null;
            boolean outMemory = false, IOExcept = false;
            try {
                outputFile = File.createTempFile("tempconversion", "tmp");
                os = new FileOutputStream(outputFile.getPath());
                // This flag is cleared at the start of each run. Every failure or cancel path sets
                // it again, and onPostExecute reads it to choose between loading the waveform and
                // just hiding the progress.
                stopConversion = false;

                String filePath = Util.getPath(context, Uri.parse(sourcePath));

                // This stays null when the URI cannot be resolved to a path.
                recordedFile = filePath != null ? new File(filePath) : null;

                // An empty path is treated the same as an unresolved one.
                if (filePath == null || filePath.isEmpty()) {

                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;
                    ex.release();
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    return null;
                }

                ex.setDataSource(filePath);

                // Only the first track of the file is decoded.
                if (ex.getTrackCount() > 0) {
                    ex.selectTrack(0);

                    MediaFormat trackFormat = ex.getTrackFormat(0);

                    MediaCodec codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
                    long duration = trackFormat.getLong(MediaFormat.KEY_DURATION); // microseconds

                    codec.configure(trackFormat, null, null, 0);
                    codec.start();

                    ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                    ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

                    MediaCodec.BufferInfo m4aInfo = new MediaCodec.BufferInfo();

                    boolean sawInputEOS = false;

                    // Decoding stops as soon as the end of the input has been queued
                    while (!sawInputEOS) {
                        if (isCancelled()) {
                            stopConversion = true;
                            ex.release();
                            try {
                                os.close();
                            } catch (Exception e) {
                            }
                            return null;
                        }
                        // The timeout is 10000 microseconds (10 ms). A negative index means no
                        // input buffer is free yet, and the loop retries on the next pass.
                        int inputBufferIndex = codec.dequeueInputBuffer(10000);

                        if (inputBufferIndex >= 0) {
                            ByteBuffer dstBuf = codecInputBuffers[inputBufferIndex];

                            int sampleSize = ex.readSampleData(dstBuf, 0);
                            long presentationTimeUs = 0;

                            // A negative sample size marks the end of the track. An empty buffer
                            // is still queued with the end-of-stream flag so the decoder can
                            // flush.
                            if (sampleSize < 0) {
                                sawInputEOS = true;
                                sampleSize = 0;
                            } else {
                                presentationTimeUs = ex.getSampleTime();
                                // Progress is sample time over duration, both in microseconds, as
                                // a whole percent. For example, 30000000 * 100 / 120000000 gives
                                // 25. The multiplication is done in long, so it does not overflow
                                // first.
                                publishProgress(presentationTimeUs * 100 / duration);

                            }

                            codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs,
                                    sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                            // The extractor is advanced only while real samples remain.
                            if (!sawInputEOS) {
                                ex.advance();
                            }
                        }

                        // At most one output buffer is drained per pass, whether or not input was
                        // queued.
                        int res = codec.dequeueOutputBuffer(m4aInfo, 10000);

                        if (res >= 0) {

                            int outputBufIndex = res;
                            ByteBuffer buf = codecOutputBuffers[outputBufIndex];

                            byte[] pcmData = new byte[m4aInfo.size];

                            buf.get(pcmData);
                            buf.clear();
                            if (pcmData.length > 0)
                                os.write(pcmData, 0, pcmData.length);

                            // Each output buffer must be handed back, or the decoder stalls once
                            // it holds none free.
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // After this signal the old array may point at stale buffers, so it is
                            // refetched before the next index is used.
                            codecOutputBuffers = codec.getOutputBuffers();
                        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // This is the only place mf is set. If the decoder never reports an
                            // output format, mf stays null and the read of channel count below
                            // throws, which lands in the generic catch as a conversion error.
                            mf = codec.getOutputFormat();
                        }
                    }

                    codec.stop();
                    codec.release();
                } else {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;
                    editSoundBytes = null;
                    ex.release();
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    return null;
                }

                ex.release();
                try {
                    os.close();
                } catch (Exception e) {
                }

            } catch (IOException e) {
                IOExcept = true;

                e.printStackTrace();
                ex.release();
                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e1) {
                    }
            } catch (OutOfMemoryError e3) {
                outMemory = true;

                e3.printStackTrace();

                ex.release();

                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e2) {
                    }

            } catch (RuntimeException | Error e) {
                ex.release();
                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e1) {
                    }
                throw e;
            }
            // This is reached after a full decode, or after an IOException or OutOfMemoryError
            // that was already handled above.
            if (!IOExcept && !outMemory) {
                try {
                    editSoundChannels = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    editSoundSampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    FileInputStream in = null;

                    in = new FileInputStream(outputFile);
                    editSoundBytes = NormalizeSound(in, editSoundSampleRate);

                    outputFile.delete();
                    // The cap is applied after NormalizeSound, which receives the decoder's
                    // uncapped rate. A 96000 Hz source is normalised at 96000 and then stored as
                    // 48000.
                    editSoundSampleRate = Math.min(48000, editSoundSampleRate);

                } catch (OutOfMemoryError e) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.outofmemoryerror),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);

                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;

                } catch (Exception e) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;
                }
            } else {
                if (outMemory) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.outofmemoryerror),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();

                } else {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.audioformatnotsupported),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                }
                stopConversion = true;
            }
            return null;
        }

    }

    /**
     * Downloads the on image and then the off image into ParseFiles and pins the resulting
     * CustomButtons. Any exception, including a null customButtonLoaded, yields null, which shows
     * an error and goes back.
     */
    private class DownloadCustomBtnTask extends AsyncTask<Void, Long, CustomButtons> {
        protected CustomButtons doInBackground(Void... temp) {
            CustomButtons result;

            try {
                URL url = new URL(showCustomButtonImgOnURL);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                // Reads are done in 16 KB chunks. The same buffer is reused for the second
                // download.
                int bufferSize = 16 * 1024;

                byte[] buffer = new byte[bufferSize];

                int len = 0;

                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

                    byteBuffer.write(buffer, 0, len);

                }
                byteBuffer.flush();

                ParseFile f = new ParseFile(byteBuffer.toByteArray());

                // The file is saved before it is attached to the object.
                f.save();

                CustomButtons cb = new CustomButtons();
                cb.put("onlineObjectId", customButtonLoaded.getObjectId());
                cb.put("buttonOn", f);

                url = new URL(showCustomButtonImgOffURL);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                inputStream = urlConnection.getInputStream();

                byteBuffer = new ByteArrayOutputStream();

                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

                    byteBuffer.write(buffer, 0, len);

                }
                byteBuffer.flush();

                f = new ParseFile(byteBuffer.toByteArray());

                f.save();

                cb.put("buttonOff", f);
                // The object is pinned only after both images have been saved.
                cb.pin();
                result = cb;

            } catch (Exception e1) {
                result = null;
            }
            return result;
        }

        protected void onPostExecute(CustomButtons cb) {
            if (cb != null)
                InitCustomButton(cb);
            else {
                Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror),
                        Snackbar.LENGTH_LONG);
                StyleSnackbar(notify);
                notify.show();
                onBackPressed();
            }
        }
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void markerDraw() {
    }
}
