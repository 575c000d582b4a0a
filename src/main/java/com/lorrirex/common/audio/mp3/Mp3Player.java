/*
 * Plays an MP3 file at a given path through Android's MediaPlayer for the base AudioPlayer's
 * hooks. onStarting creates a fresh player, hands it the file's descriptor, prepares it
 * synchronously and starts it. Pause, resume and stop then work on that mMediaPlayer, which is
 * null when nothing is loaded. The completion listener reports getAudioId() to the base class's
 * onCompletion.
 */
package com.lorrirex.common.audio.mp3;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class Mp3Player extends AudioPlayer {
	private final static String TAG = "Mp3Player";

	private MediaPlayer mMediaPlayer;

	public Mp3Player() {
		super();
	}

	public Mp3Player(Handler handler) {
		super(handler);
	}

	@Override
	public FileType getType() {
		return FileType.MP3;
	}

	@Override
	protected boolean onStarting(Object dataSource) {
		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Mp3Player.this.onCompletion(getAudioId());
			}
		});

		boolean suc = false;
		// Any data source that is not a String, including null, leaves suc false, so the new
		// player is released and false is returned.
		if (dataSource instanceof String) {
			try {
				String dataPath = (String) dataSource;

				File file = new File(dataPath);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					FileDescriptor fd = fis.getFD();
					// Closing the stream afterwards does not cut off playback, since MediaPlayer
					// keeps its own reference to the descriptor.
					mMediaPlayer.setDataSource(fd);
					suc = true;
				} finally {
					if (null != fis) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "May not support playing: " + dataSource, e);
				suc = false;
			}
		} else {
			Logger.w(TAG, "Unknown dataSource");
		}

		if (suc) {
			try {
				mMediaPlayer.prepare();
			} catch (Exception e) {
				Logger.e(TAG, "May not support playing.", e);
				suc = false;
			}
		}

		if (suc) {
			mMediaPlayer.start();
		} else {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return suc;
	}

	@Override
	protected void onPausing() {
		if (null != mMediaPlayer) {
			mMediaPlayer.pause();
		}
	}

	@Override
	protected boolean onResuming() {
		if (null != mMediaPlayer) {
			try {
				mMediaPlayer.start();
				return true;
			} catch (IllegalStateException e) {
				Logger.w(TAG, "May not support playing.", e);
				mMediaPlayer.release();
				mMediaPlayer = null;
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onStopping() {
		if (null != mMediaPlayer) {
			try {
				// If stop() is illegal in the current state, the exception is logged and the
				// player is still released and cleared.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Logger.d(TAG, "", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
