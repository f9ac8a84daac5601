package com.ralsanex.pantstime.myNotifiers;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;

import java.util.HashMap;
import java.util.Locale;

/**
 * Used once per notification: created, started, speaks one utterance, then shuts its engine down.
 */
public class MyTimeNotifySpeaker implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	private Context context;

	private TextToSpeech tts;

	private boolean tryAgain;

	// volume
	private int oldVolume;
	private final AudioManager audioManager;

	public MyTimeNotifySpeaker(Context context) {
		this.context = context;
		tryAgain = true;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Starts the TTS speaker, it will call the onInit upon
	 * initialization
	 */
	public synchronized void start() {
		// initiate TTS object and language and call speaking afterwards
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int result) {
		synchronized (this) {
			if (result == TextToSpeech.SUCCESS) {
				speak();
			} else if (tryAgain) {
				// One retry on failed init; tryAgain is cleared so a second failure stops here.
				tts = new TextToSpeech(context, this);
				tryAgain = false;
			}
		}
	}

	/**
	 * Composes and speaks the text
	 */
	private void speak() {
		// select language by settings
		// get the basic time text (either amount of minutes or simple text)
		Locale textLanguage = MyLanguageHandler.selectTtsLanguage(context, tts);
		// Text is composed with the chosen locale before the engine is set to it, keeping words
		// and voice in one language.
		String textToSpell = MyTimeTextComposer.composeText(context, textLanguage);
		tts.setLanguage(textLanguage);

		tts.setOnUtteranceCompletedListener(this);

		// get percent volume from settings
		int percentVol = MyPrefs.getPrefsInt(context, MyConfig.VOLUME, MyConfig.VOLUME_DEFAULT);
		// lock current volume
		oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// set new volume to settings volume
		float newVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
				* (percentVol * 0.01f);
		// Percent of the max, truncated, e.g. 50% of 15 gives 7.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) newVolume, 0);

		// an utterance id is needed for onUtteranceCompleted to be called
		HashMap<String, String> params = new HashMap<String, String>();
		// Without an utterance id onUtteranceCompleted is never called, leaving volume raised and
		// the engine running.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "pantstime");

		tts.speak(textToSpell, TextToSpeech.QUEUE_ADD, params);
	}

	@Override
	public void onUtteranceCompleted(String uttId) {
		synchronized (this) {
			// set volume back to original
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume,
					0);
			// shutdown the speaker
			tts.shutdown();
		}
	}

}
