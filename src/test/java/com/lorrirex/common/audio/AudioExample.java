/*
 * Runs both recorder and player pairs end to end under Robolectric and prints what each step
 * returns, without asserting. The MP3 leg records about a second of the AudioHost tone and plays
 * it back. The AMR leg starts and stops a recording, then plays the MP3 file through AmrPlayer.
 * Playback completes when the main looper's clock is advanced past the 1000 ms length that
 * mediaLasts gives every source.
 */
package com.lorrirex.common.audio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrirex.common.audio.amr.AmrPlayer;
import com.lorrirex.common.audio.amr.AmrRecorder;
import com.lorrirex.common.audio.mp3.Mp3Player;
import com.lorrirex.common.audio.mp3.Mp3Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Records a tone as MP3 and plays it, then records and plays AMR.
 * Run: ./build.sh test -Dtest=AudioExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {
	@Test
	public void run() throws Exception {
		File folder = Files.createTempDirectory("audio-example").toFile();
		AudioHost.feedTone();
		AudioHost.mediaLasts(1000);
		AudioHost.Owner owner = new AudioHost.Owner();

		File mp3 = new File(folder, "tone.mp3");
		Mp3Recorder mp3Recorder = new Mp3Recorder(AudioHost.RATE, 0, owner.handler);
		System.out.println("Mp3Recorder.start: " + mp3Recorder.start(mp3.getPath()));
		// About a second of tone, 8000 samples at AudioHost.RATE, before the level is read.
		Thread.sleep(1000);
		System.out.println("volume level while recording: " + mp3Recorder.getVolumeLevel());
		mp3Recorder.stop();
		System.out.println("MP3 file: " + mp3 + ", " + mp3.length() + " bytes");

		Mp3Player mp3Player = new Mp3Player(owner.handler);
		System.out.println("Mp3Player.start: " + mp3Player.start("tone", mp3.getPath()));
		// 1100 ms passes the 1000 ms media length, so the player completes and posts 20003 with
		// the id tone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		System.out.println("Mp3Player's handler got [what, audioId]: " + owner.next());

		File amr = new File(folder, "voice.amr");
		AmrRecorder amrRecorder = new AmrRecorder(AudioHost.RATE, 0, owner.handler);
		System.out.println("AmrRecorder.start: " + amrRecorder.start(amr.getPath()));
		amrRecorder.stop();
		// Robolectric's MediaRecorder writes no file, so the AMR player gets the MP3 file.
		AmrPlayer amrPlayer = new AmrPlayer(owner.handler);
		System.out.println("AmrPlayer.start: " + amrPlayer.start("voice", mp3.getPath()));
		// The same wait brings the AMR player to completion, with the id voice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		System.out.println("AmrPlayer's handler got [what, audioId]: " + owner.next());
	}
}
