/*
 * Encodes MP3 through static, process-wide state. init builds a LameEncoder for 16-bit signed
 * little-endian PCM and keeps the channel count. encode packs the caller's shorts into that byte
 * layout and feeds the encoder, and flush writes the last frames. Every method locks the class, so
 * only one encoding runs at a time. encode and flush return -1 before init and after close.
 */
package com.lorrirex.common.audio.mp3;

import com.lorrirex.common.log.Logger;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * One MP3 encoder for the process, handed on to jump3r's port of LAME. The int results are the
 * bytes written to mp3buf, negative on error.
 */
public class Mp3Lame {
	private final static String TAG = "Mp3Lame";

	private static LameEncoder sEncoder;
	private static int sChannels;

	/**
	 * The encoder takes its output rate from the input rate, so outSampleRate is expected to equal
	 * inSampleRate, as the recorder passes it.
	 */
	public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate,
			int outBitrate) {
		// Frees any earlier encoder, so a second init replaces it.
		close();
		sChannels = outChannel;
		// Signed 16-bit little-endian samples, the layout that putLittleEndian writes.
		AudioFormat pcm = new AudioFormat(inSampleRate, 16, outChannel, true, false);
		sEncoder = new LameEncoder(pcm, outBitrate, outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO
				: LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
	}

	/**
	 * Encodes samples per channel; with one channel only left is read.
	 */
	public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
		if (sEncoder == null) {
			return -1;
		}
		// Two bytes per sample per channel: 1152 mono samples take 2304 bytes and stereo takes
		// 4608.
		byte[] pcm = new byte[samples * sChannels * 2];
		int i = 0;
		// In stereo, each left sample is followed by its right sample, giving interleaved frames.
		for (int n = 0; n < samples; n++) {
			i = putLittleEndian(pcm, i, left[n]);
			if (sChannels == 2) {
				i = putLittleEndian(pcm, i, right[n]);
			}
		}
		try {
			return sEncoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
		} catch (RuntimeException e) {
			// Failures become -1, like a missing encoder, so callers only check the sign.
			Logger.w(TAG, "Failed to encode", e);
			return -1;
		}
	}

	public static synchronized int flush(byte[] mp3buf) {
		if (sEncoder == null) {
			return -1;
		}
		try {
			return sEncoder.encodeFinish(mp3buf);
		} catch (RuntimeException e) {
			Logger.w(TAG, "Failed to flush", e);
			return -1;
		}
	}

	public static synchronized void close() {
		if (sEncoder != null) {
			sEncoder.close();
			sEncoder = null;
		}
	}

	private static int putLittleEndian(byte[] pcm, int i, short sample) {
		// Low byte first: the sample 0x1234 is written as 0x34 then 0x12.
		pcm[i] = (byte) sample;
		pcm[i + 1] = (byte) (sample >> 8);
		return i + 2;
	}
}
