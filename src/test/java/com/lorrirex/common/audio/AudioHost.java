/*
 * Sets up the test environment that the audio tests share. feedTone installs a Robolectric
 * AudioRecord source that produces a sine wave, mediaLasts gives every Robolectric MediaPlayer
 * source a fixed length, and Owner collects the messages that recorders and players post. Both
 * setters change static shadow state, so tests call them before building the recorder or player.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in the audio tests and example: the microphone, the media's length, and an owner
 * whose handler keeps the messages it gets.
 */
public final class AudioHost {
	public static final int RATE = 8000;

	/** Feeds a 440 Hz tone as the microphone, at the pace a real one gives it. */
	public static void feedTone() {
		ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so each buffer continues the wave without a jump.
			private long mSample;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, mSample++) {
					// Peak 16000 of the 16-bit range. At 8000 Hz, one 440 Hz cycle spans about
					// 18.2 samples.
					data[offset + i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * mSample / RATE));
				}
				try {
					// Sleeps for as long as the buffer would last: 1024 samples at 8000 Hz take
					// 128 ms.
					Thread.sleep(size * 1000L / RATE);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can still see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** Gives every data source the length ms. */
	public static void mediaLasts(int ms) {
		// The second argument is a preparation delay of 0 ms.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** A handler on its own thread, as a recorder's or player's owner has. */
	public static final class Owner {
		private final BlockingQueue<List<Object>> mReceived = new LinkedBlockingQueue<>();
		public final Handler handler;

		public Owner() {
			HandlerThread thread = new HandlerThread("owner");
			thread.start();
			// Runs on the owner thread and queues [what, obj]. add returns true, which marks the
			// message as handled.
			handler = new Handler(thread.getLooper(), msg -> mReceived.add(Arrays.asList(msg.what, msg.obj)));
		}

		/** The next message's what and obj. */
		public List<Object> next() throws InterruptedException {
			// Waits up to 5 s because messages are posted from other threads.
			List<Object> message = mReceived.poll(5, TimeUnit.SECONDS);
			assertNotNull("no message within 5 s", message);
			return message;
		}
	}
}
