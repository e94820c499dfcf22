/*
 * Speaks guidance text through Android's TextToSpeech and skips every prompt while navigation is
 * muted.
 */
package com.belbetra.navisdk.listener;

import android.speech.tts.TextToSpeech;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;

/**
 * 语音播报：用系统的文字转语音播报，静音时不播
 */
public class CldVoiceListener implements CldVoiceApi.ICldVoiceListener {
	private TextToSpeech tts;

	@Override
	public void onPlayVoice(String text, int type) {
		if (CldNvSetting.isMute()) {
			return;
		}
		if (null == tts) {
			// The engine is created lazily on the first unmuted prompt, without an init listener.
			tts = new TextToSpeech(CldNvBaseEnv.getAppContext(), null);
		}
		// QUEUE_ADD queues the text behind any speech already playing instead of cutting it off,
		// and the type becomes the utterance id.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(type));
	}
}
