/*
 * Base for players that play one data source at a time. start, pause, resume and stop are
 * synchronized on the player and share two flags, while subclasses do the media work in the on...
 * hooks. start always stops the current source first, and that stop sends no completion message. A
 * subclass calls onCompletion when its media ends; it stops the player and posts the message to
 * the owner's handler.
 */
package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;

/**
 * Plays one data source at a time. When it ends, the handler gets 20003 with the audio id as obj.
 */
public abstract class AudioPlayer {
	/**
	 * May be null, and then completion is never reported.
	 */
	private final Handler mHandler;

	private String mAudioId;
	private boolean mPlaying = false;
	/**
	 * Only true while mPlaying is true, because pause sets it only when playing and stop clears
	 * both.
	 */
	private boolean mPaused = false;

	public AudioPlayer() {
		this(null);
	}

	public AudioPlayer(Handler handler) {
		mHandler = handler;
	}

	public abstract FileType getType();

	protected abstract boolean onStarting(Object dataSource);

	protected abstract void onPausing();

	protected abstract boolean onResuming();

	protected abstract void onStopping();

	public String getAudioId() {
		return mAudioId;
	}

	/**
	 * Stops what plays first. The id is kept for getAudioId() and the completion message.
	 */
	public synchronized boolean start(String audioId, Object dataSource) {
		stop();
		mAudioId = audioId;
		// A failed onStarting leaves mPlaying false, so a later stop() skips onStopping.
		mPlaying = onStarting(dataSource);
		return mPlaying;
	}

	public synchronized void pause() {
		if (mPlaying && !mPaused) {
			onPausing();
			mPaused = true;
		}
	}

	/**
	 * @return false unless paused; on a failed resume the player is already released
	 */
	public synchronized boolean resume() {
		if (!mPaused) {
			return false;
		}
		// Cleared before onResuming, so a failed resume leaves neither flag set.
		mPaused = false;
		mPlaying = onResuming();
		return mPlaying;
	}

	public synchronized void stop() {
		if (mPlaying) {
			mPlaying = false;
			mPaused = false;
			onStopping();
		}
	}

	/**
	 * Called by subclasses when the media ends: releases the player and tells the handler.
	 */
	protected void onCompletion(String audioId) {
		// stop() does nothing if the player is already stopped, and the message is still sent.
		stop();
		if (mHandler != null) {
			// play-completion message
			mHandler.obtainMessage(20003, audioId).sendToTarget();
		}
	}
}
