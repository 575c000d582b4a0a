/*
 * Records microphone audio as MP3 by pairing an AudioRecord with a Mp3RecordThread that encodes
 * through Mp3Lame. onStarting opens the output file, starts capture, initialises Mp3Lame and only
 * then starts the thread. onStopping clears the thread's flag, waits for the thread to end and
 * then closes Mp3Lame. Encoder setup and teardown therefore bracket the thread's whole lifetime.
 */
package com.lorrirex.common.audio.mp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder extends AudioRecorder {
	private final static String TAG = "Mp3Recorder";

	private Mp3RecordThread mThread;

	public Mp3Recorder() {
		super();
	}

	public Mp3Recorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}

	public Mp3Recorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}

	@Override
	public FileType getType() {
		return FileType.MP3;
	}

	@Override
	protected boolean onStarting(String path, int samplingRate, int maxDuration) {
		int minBufferSize = AudioRecord.getMinBufferSize(samplingRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// A negative value is one of AudioRecord's error codes, returned for example for an
		// unsupported sampling rate.
		if (minBufferSize < 0) {
			Logger.w(TAG, "Failed to AudioRecord.getMinBufferSize");
			return false;
		}

		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		FileOutputStream fos = null;
		File outputFile = new File(path);
		try {
			fos = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			Logger.w(TAG, "Failed to create file: " + path, e);

			// Each failure path releases the AudioRecord and deletes any partly created file
			// before returning false.
			audioRecord.release();

			// 删除
			if (outputFile.exists()) {
				outputFile.delete();
			}

			return false;
		}

		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Logger.w(TAG, "Failed to startRecording.", e);

			audioRecord.release();

			try {
				fos.close();
			} catch (IOException e1) {
				Logger.d(TAG, "", e1);
			}

			// 删除
			if (outputFile.exists()) {
				outputFile.delete();
			}

			return false;
		}
		Mp3Lame.init(samplingRate, 1, samplingRate, 32);

		mThread = new Mp3RecordThread(audioRecord, fos, samplingRate, minBufferSize, maxDuration, getHandler());
		mThread.setRecording(true);
		mThread.start();
		return true;
	}

	@Override
	protected void onStopping() {
		// The local copy lets join run after the field is nulled, so calculateVolumeLevel returns
		// 0 from then on.
		Mp3RecordThread thread = mThread;
		if (null != mThread) {
			mThread.setRecording(false);
			mThread.interrupt();
			mThread = null;
		}

		try {
			// Waits for the thread to flush and close its file before Mp3Lame.close().
			if (null != thread) {
				thread.join();
			}
		} catch (InterruptedException e) {

		}
		
		Mp3Lame.close();
	}

	@Override
	protected double calculateVolumeLevel() {
		if (null != mThread) {
			// Uses the same scale as the AMR recorder, mapping the thread's largest positive
			// sample onto 0 to just under 7. For example, 8192 gives 1.75.
			return 7.0 * mThread.getAmplitude() / 32768;
		}
		return 0;
	}
}
