/*
 * Checks under Robolectric that Mp3Player and AmrPlayer report completion with their audio id,
 * that pause and resume reach the underlying MediaPlayer, and that a path that cannot be opened
 * leaves no MediaPlayer. Each test plays an empty temporary file, which mediaLasts gives a length
 * of 1000 ms, and reads the private mMediaPlayer by reflection.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.lorrirex.common.audio.amr.AmrPlayer;
import com.lorrirex.common.audio.mp3.Mp3Player;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance per test, so each test gets its own owner and queue.
	 */
	private final AudioHost.Owner owner = new AudioHost.Owner();
	private String path;

	@Before
	public void setUp() throws Exception {
		AudioHost.mediaLasts(1000);
		path = tmp.newFile("a.media").getPath();
	}

	@Test
	public void mp3PlayerSendsCompletionWithAudioId() throws Exception {
		assertPlaysToCompletion(new Mp3Player(owner.handler), "mp3-1");
	}

	@Test
	public void amrPlayerSendsCompletionWithAudioId() throws Exception {
		assertPlaysToCompletion(new AmrPlayer(owner.handler), "amr-1");
	}

	@Test
	public void pauseAndResumeGoThroughToTheMediaPlayer() {
		Mp3Player player = new Mp3Player(owner.handler);
		// resume() is false unless paused, even before any start.
		assertFalse("resume before pause", player.resume());
		assertTrue(player.start("mp3-2", path));
		ShadowMediaPlayer shadow = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mMediaPlayer"));

		player.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		assertTrue(player.resume());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		player.stop();
		// stop() must release the MediaPlayer, which the shadow shows as END.
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}

	@Test
	public void pathThatCannotBeOpenedLeavesNoPlayer() {
		AmrPlayer player = new AmrPlayer(owner.handler);

		// start returns false for a file that does not exist.
		assertFalse(player.start("amr-3", new File(tmp.getRoot(), "missing.amr").getPath()));
		// The failed start must not keep a MediaPlayer.
		assertNull(ReflectionHelpers.getField(player, "mMediaPlayer"));
	}

	private void assertPlaysToCompletion(AudioPlayer player, String audioId) throws Exception {
		assertTrue(player.start(audioId, path));

		// Advances the main looper 1100 ms, past the 1000 ms length, so the completion callback
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		assertEquals(Arrays.asList(20003, audioId), owner.next());
		// onCompletion calls stop(), so the player must have released and cleared its field.
		assertNull(ReflectionHelpers.getField(player, "mMediaPlayer"));
	}
}
