package com.dratafen.instant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a WaveForm's frame gains as vertical lines. Positions are pixels at the current zoom,
 * counted from the start of the sound, and offset is the first one shown. The editor shows up to
 * 30 s across its width; the cut preview (isCutSound) fits the whole sound into its width.
 * Touches and flings go to the listener, and every draw calls waveformDraw so the listener can
 * animate the next step.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    public boolean isCutSound = false;

    private WaveformListener listener;
    private WaveForm soundFile;
    private float[] heights;
    private int start;
    private int end;
    private int offset;
    private int playback = -1;
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFFFFB300);
        unselectedPaint.setColor(0xFF9E9E9E);
        playbackPaint.setColor(0xFFFFFFFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                listener.waveformFling(vx);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(WaveForm soundFile) {
        this.soundFile = soundFile;
    }

    /**
     * Scales the gains so the loudest frame fills half the view's height on each side.
     */
    public void recomputeHeights() {
        int[] gains = soundFile.getFrameGains();
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            heights[i] = (float) gains[i] / max;
        }
        invalidate();
    }

    /**
     * Pixels per frame. Before a sound is set or the view is measured, or for an empty sound, it
     * is 1. The editor shows at most 30 s (3000 frames) across its width less one pixel, so the
     * longest selection (25 s) fits and a sound that fits stays narrower than the view, which
     * MainActivity does not scroll nor clamp the markers in; longer sounds scroll.
     */
    public double zoomFactor() {
        if (soundFile == null || soundFile.getNumFrames() == 0 || getMeasuredWidth() == 0) {
            return 1.0;
        }
        int frames = soundFile.getNumFrames();
        return isCutSound ? (double) getMeasuredWidth() / frames : (getMeasuredWidth() - 1.0) / Math.min(frames, 3000);
    }

    public int maxPos() {
        return (int) (maxRealPos() * zoomFactor());
    }

    /**
     * The sound's length in frames, whatever the zoom.
     */
    public int maxRealPos() {
        return soundFile == null ? 0 : soundFile.getNumFrames();
    }

    public double framesToSeconds(int frames) {
        if (soundFile == null) {
            return 0;
        }
        return (double) frames * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public double pixelsToSeconds(int pixels) {
        return framesToSeconds(1) * pixels / zoomFactor();
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) Math.round(pixelsToSeconds(pixels) * 1000);
    }

    public int millisecsToPixels(int msecs) {
        double secondsPerPixel = pixelsToSeconds(1);
        return secondsPerPixel == 0 ? 0 : (int) Math.round(msecs / 1000.0 / secondsPerPixel);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Position of the playback line in pixels; -1 hides it.
     */
    public void setPlayback(int pos) {
        playback = pos;
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            int width = getMeasuredWidth();
            int center = getMeasuredHeight() / 2;
            double zoom = zoomFactor();
            for (int x = 0; x < width; x++) {
                int pos = x + offset;
                int frame = (int) (pos / zoom);
                if (pos < 0 || frame >= heights.length) {
                    continue;
                }
                float half = heights[frame] * center;
                canvas.drawLine(x, center - half, x, center + half + 1, pos >= start && pos < end ? selectedPaint : unselectedPaint);
            }
            if (playback >= offset && playback < offset + width) {
                canvas.drawLine(playback - offset, 0, playback - offset, getMeasuredHeight(), playbackPaint);
            }
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // A fling is reported on the release, before the touch end.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }
}
