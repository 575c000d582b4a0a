/*
 * Runs the capture, encode and write loop for Mp3Recorder on its own thread at urgent audio
 * priority. Mp3Recorder passes in a started AudioRecord and an open stream, sets mRecording, then
 * starts the thread. The loop ends when mRecording is cleared from another thread, when the time
 * limit passes, or when a read, encode or write fails. Each of these exits except a cleared flag
 * posts a message to mHandler when one is set.
 */
package com.lorrirex.common.audio.mp3;

import android.media.AudioRecord;
import android.os.Handler;

import com.lorrirex.common.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads PCM from mAudioRecord, encodes it through Mp3Lame and writes it to mFileOutput until
 * mRecording is cleared. On exit it flushes the encoder, closes the stream and stops and releases
 * the recorder.
 */
class Mp3RecordThread extends Thread {
	private final static String TAG = "Mp3RecordThread";
	
	public Mp3RecordThread(AudioRecord audioRecord, FileOutputStream fos, int samplingRate,
			int minBufferSize, int maxDuration, Handler handler) {
		super("Mp3 Record Thread");
		mAudioRecord = audioRecord;
		mFileOutput = fos;
		mSamplingRate = samplingRate;
		mMinBufferSize = minBufferSize;
		mMaxDuration = maxDuration;
		mHandler = handler;
		
		mAmplitude = 0;
	}

	private AudioRecord mAudioRecord;
	private FileOutputStream mFileOutput;
	/**
	 * volatile because setRecording is called from another thread. The loop rechecks it before
	 * encoding and before writing, so a stop request drops data still in hand.
	 */
	private volatile boolean mRecording = false;
	private int mSamplingRate;
	private int mMinBufferSize;
	private int mMaxDuration;
	private Handler mHandler;
	
	private double mAmplitude;//振幅

	public boolean isRecording() {
		return mRecording;
	}

	public void setRecording(boolean recording) {
		mRecording = recording;
	}
	
	public double getAmplitude() {
		return mAmplitude;
	}
	
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// 5 seconds raw buffer
		short[] rawBuffer = new short[mSamplingRate * (16 / 8) * 1 * 5];
		// 1.25 times of the configured size plus 7200 bytes
		byte[] buffer = new byte[(int) (7200 + (rawBuffer.length * 2 * 1.25))];
		// The two buffers are sized from mSamplingRate. At 8000 Hz, rawBuffer holds 80000 shorts
		// and buffer holds 7200 + 80000 * 2 * 1.25 = 207200 bytes. startTime is in milliseconds,
		// matching the mMaxDuration check below.
		long startTime =  new Date().getTime();
		while (mRecording) {
			if (mMaxDuration > 0 && new Date().getTime() - startTime > mMaxDuration) {
				if (mHandler != null) {
					// stop-recording message
					mHandler.sendEmptyMessage(20000);
				}
				break;
			}
			// Reads up to mMinBufferSize shorts. A negative count is an error code, and a count of
			// zero skips encoding.
			int readCount = mAudioRecord.read(rawBuffer, 0, mMinBufferSize);
			if (readCount < 0) {
				if (mHandler != null) {
					// recording-error message
					mHandler.sendEmptyMessage(20001);
				}
				Logger.w(TAG, "Failed to mAudioRecord.read");
				break;
			}

			if (readCount > 0 && mRecording) {
				int encoded = Mp3Lame.encode(rawBuffer, rawBuffer, readCount, buffer);
				// A negative result is an encoder error, while zero means there is nothing to
				// write yet.
				if (encoded < 0) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(20001);
					}
					Logger.w(TAG, "Failed to Mp3Lame.encode");
					break;
				}
				
				if (encoded > 0 && mRecording) {
					try {
						mFileOutput.write(buffer, 0, encoded);
					} catch (IOException e) {
						if (mHandler != null) {
							// write-file-error message
							mHandler.sendEmptyMessage(20002);
						}
						Logger.w(TAG, "Failed to write file.", e);
						break;
					}
					
					// 振幅
					mAmplitude = calculateAmplitude(rawBuffer, readCount);
				}
			}
		}

		// 流冲刷
		int flushResult = Mp3Lame.flush(buffer);
		// The flush runs after every loop exit, including error exits, so the encoder's remaining
		// output is written before the stream closes.
		if (flushResult < 0) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(20001);
			}
			Logger.w(TAG, "Mp3Lame.flush");
		} else if (flushResult > 0) {
			try {
				mFileOutput.write(buffer, 0, flushResult);
			} catch (IOException e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(20002);
				}
				Logger.w(TAG, "Failed to write file", e);
			}
		}

		try {
			mFileOutput.close();
		} catch (IOException e) {
			Logger.d(TAG, "", e);
		}

		try {
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
			Logger.d(TAG, "", e);
		}

		mAudioRecord.release();
	}
	
	// 取最大采样值作为振幅
	private double calculateAmplitude(short[] data, int dataNum) {
		double max = 0;
		// Only positive samples count. For {-300, 120, 45} the result is 120, and an empty or
		// all-negative read gives 0.
		for (int i = 0; i < dataNum; i++) {
			if (data[i] > max) {
				max = data[i];
			}
		}
		return max;
	}
}
