/*
 * Speaks one message through the platform text-to-speech engine. start() creates the engine, and
 * onInit sets the music stream volume from the stored percentage preference and queues the
 * message. onUtteranceCompleted then restores the earlier volume and shuts the engine down. A
 * failed initialization is retried once, and the callbacks lock on this instance.
 */
package com.ralsanex.pantstime;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.ralsanex.pantstime.myUtils.MyPrefs;

import java.util.HashMap;

public class Talker implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener {

	private boolean isInit=false;
	private boolean alreadyRetried=false;
	private TextToSpeech tts;
	private String msg;
	private Context context;
	private int oldVolume;
	HashMap<String, String> params;
	AudioManager am;

	public Talker(Context context, String msg)  {
		super();
		this.context=context;
		this.msg=msg;
		params = new HashMap<String, String>();
		// The completion callback only fires for utterances that carry an utterance ID.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
		am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	
	}

	public synchronized void start()  {
		this.tts = new TextToSpeech(context, this);
		
		
	}

	@Override
	public void onInit(int status) {
		synchronized (this) {
			if (status == TextToSpeech.SUCCESS) {
				this.tts.setOnUtteranceCompletedListener(this);
		    	int volume = MyPrefs.getPrefsInt(context, "volume", 50);
				// Saved before the change so that onUtteranceCompleted can restore it.
				oldVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Scales the stream maximum by the preference; a maximum of 15 at 50 gives 7.5,
				// and the cast truncates it to 7.
				float fVolume= am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (0.01f*volume);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)fVolume, 0);
				
				tts.speak(this.msg, TextToSpeech.QUEUE_ADD, params);
				isInit=true;
			}
			else if (!alreadyRetried){ //retry initialization once
				this.tts = new TextToSpeech(context, this);
				alreadyRetried=true;
			}
		}
	}



	@Override
	public void onUtteranceCompleted(String utteranceId) {
		synchronized (this) {
			//restore user's volume
			am.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
			tts.shutdown();
		}
		
	}

}
