/*
 * Once the dialog's TextToSpeech engine reports its init status, sets Korean as the speech
 * language unless the status is ERROR. On ERROR the engine's language is left untouched.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/*
 * TTS 를 위한 리스너
 */
class TtsInitListener implements TextToSpeech.OnInitListener
{
	final PatternDialog dialog;

	TtsInitListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onInit(int status)
	{
		if(status != TextToSpeech.ERROR)
		{
			dialog.tts.setLanguage(Locale.KOREAN);
		}
	}
}
