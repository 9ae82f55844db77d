/*
 * Stand-in for the iSpeech cloud speech SDK, which can't be had here: speak() hands the text on
 * to Android's own TextToSpeech, in the language of the voice type it was given, and reports
 * its progress to the SpeechSynthesisEvent. No API key is needed, so none is refused.
 */
package org.ispeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechSynthesis {
	private static SpeechSynthesis instance;

	private final Context context;
	private final TextToSpeech tts;
	private String voiceType = "";

	private SpeechSynthesis(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, null);
	}

	/** One engine per application, as the SDK keeps one. */
	public static SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new SpeechSynthesis(context.getApplicationContext());
		return instance;
	}

	public void setSpeechSynthesisEvent(final SpeechSynthesisEvent event) {
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				event.onPlayStart();
			}

			@Override
			public void onDone(String utteranceId) {
				event.onPlaySuccessful();
			}

			@Override
			public void onError(String utteranceId) {
				event.onPlayFailed(new Exception("TextToSpeech failed: " + utteranceId));
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				if (interrupted)
					event.onPlayCanceled();
				else
					event.onPlayStopped();
			}
		});
	}

	public void setVoiceType(String voiceType) {
		this.voiceType = voiceType;
	}

	/** The voice type goes with the text as its utterance id. */
	public void speak(String text) throws BusyException, NoNetworkException {
		// NoNetworkException is never thrown here, unlike the SDK, which fetches its speech from a
		// cloud service.
		if (tts.isSpeaking())
			throw new BusyException();
		// The voices of this dictionary's two languages (MyApplication.getVoiceType)
		if (voiceType.equals("ukenglishfemale"))
			tts.setLanguage(Locale.UK);
		if (voiceType.equals("eurportuguesefemale"))
			tts.setLanguage(new Locale("pt", "PT"));
		// Any other voice type leaves the engine in whatever language it last had, whereas the SDK
		// would speak in that voice.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, voiceType);
	}
}
