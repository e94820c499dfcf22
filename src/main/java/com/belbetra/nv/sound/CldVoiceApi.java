package com.belbetra.nv.sound;

/**
 * 语音播报接口：播报交给上层设置的语音监听
 */
public class CldVoiceApi {

	/** 语音播报监听 */
	public interface ICldVoiceListener {
		/**
		 * @param text 播报文本
		 * @param type 播报类型
		 */
		void onPlayVoice(String text, int type);
	}

	public static ICldVoiceListener voiceListener;

	public static void PlayVoice(String text, int type) {
		if (null != voiceListener) {
			voiceListener.onPlayVoice(text, type);
		}
	}
}
