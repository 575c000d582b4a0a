/*
 * Tests Mp3Recorder with the AudioHost tone as the microphone. A recording of about 1.2 s must
 * give MPEG frames and a mid-range level. A 300 ms limit must post 20000, and a failing read must
 * post 20001. The first test passes a null handler, so the recorder posts nothing there.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.lorrirex.common.audio.mp3.Mp3Recorder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		AudioHost.feedTone();
	}

	@Test
	public void recordsTheMicrophoneAsMp3Frames() throws Exception {
		File file = new File(tmp.getRoot(), "a.mp3");
		Mp3Recorder recorder = new Mp3Recorder(AudioHost.RATE, 0, null);

		assertTrue(recorder.start(file.getPath()));
		// AudioRecorder.start refuses while recording, whatever the path.
		assertFalse("a second start while recording", recorder.start(file.getPath()));
		// About 1.2 s of tone, 9600 samples at 8000 Hz. The file checked below must exceed 1000
		// bytes.
		Thread.sleep(1200);
		double level = recorder.getVolumeLevel();
		recorder.stop();

		// 16000 of 32768 is about 3.4 of 7.
		assertTrue("level " + level, level > 3 && level < 4);
		// After stop the level is 0, because getVolumeLevel skips the subclass while not
		// recording.
		assertEquals(0, recorder.getVolumeLevel(), 0);
		byte[] mp3 = Files.readAllBytes(file.toPath());
		assertTrue("size " + mp3.length, mp3.length > 1000);
		// An MPEG audio frame starts with 11 set bits.
		assertEquals(0xFF, mp3[0] & 0xFF);
		// The mask keeps the top three bits of the second byte; with the 0xFF byte these make the
		// 11 bits.
		assertEquals(0xE0, mp3[1] & 0xE0);
	}

	@Test
	public void maxDurationSendsStopMessage() throws Exception {
		AudioHost.Owner owner = new AudioHost.Owner();
		Mp3Recorder recorder = new Mp3Recorder(AudioHost.RATE, 300, owner.handler);

		assertTrue(recorder.start(new File(tmp.getRoot(), "b.mp3").getPath()));

		// After 300 ms of audio the recorder must post 20000 with a null obj. The test then stops
		// it, as an owner would.
		assertEquals(Arrays.asList(20000, null), owner.next());
		recorder.stop();
	}

	@Test
	public void microphoneErrorSendsErrorMessage() throws Exception {
		ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// Every read fails, so the recording must report 20001.
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		AudioHost.Owner owner = new AudioHost.Owner();
		Mp3Recorder recorder = new Mp3Recorder(AudioHost.RATE, 0, owner.handler);

		assertTrue(recorder.start(new File(tmp.getRoot(), "c.mp3").getPath()));

		assertEquals(Arrays.asList(20001, null), owner.next());
		recorder.stop();
	}
}
