/*
 * Records microphone audio to an AMR file with Android's MediaRecorder for the base
 * AudioRecorder's start and stop hooks. onStarting configures, prepares and starts the recorder,
 * and onStopping stops and releases it. calculateVolumeLevel reads the peak amplitude while
 * mMediaRecorder is set. When a positive maxDuration is reached, the handler gets the
 * stop-recording message.
 */
package com.lorrirex.common.audio.amr;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

public class AmrRecorder extends AudioRecorder {
	private final static String TAG = "AmrRecorder";

	private MediaRecorder mMediaRecorder;

	public AmrRecorder() {
		super();
	}

	public AmrRecorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}

	public AmrRecorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}

	@Override
	public FileType getType() {
		return FileType.AMR;
	}

	@Override
	protected boolean onStarting(String path, int samplingRate, int maxDuration) {
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs the audio source set before the output format, and the format set
		// before the encoder and output file, so these calls must keep this order.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// From API 15 the raw AMR_NB container is used, and older versions write THREE_GPP. Both
		// use the AMR_NB encoder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		} else {
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		}
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(path);
		mMediaRecorder.setMaxDuration(maxDuration);
		mMediaRecorder.setAudioSamplingRate(samplingRate);

		if (maxDuration > 0) {
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						Handler handler = getHandler();
						if (handler != null) {
							// stop-recording message
							handler.sendEmptyMessage(20000);
						}
					}
				}
			});
		}

		try {
			// A failed prepare or start releases the recorder and nulls the field, so
			// calculateVolumeLevel then returns 0.
			mMediaRecorder.prepare();
		} catch (Exception e) {
			Logger.e(TAG, "May not support recording.", e);
			mMediaRecorder.release();
			mMediaRecorder = null;
			return false;
		}

		try {
			mMediaRecorder.start();
		} catch (IllegalStateException e) {
			Logger.e(TAG, "May not support recording.", e);
			mMediaRecorder.release();
			mMediaRecorder = null;
			return false;
		}
		return true;
	}

	@Override
	protected void onStopping() {
		try {
			mMediaRecorder.stop();
		} catch (IllegalStateException e) {
			Logger.d(TAG, "", e);
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
	}

	@Override
	protected double calculateVolumeLevel() {
		if (null != mMediaRecorder) {
			int level = 0;
			try {
				level = mMediaRecorder.getMaxAmplitude();
			} catch (IllegalStateException e) {
				Logger.d(TAG, "", e);
				return 0;
			}
			// getMaxAmplitude returns the peak since the previous call, at most 32767, and this
			// scales it onto 0 to just under 7. For example, a peak of 16384 gives 7.0 * 16384 /
			// 32768 = 3.5.
			return 7.0 * level / 32768;
		}
		return 0;
	}
}
