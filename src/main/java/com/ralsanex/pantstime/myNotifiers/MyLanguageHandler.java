package com.ralsanex.pantstime.myNotifiers;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.ralsanex.pantstime.R;

import java.util.Locale;

public class MyLanguageHandler {

	/**
	 * Selects the language given by the app's string resources or defaults to US english.
	 * 
	 * Language is set in values-x/string file.
	 * 
	 * @param context
	 * @param tts
	 */
	public static Locale selectTtsLanguage(Context context, TextToSpeech tts) {
		// set language for speaker
		// language is set in values-x/string as a language code
		String languageCode = selectedLanguageTranslation(context);
		
		Locale loc = new Locale(languageCode);
		int languageAvailabilityResult = tts.isLanguageAvailable(loc); 
		
		//fall backs to american english
		if(languageAvailabilityResult < 0) {
			loc = Locale.US;
		}
		
		return loc;
	}
	
	/**
	 * Gets the language translation that is used in speaking the notifications.
	 * 
	 * Settings are made in strings.xml
	 * @param context
	 * @return language shortcode
	 */
	private static String selectedLanguageTranslation(Context context) {
		// The spoken language follows the resource qualifier picked for the device, not a user
		// setting.
		return context.getResources().getString(R.string.language);
	}
}
