/*
 * Stand-in for the iSpeech SDK's playback listener: the cloud speech service can't be had here.
 * SpeechSynthesis calls it from Android's TextToSpeech progress.
 */
package org.ispeech;

public interface SpeechSynthesisEvent {
	void onPlayStart();

	void onPlaySuccessful();

	void onPlayStopped();

	void onPlayFailed(Exception e);

	void onPlayCanceled();
}
