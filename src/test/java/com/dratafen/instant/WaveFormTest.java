package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveFormTest {

    // 16-bit little-endian interleaved PCM from one sample per frame and channel.
    private static byte[] pcm(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void silenceThenSquareGivesLowThenHighGainsAndStereoIsMixed() {
        // 8000 Hz: 80 samples per 10 ms frame. Two frames of silence, then two of full-scale square.
        short[] mono = new short[320];
        for (int i = 160; i < 320; i++) {
            mono[i] = (i % 2 == 0) ? Short.MAX_VALUE : Short.MIN_VALUE;
        }
        WaveForm waveForm = new WaveForm();
        waveForm.FillData(pcm(mono), 1, 8000);
        assertEquals(4, waveForm.getNumFrames());
        assertEquals(80, waveForm.getSamplesPerFrame());
        assertEquals(0, waveForm.getFrameGains()[0]);
        assertEquals(0, waveForm.getFrameGains()[1]);
        assertTrue(waveForm.getFrameGains()[2] >= 32767);
        assertTrue(waveForm.getFrameGains()[3] >= 32767);

        // Stereo: frame 0 has the channels in phase, frame 1 in opposite phase, so they cancel.
        short[] stereo = new short[320];
        for (int i = 0; i < 160; i++) {
            boolean inPhase = i < 80;
            stereo[2 * i] = 20000;
            stereo[2 * i + 1] = (short) (inPhase ? 20000 : -20000);
        }
        waveForm.FillData(pcm(stereo), 2, 8000);
        assertEquals(2, waveForm.getNumFrames());
        assertEquals(20000, waveForm.getFrameGains()[0]);
        assertEquals(0, waveForm.getFrameGains()[1]);
    }
}
