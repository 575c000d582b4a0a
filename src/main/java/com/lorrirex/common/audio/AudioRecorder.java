/*
 * Base for recorders that write one recording at a time to a file path. The sampling rate, maximum
 * duration and handler are fixed at construction and passed on to the subclass. start and stop are
 * synchronized around one flag, so a second start fails while recording and stop without a start
 * does nothing. getVolumeLevel asks the subclass only while recording and gives 0 otherwise.
 */
package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;

/**
 * Records to a file path. Subclasses send 20000 (max duration reached), 20001 (recording error)
 * or 20002 (file write error) to the handler; the owner answers with stop().
 */
public abstract class AudioRecorder {
	private final int mSamplingRate;
	/**
	 * In milliseconds; 0 or less means no limit.
	 */
	private final int mMaxDuration;
	private final Handler mHandler;

	private boolean mRecording = false;

	public AudioRecorder() {
		// 8000 Hz, no time limit and no handler, so such a recorder posts no messages.
		this(8000, 0, null);
	}

	public AudioRecorder(int samplingRate, int maxDuration) {
		this(samplingRate, maxDuration, null);
	}

	public AudioRecorder(int samplingRate, int maxDuration, Handler handler) {
		mSamplingRate = samplingRate;
		mMaxDuration = maxDuration;
		mHandler = handler;
	}

	public abstract FileType getType();

	protected abstract boolean onStarting(String path, int samplingRate, int maxDuration);

	protected abstract void onStopping();

	/**
	 * The loudness while recording, 0..7.
	 */
	protected abstract double calculateVolumeLevel();

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * @return false while already recording, or when the recording could not start
	 */
	public synchronized boolean start(String path) {
		if (mRecording) {
			return false;
		}
		// The flag follows onStarting's result, so start() can be called again after a failed
		// start.
		mRecording = onStarting(path, mSamplingRate, mMaxDuration);
		return mRecording;
	}

	/**
	 * Does nothing unless recording, since onStopping expects a started recording.
	 */
	public synchronized void stop() {
		if (mRecording) {
			// Cleared before onStopping, so a second stop() finds nothing to release.
			mRecording = false;
			onStopping();
		}
	}

	public synchronized double getVolumeLevel() {
		return mRecording ? calculateVolumeLevel() : 0;
	}
}
