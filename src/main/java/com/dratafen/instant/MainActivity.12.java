package com.dratafen.instant;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        View.OnClickListener,
        MarkerView.MarkerListener,
        WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener,
        MediaScannerConnection.MediaScannerConnectionClient {

    public static MainActivity instance;
    private MediaPlayer mPlayer = null;
    private boolean mIsPlaying = false;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;

    private WaveformView mWaveformView;
    private WaveformView mCutWaveformPreview;
    private FrameLayout waveformpreviewmarker;
    private FrameLayout editsoundmainlayout;
    private ImageButton buttonPlayLoadedSound;
    private ImageView showCustomButtonLiked;


    private int mWidth;
    private int mOffset;
    private int mOffsetGoal;
    private int mFlingVelocity;
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    private int mPlayStartOffset;
    private boolean mTouchDragging;
    private int mMaxPos;
    public int mStartPos;
    public int mEndPos;
    public MarkerView mStartMarker;
    public static int waveSelectorWidth;
    public Handler mHandler;
    private double prevZoomFactor;
    public LocalInventory localInventory = null;

    private List<Clips> onlineButtonsFeatured = null;
    private List<Clips> onlineButtonsPopular = null;
    private List<Clips> onlineButtonsNew = null;

    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    private OnlineButtonAdapter onlineButtonNewAdapter;
    private OnlineButtonAdapter onlineButtonPopularAdapter;

    public View onlineNoResults;

    public Resources resources;

    private Spinner spinnerOnlineLanguages;
    private Spinner spinnerOnlineCategories;

    private int onlineLanguage;
    private int onlineCategory;

    private String systemLanguageAtStartup = "";
    private String userDefinedLanguage = "";

    public boolean showingSearchBar = false;

    private Clips customButtonLoaded = null;

    private int valueForInappropriate = 25;

    private synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        buttonPlayLoadedSound.setImageResource(R.drawable.ic_play_arrow_white_48dp);
    }

    /**
     * Recomputes scrolling, marker positions and the preview marker for one frame. It is called
     * again from waveformDraw while easing, a fling or playback is still in progress, so each call
     * advances the animation by one step.
     */
    private synchronized void updateDisplay() {
        int scrollLeft;
        int scrollRight;
        boolean canScroll;
        waveSelectorWidth = mStartMarker.getMeasuredWidth();
        // Offset before this update, used to shift the markers along with the view
        int lastDisplayedOffset = this.mOffset;

        int width = mWaveformView.getMeasuredWidth();
        int maxPos = mWaveformView.maxPos();

        if (maxPos < width) {
            scrollLeft = 0;
            scrollRight = 0;
            canScroll = false;
        } else {
            // Lets the offset go half a marker width below zero, so a marker at position 0 can
            // still be fully shown.
            scrollLeft = -waveSelectorWidth / 2;
            scrollRight = Math.max(0, mWaveformView.maxPos() - width + waveSelectorWidth / 2);
            canScroll = true;
        }

        if (prevZoomFactor != mWaveformView.zoomFactor()) {
            // Rescales marker pixels to the new zoom. Example: zoom going from 1.0 to 2.0 turns a
            // start of 100 into 200.
            double factor = mWaveformView.zoomFactor() / prevZoomFactor;
            mStartPos = (int) (mStartPos * factor);
            mEndPos = (int) (mEndPos * factor);
            prevZoomFactor = mWaveformView.zoomFactor();
            // Centers the view on the middle of the selection. Example: start 200, end 600, width
            // 400 gives offset 200.
            mOffset = (int) (0.5 * (mEndPos + mStartPos - width));
            // Reset together with mOffset so the marker shift below sees no scroll delta.
            // Otherwise the markers would move a second time by the recentering jump.
            lastDisplayedOffset = mOffset;
            mOffsetGoal = mOffset;
            mFlingVelocity = 0;
        }

        if (mIsPlaying) {
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // The fling moves by velocity/30 per frame and loses 80 per frame. Example: 800
                // moves 26, then 720 moves 24. Once the velocity is within ±80, that last small
                // step is still applied before it drops to 0.
                int offsetDelta2 = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    this.mFlingVelocity = this.mFlingVelocity - 80;
                } else if (mFlingVelocity < -80) {
                    this.mFlingVelocity = this.mFlingVelocity + 80;
                } else {
                    this.mFlingVelocity = 0;
                }

                this.mOffset += offsetDelta2;
                if (this.mOffset > scrollRight) {
                    this.mOffset = scrollRight;
                    this.mFlingVelocity = 0;
                }
                if (this.mOffset < scrollLeft) {
                    this.mOffset = scrollLeft;
                    this.mFlingVelocity = 0;
                }

                mOffsetGoal = mOffset;
            } else {
                mOffsetGoal = Math.max(scrollLeft, Math.min(scrollRight, mOffsetGoal));
                int offsetDelta = mOffsetGoal - mOffset;

                // Eases toward the goal by a tenth of the remaining distance, but never less than
                // one pixel. Example: 55 moves 5, 15 moves 1 through integer division, and 7 moves
                // 1.
                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }

                mOffset += offsetDelta;
            }
        }

        // Clamped again because a touch move sets mOffset directly without bounds.
        mOffset = Math.max(scrollLeft, Math.min(scrollRight, mOffset));
        if (canScroll) {
            // Markers move by the same amount the view scrolled this frame. The end marker stays
            // between the left bound (offset plus half a marker) and the right edge less half a
            // marker. The start marker stays at or above that left bound and at least 100 ms
            // before the end. Its min is applied last, so the 100 ms gap wins over the left bound.
            this.mEndPos = Math.min(Math.max(this.mOffset - scrollLeft, this.mEndPos + this.mOffset - lastDisplayedOffset), this.mOffset + (width - waveSelectorWidth / 2));
            this.mStartPos = Math.min(Math.max(this.mOffset - scrollLeft, this.mStartPos + this.mOffset - lastDisplayedOffset), this.mEndPos - mWaveformView.millisecsToPixels(100));
        }

        // This is the movable vertical waveformpreviewmarker
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) waveformpreviewmarker.getLayoutParams();
        // Maps the visible window into preview pixels using the ratio of the two zoom factors.
        double marker_scale = mCutWaveformPreview.zoomFactor() / mWaveformView.zoomFactor();
        params.leftMargin = (int) ((mOffset - scrollLeft) * marker_scale);
        params.width = (int) (editsoundmainlayout.getMeasuredWidth() * marker_scale) + 12;
        waveformpreviewmarker.requestLayout();

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    /**
     * True only when the end marker is within 0.3 s of the real end and the selection is 0.3 s or
     * shorter.
     */
    public boolean EditSoundMarkersAreNearEnd() {
        return mWaveformView.framesToSeconds(mWaveformView.maxRealPos()) - mWaveformView.framesToSeconds(mEndPos) <= 0.3
                && mWaveformView.framesToSeconds(mEndPos) - mWaveformView.framesToSeconds(mStartPos) <= 0.3;
    }

    /**
     * Triggers a display update only while something is still changing. Once settled, redraws
     * cause no further updates.
     */
    @Override
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformFling(float vx) {
        // Scroll gestures are ignored during playback and when the whole waveform fits in the
        // view. This matches canScroll in updateDisplay.
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            mTouchDragging = false;
            mOffsetGoal = mOffset;
            // Negated so that a fling to the right scrolls the view left.
            mFlingVelocity = (int) (-vx);
            updateDisplay();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            mTouchDragging = true;
            mTouchStart = x;
            mTouchInitialOffset = mOffset;
            mFlingVelocity = 0;
        }
    }

    @Override
    public void waveformTouchMove(float x) {
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            int offsetBeforeUpdate = mOffset;
            // The offset comes from the total finger travel since touch start, not per-event
            // deltas. Dragging right lowers the offset.
            mOffset = (int) (mTouchInitialOffset + (mTouchStart - x));
            // updateDisplay sees no scroll delta after this assignment, so this is the only place
            // the markers follow a drag.
            mStartPos += mOffset - offsetBeforeUpdate;
            mEndPos += mOffset - offsetBeforeUpdate;
            updateDisplay();
        }
    }

    /**
     * Keeps the start marker in [0, end − 100 ms]. If the end is under 100 ms, the start becomes
     * 0.
     */
    private int startTrap(int pos) {
        return Math.max(0, Math.min(pos, mEndPos - mWaveformView.millisecsToPixels(100)));
    }

    /**
     * Pushes the position 100 ms later, then clamps it to [0, maxPos].
     */
    private int endTrap(int pos) {
        return Math.max(0, Math.min(pos + mWaveformView.millisecsToPixels(100), mWaveformView.maxPos()));
    }

    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        // Makes the goal equal the current offset so easing does not pull the view back after
        // release.
        mOffsetGoal = mOffset;
    }

    private synchronized void onPlay(int startPosition) {
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        // Stops any fling or easing so the view holds still while playing.
        mFlingVelocity = 0;
        mOffsetGoal = mOffset;

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            // Added to the player position in updateDisplay to get the playback time.
            mPlayStartOffset = mPlayStartMsec;

            // Playing from before the selection stops at its start. Playing from after it runs to
            // mMaxPos. Playing from inside it stops at the selection end.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer arg0) {
                    handlePause();
                }
            });
            mIsPlaying = true;
            buttonPlayLoadedSound.setImageResource(R.drawable.ic_stop_white_48dp);
            updateDisplay();
        } catch (Exception ex) {
        }
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        if (mIsPlaying) {
            return;
        }
        mTouchDragging = true;
        mTouchStart = x;
        // Initial positions are kept so that each move applies the total delta from touch start.
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        if (!mTouchDragging) {
            return;
        }
        float delta = x - mTouchStart;

        if (marker == mStartMarker) {
            mStartPos = startTrap((int) (mTouchInitialStartPos + delta));
        } else {
            mEndPos = endTrap((int) (mTouchInitialEndPos + delta));
            // This floor is applied after endTrap, so a 100 ms selection is kept even past maxPos.
            if (mEndPos < mStartPos + mWaveformView.millisecsToPixels(100)) {
                mEndPos = mStartPos + mWaveformView.millisecsToPixels(100);
            }
        }

        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        if (!mTouchDragging) {
            return;
        }
        mTouchDragging = false;
    }

    @Override
    public void markerFocus(MarkerView marker) {
        // The update runs on mHandler 100 ms later, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    public int ValueForInappropriate() {
        return valueForInappropriate;
    }

    /**
     * Needs instance and its localInventory set. getLikedClips is called even when no custom
     * button is loaded.
     */
    public static void RestoreCustomButton() {
        List<String> likedClipIds = MainActivity.instance.localInventory.getLikedClips();
        if (MainActivity.instance.customButtonLoaded != null) {
            if (likedClipIds.contains(MainActivity.instance.customButtonLoaded.getObjectId())) {
                MainActivity.instance.customButtonLoaded.isliked = true;
            } else {
                MainActivity.instance.customButtonLoaded.isliked = false;
            }

            if (MainActivity.instance.customButtonLoaded.isliked) {
                MainActivity.instance.showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartonicon));
            } else {
                MainActivity.instance.showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartofficon));
            }
        }
    }

    public boolean popularIsSearch = false;

    public void RestoreOnlineButtons() {
        boolean familyFilter = familyFilter();
        List<Clips> clips;
        if (onlineNoResults != null) {
            onlineNoResults.setVisibility(View.GONE);
        }

        List<String> inappClips = localInventory.getInappropriateReportedClips();
        List<String> clipListliked = localInventory.getLikedClips();

        if (customButtonLoaded != null) {
            if (clipListliked.contains(customButtonLoaded.getObjectId())) {
                customButtonLoaded.isliked = true;
            } else {
                customButtonLoaded.isliked = false;
            }

            if (customButtonLoaded.isliked) {
                showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartonicon));
            } else {
                showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartofficon));
            }
        }

        // Featured Buttons
        if (onlineButtonsFeatured != null) {
            // Filters a copy, so the source list keeps every clip. The copy is shallow, so isliked
            // is set on the shared Clips objects. Removed clips keep their old flag.
            clips = new ArrayList<Clips>(onlineButtonsFeatured);
            // Iterating backwards keeps remove(i) from shifting indices that are not yet visited.
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonFeaturedAdapter.SetClips(clips);
        }
        // Popular buttons

        if (onlineButtonsPopular != null) {
            clips = new ArrayList<Clips>(onlineButtonsPopular);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonPopularAdapter.SetClips(clips);
        }

        // New buttons

        if (onlineButtonsNew != null) {
            clips = new ArrayList<Clips>(onlineButtonsNew);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonNewAdapter.SetClips(clips);
        }
        // The Thread is only used as a Runnable and runs on mHandler, not as a new thread.
        mHandler.post(new Thread(new Runnable() {
            @Override
            public void run() {
                NotifyOnlineDataChanged();
            }
        }));
    }

    public void RestorePopularButtons() {
        popularIsSearch = false;
        if (onlineNoResults != null) {
            onlineNoResults.setVisibility(View.GONE);
        }
        List<Clips> clips;
        boolean familyFilter = familyFilter();
        List<String> inappClips = localInventory.getInappropriateReportedClips();
        List<String> clipListliked = localInventory.getLikedClips();

        if (onlineButtonsPopular != null) {
            clips = new ArrayList<Clips>(onlineButtonsPopular);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonPopularAdapter.SetClips(clips);
            this.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    NotifyOnlineDataChanged();
                }
            }));
        } else {
            // With no popular list cached, it is requested instead of filtered.
            OnlineButtonsPopular();
        }
    }

    public void BtnOnlineCategory(View view) {
        onlineLanguage = 0;

        // 99 is treated as no match. The user language is tried first, then the system language,
        // and otherwise 0 is used.
        int userId = GetLanguageIdFromLangCode(userDefinedLanguage);
        if (userId != 99) {
            onlineLanguage = userId;
        } else {
            userId = GetLanguageIdFromLangCode(systemLanguageAtStartup);
            if (userId != 99) {
                onlineLanguage = userId;
            }
        }
        // An unknown view id leaves the previous category in place.
        switch (view.getId()) {
            case R.id.onlinecategories1:
                onlineCategory = 1;
                break;
            case R.id.onlinecategories2:
                onlineCategory = 2;
                break;
            case R.id.onlinecategories3:
                onlineCategory = 3;
                break;
            case R.id.onlinecategories4:
                onlineCategory = 4;
                break;
            case R.id.onlinecategories5:
                onlineCategory = 5;
                break;
            case R.id.onlinecategories6:
                onlineCategory = 6;
                break;
            case R.id.onlinecategories7:
                onlineCategory = 7;
                break;
            case R.id.onlinecategories8:
                onlineCategory = 8;
                break;
        }
        spinnerOnlineLanguages.setSelection(0);
        // The spinner index is the category number itself.
        spinnerOnlineCategories.setSelection(onlineCategory);

        if (!showingSearchBar) ShowSearchBar(false);
        SearchOnline();
    }
}
