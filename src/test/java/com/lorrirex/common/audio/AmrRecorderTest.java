/*
 * Checks under Robolectric that AmrRecorder sets up Android's MediaRecorder to record the
 * microphone as AMR-NB with the given path, rate and time limit, and that it reports the time
 * limit to its owner. The test reaches the private mMediaRecorder by reflection and fires the
 * shadow's info listener by hand.
 */
package com.lorrirex.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.lorrirex.common.audio.amr.AmrRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AmrRecorderTest {
	@Test
	public void recordsTheMicAsAmrAndSendsStopAtMaxDuration() throws Exception {
		AudioHost.Owner owner = new AudioHost.Owner();
		AmrRecorder recorder = new AmrRecorder(AudioHost.RATE, 5000, owner.handler);

		assertTrue(recorder.start("/tmp/a.amr"));

		// Read by reflection because the recorder does not expose its MediaRecorder.
		MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
		assertEquals("/tmp/a.amr", shadow.getOutputPath());
		assertEquals(AudioHost.RATE, shadow.getAudioSamplingRate());
		assertEquals(5000, shadow.getMaxDuration());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

		// Calls the listener as the media framework would at the time limit. The recorder must
		// answer with 20000 and a null obj.
		shadow.getInfoListener().onInfo(mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(Arrays.asList(20000, null), owner.next());
		// The owner answers with stop(), which must release the MediaRecorder.
		recorder.stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}

	@Test
	public void stopWithoutStartDoesNothing() {
		// AudioRecorder.stop skips onStopping while not recording, so this must not throw.
		new AmrRecorder().stop();
	}
}
