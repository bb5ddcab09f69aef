/*
 * Speaks chat text aloud through Android's TextToSpeech engine with a UK English voice. The engine
 * starts up asynchronously: onInit marks it ready, and speak stays silent until that has happened
 * and allow(true) has been called.
 */
package com.calrivo.servicenow.chat;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.calrivo.servicenow.utils.Util;

import java.util.HashMap;
import java.util.Locale;

/**
 * <p>
 * Allow the chatbot to speak.
 * </p>
 */

public class Speaker implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    /**
     * Set only by onInit, so text passed to speak before the engine finishes starting is dropped,
     * not queued.
     */
    private boolean ready = false;
    private boolean allowed = false;

    public Speaker(Context context) {
        //initialize the TTS engine
        tts = new TextToSpeech(context, this);
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void allow(boolean allowed) {
        this.allowed = allowed;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.UK);
            ready = true;
        } else {
            ready = false;
        }
    }

    public void speak(String text, String utteranceId) {
        // '--*' matches one or more hyphens, so 'a---b' becomes 'a b'. This cleanup runs even when
        // speech is off, so text must not be null.
        text = text.replaceAll("--*", " ");
        text = text.replaceAll("\\*", "");

        if (ready && allowed) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            // QUEUE_ADD appends after speech already queued instead of cutting it off.
            tts.speak(Util.fromHtml(text).toString(), TextToSpeech.QUEUE_ADD, hashMap);
        }
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stop() {
        tts.stop();
    }

    public void pause(int duration) {
        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    public void destroy() {
        tts.shutdown();
    }

    public TextToSpeech getTTS() {
        return tts;
    }
}
