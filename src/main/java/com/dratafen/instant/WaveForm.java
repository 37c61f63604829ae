package com.dratafen.instant;

/**
 * Decoded sound reduced to one gain per frame, which WaveformView draws. A frame is 10 ms of
 * samples; the channels are mixed to mono and a frame's gain is its loudest absolute sample.
 */
public class WaveForm {

    private int sampleRate;
    private int samplesPerFrame;
    private int[] frameGains = new int[0];

    public WaveForm() {
    }

    /**
     * pcm16le holds interleaved 16-bit little-endian samples. A trailing partial sample is ignored.
     * channels of 0 throws, which the caller catches.
     */
    public void FillData(byte[] pcm16le, int channels, int sampleRate) {
        this.sampleRate = sampleRate;
        samplesPerFrame = Math.max(1, sampleRate / 100);
        int samples = pcm16le.length / (2 * channels);
        frameGains = new int[(samples + samplesPerFrame - 1) / samplesPerFrame];
        for (int i = 0; i < samples; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int at = 2 * (i * channels + c);
                sum += (short) ((pcm16le[at] & 0xff) | (pcm16le[at + 1] << 8));
            }
            // Channels in opposite phase cancel out, as they would on one speaker.
            int gain = Math.abs(sum / channels);
            int frame = i / samplesPerFrame;
            if (gain > frameGains[frame]) {
                frameGains[frame] = gain;
            }
        }
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }
}
